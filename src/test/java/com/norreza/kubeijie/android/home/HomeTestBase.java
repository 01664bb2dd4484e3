package com.norreza.kubeijie.android.home;

import android.widget.ListView;

import com.norreza.kubeijie.android.BuyVipActivity;
import com.norreza.kubeijie.android.BuyVipPayActivity;
import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.ScreenTestBase;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.User;

/**
 * The home screen's tests: records other users have stored on the back end, as its publishing
 * screens store them (the fields HomeCalls reads).
 */
public abstract class HomeTestBase extends ScreenTestBase {

    /** A task published a day ago by owner, paid into trust, open for 7 days. */
    protected JSONObject task(User owner, String title, String groupId, String modelId, String cash) throws Exception {
        return server.store().table("task", "task_id").add(new JSONObject().put("uid", owner.uid)
                .put("username", owner.username).put("task_title", title).put("task_desc", title)
                .put("g_id", groupId).put("model_id", modelId).put("task_type", "0").put("task_cash", cash)
                .put("task_day", "7").put("phone", owner.phone).put("is_trust", "1")
                .put("pub_time", String.valueOf(server.store().now() - 86400)));
    }

    /** An open shop of owner; shopType 1 personal, 2 studio, 3 company. */
    protected JSONObject shop(User owner, String name, String shopType) throws Exception {
        JSONObject shop = server.store().table("shop", "shop_id").add(new JSONObject().put("uid", owner.uid)
                .put("shop_name", name).put("shop_desc", name).put("shop_type", shopType)
                .put("identity", "personal").put("is_close", "0").put("up_status", "1"));
        owner.shopId = shop.getString("shop_id");
        return shop;
    }

    /** Picks the VIP level's first duration (12 months) and goes on to pay. */
    protected BuyVipPayActivity chooseVip(BuyVipActivity buy, String level) {
        tapItem((ListView) buy.findViewById(R.id.case_list), level);
        pickInDialog(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmbtn).performClick();
        return (BuyVipPayActivity) next(buy);
    }

    /** A job 安卓工程师 of boss's company 星辰科技, posted now for 30 days in 广东省 深圳市 南山区. */
    protected JSONObject job(User boss) throws Exception {
        JSONObject company = server.store().table("company", "e_id").add(new JSONObject()
                .put("uid", boss.uid).put("name", "星辰科技"));
        boss.enterpriseId = company.getString("e_id");
        return server.store().table("job", "position_id").add(new JSONObject().put("uid", boss.uid)
                .put("e_id", company.getString("e_id")).put("name", "安卓工程师").put("nature", "0")
                .put("eduction", "4").put("wages", "5").put("release_day", "30")
                .put("area", "广东省,深圳市,南山区").put("pub_time", server.store().now()));
    }
}
