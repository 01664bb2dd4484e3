/*
 * Drives the shop page through the app's screens against the stub backend's store. Rows for tasks,
 * ratings (the mark table) and portfolio cases are stored first. The page is then reached from the
 * talents tab, or, for the user's own shop, from the side menu. The first test checks the header
 * figures computed from the ratings, the review list's type filter, the task a review opens, and
 * the credit and portfolio tabs. The second walks the full-screen viewer of portfolio cases.
 */
package com.norreza.kubeijie.android.shops;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.norreza.kubeijie.android.HomeActivity;
import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.ShopDetailActivity;
import com.norreza.kubeijie.android.ShopsOpusDetailActivity;
import com.norreza.kubeijie.android.fragment.ShopEvaluationFragment;
import com.norreza.kubeijie.android.fragment.ShopHonestyFragment;
import com.norreza.kubeijie.android.fragment.ShopIntroFragment;
import com.norreza.kubeijie.android.fragment.SuperiorFragment;
import com.norreza.kubeijie.android.model.Resume;
import com.norreza.kubeijie.android.photoview.PhotoView;

import org.json.JSONObject;
import org.junit.Test;

import java.time.Duration;

import stub.backend.User;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ShopPageTest extends ShopTestBase {

    /** A rating of the shop's owner for a task of boss, as the rating screen stores it. */
    private void mark(User boss, User owner, String status, String stars, String content) throws Exception {
        // The task title is "设计" plus the review text, so a review can later be traced back to its
        // task by that title.
        JSONObject task = task(boss, "设计" + content, "1", "1", "500");
        // aid_star holds three comma-separated star values, one per entry of aid; in these tests
        // status "1" rows count as good reviews and "3" rows as bad ones.
        server.store().table("mark", "mark_id").add(new JSONObject().put("task_id", task.getString("task_id"))
                .put("work_id", "").put("uid", boss.uid).put("to_uid", owner.uid).put("mark_status", status)
                .put("aid", "1,2,3").put("aid_star", stars).put("content", content)
                .put("mark_time", String.valueOf(server.store().now())));
    }

    /** The shop from the talents tab: header, reviews by type (one opens its task), credit and portfolio tabs. */
    @Test
    public void shopShowsItsHeaderReviewsCreditAndPortfolio() throws Exception {
        User owner = user("13800000002");
        shop(owner, "小王设计工作室", "2");
        User boss = user("13800000003");
        // Two good reviews and one bad one; their stars feed the averages checked on the shop
        // header.
        mark(boss, owner, "1", "5.0,5.0,5.0", "标志很满意");
        mark(boss, owner, "1", "5.0,4.0,5.0", "海报不错");
        mark(boss, owner, "3", "2.0,2.0,2.0", "拖延交稿");
        server.store().table("case", "case_id").add(new JSONObject().put("uid", owner.uid)
                .put("shop_id", owner.shopId).put("case_name", "咖啡店标志").put("case_pic", server.store().url("img/banner1.png")));
        HomeActivity home = openHome();
        tap(home.findViewById(R.id.content).findViewById(R.id.indicator), "找人才");
        tapRow(list(tab(home, SuperiorFragment.class)), "小王设计工作室");
        ShopDetailActivity shop = (ShopDetailActivity) next(home);
        assertEquals("工作室店铺", text(shop, R.id.nav_title));
        assertEquals("1", text(shop, R.id.fenshu));
        // Good-review rate: 2 of the 3 ratings have status "1", and 2/3 is shown rounded as 67%.
        assertEquals("67%", text(shop, R.id.haoping));
        // Average of all nine stars: (15 + 14 + 6) / 9 = 3.888…, shown to one decimal as 3.9.
        assertEquals("3.9", text(shop, R.id.tv_core));
        ShopEvaluationFragment reviews = pick(shop.getSupportFragmentManager().getFragments(), ShopEvaluationFragment.class);
        ListView list = list(reviews);
        String shown = rows(list);
        assertTrue(shown, shown.contains("好评(2)") && shown.contains("差评(1)") && shown.contains("海报不错"));
        // The bad-review filter narrows the list to the status "3" row; settle lets the reload
        // finish before the rows are read again.
        list.findViewById(R.id.cp).performClick();
        settle();
        shown = rows(list);
        assertTrue(shown, shown.contains("拖延交稿") && !shown.contains("海报不错"));
        row(list, "拖延交稿").findViewById(R.id.name).performClick();
        settle();
        // Tapping the reviewer's name starts a screen that carries the rated task as a Resume
        // under the FindRequireData extra.
        Resume opened = (Resume) nextStarted(shop).getSerializableExtra("FindRequireData");
        assertEquals("设计拖延交稿", opened.getEmail()); // the task title
        View credit = pick(shop.getSupportFragmentManager().getFragments(), ShopHonestyFragment.class).getView();
        assertEquals("店铺资料完善度：33%", text(credit, R.id.wanshan));
        tap(shop.findViewById(R.id.indicator), "简介&作品");
        View intro = pick(shop.getSupportFragmentManager().getFragments(), ShopIntroFragment.class).getView();
        StringBuilder texts = new StringBuilder();
        texts(intro.findViewById(R.id.shops_opus), texts);
        assertTrue(texts.toString(), texts.toString().contains("咖啡店标志"));
    }

    /** My shop's portfolio from the side menu: a case full screen, the next one, a tap closes it. */
    @Test
    public void portfolioPicturesShowFullScreen() throws Exception {
        User me = loggedInUser("13800000001", "secret1");
        shop(me, "小李设计", "1");
        // With a shop id in the preferences, the side menu's first entry opens the shop page
        // rather than the open-shop form.
        prefs().setShopId(me.shopId);
        for (String name : new String[]{"咖啡店标志", "书店海报"}) {
            server.store().table("case", "case_id").add(new JSONObject().put("uid", me.uid).put("shop_id", me.shopId)
                    .put("case_name", name).put("case_pic", server.store().url("img/banner1.png")));
        }
        ShopDetailActivity shop = (ShopDetailActivity) menu(openHome(), 0);
        tap(shop.findViewById(R.id.indicator), "简介&作品");
        tap(pick(shop.getSupportFragmentManager().getFragments(), ShopIntroFragment.class).getView(), "书店海报");
        ShopsOpusDetailActivity opus = (ShopsOpusDetailActivity) next(shop);
        assertEquals("书店海报", text(opus, R.id.opusdetail_title));
        ViewPager pager = (ViewPager) opus.findViewById(R.id.opusdetail_pager);
        // Moving the pager changes the title to the case shown on the new page.
        pager.setCurrentItem(1);
        assertEquals("咖啡店标志", text(opus, R.id.opusdetail_title));
        View photo = find(pager, PhotoView.class);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, form a single tap on the photo.
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        // Idling the main looper for 500 ms lets any delayed tap handling run before the finish
        // check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(opus.isFinishing());
    }
}
