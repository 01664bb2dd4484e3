// Part of the back end stand-in (see BackendServer): the shop calls. do=shopspace view=open (the
// open-shop forms: the record, its identity photos, and User.shopId so that login, check_info and
// the side menu follow it), do=shop views shop_info (a shop by shop_id, or the caller's own),
// shop_info_desc and case_list (the owner's portfolio cases), do=talent views works (the reviews a
// shop's owner received, with the score and the counts by type) and cred (the credit tab); its
// install also installs the works tab's calls (TaskCalls.installWorks). Writes the table shop
// (shop_id); reads mark (ratings, to_uid = the rated user), task, work, case, tag and the owner's
// finance records. A shop's counters (haoping, fengsu, totalsale, moneytotal) are worked out from
// those records whenever a shop is answered (tally).
package stub.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ShopCalls {

    /** The guarantees a shop may join (integrity_ids 1..3), as the filter menu names them. */
    static final String[] GUARANTEES = {"保证完成", "售后保障", "原创保障"};
    /** mark_status 1..3 and the reviews tab's names of them. */
    private static final String[] MARK_TABS = {"all", "good", "general", "neg"};
    private static final String[] MARK_NAMES = {"全部", "好评", "中评", "差评"};

    static void install(BackendServer s) {
        s.on("shopspace", "open", ShopCalls::open);
        s.on("shop", "shop_info", ShopCalls::shopInfo);
        s.on("shop", "shop_info_desc", c -> c.ok("", new JSONObject().put("shop_desc", shop(c).optString("shop_desc"))));
        s.on("shop", "case_list", ShopCalls::cases);
        s.on("talent", "works", ShopCalls::reviews);
        s.on("talent", "cred", ShopCalls::credit);
        TaskCalls.installWorks(s);
    }

    /**
     * Opens the caller's shop. The identity (name, ID or licence number, legal person) is the
     * passed real-name record's when it is of the shop's kind (the forms then show it masked);
     * else the form's, with its photos.
     */
    static Reply open(Call c) throws JSONException {
        User u = c.user();
        Table shops = c.store.table("shop", "shop_id");
        c.check(shops.last("uid", u.uid) == null, "您已开通店铺");
        String type = c.param("shop_type");
        c.check(type.matches("[123]"), "店铺类型错误");
        boolean company = type.equals("3");
        JSONObject shop = new JSONObject();
        shop.put("uid", u.uid);
        shop.put("shop_type", type);
        shop.put("identity", company ? "company" : "personal");
        shop.put("shop_name", c.need("shop_name", "请填写店铺名称"));
        shop.put("shop_desc", company ? c.need("shop_desc", "请填写店铺简介") : c.param("shop_desc").trim());
        JSONObject real = AccountCalls.realAuth(c.store, u);
        boolean verified = AccountCalls.passed(real) && real.getString("identity").equals(shop.getString("identity"));
        if (verified) {
            for (String k : new String[]{"realname", "id_card", "leader", "zone"}) {
                shop.put(k, real.getString(k));
            }
        } else {
            shop.put("realname", c.need("realname", company ? "请填写企业名称" : "请填写真实姓名"));
            shop.put("id_card", c.need("id_card", company ? "请填写营业执照注册号" : "请填写身份证号码"));
            shop.put("leader", company ? c.need("leader", "请填写法人代表") : "");
            shop.put("zone", c.param("zone").isEmpty() ? "1" : c.param("zone"));
        }
        for (String part : company ? new String[]{"company_card_pic"} : new String[]{"id_pic", "id_pic_back"}) {
            String url = c.upload(part);
            c.check(verified || !url.isEmpty(), company ? "请上传营业执照照片" : "请上传身份证照片");
            shop.put(part, url);
        }
        shop.put("is_close", "0");
        shop.put("up_status", "1");
        shop.put("integrity_ids", "");
        shop.put("on_time", String.valueOf(c.store.now()));
        shops.add(shop);
        u.shopId = shop.getString("shop_id");
        return c.ok("店铺开通成功", new JSONObject().put("shop_id", u.shopId));
    }

    /** The shop of shop_id, or with none the caller's own; fails unless it is open (or the caller's). */
    static JSONObject shop(Call c) {
        User viewer = c.param("shop_id").isEmpty() ? c.user() : c.userOrNull();
        Table shops = c.store.table("shop", "shop_id");
        JSONObject shop = c.param("shop_id").isEmpty() ? shops.last("uid", viewer.uid) : shops.get(c.param("shop_id"));
        boolean own = shop != null && viewer != null && viewer.uid.equals(shop.optString("uid"));
        c.check(shop != null && (own || "0".equals(shop.optString("is_close"))), "该用户还没有开通店铺");
        return shop;
    }

    /** HomeCalls.shopRow with the avatar as pic and fengsu as text, as the shop screens read it. */
    static Reply shopInfo(Call c) throws JSONException {
        JSONObject row = HomeCalls.shopRow(c.store, shop(c));
        row.put("pic", row.getString("user_pic"));
        row.put("fengsu", String.valueOf(row.getInt("fengsu")));
        return c.ok("", row);
    }

    static Reply cases(Call c) throws JSONException {
        JSONObject shop = shop(c);
        List<JSONObject> found = c.store.table("case", "case_id").where("uid", shop.getString("uid"));
        Collections.reverse(found);
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject k : found) {
            rows.add(new JSONObject().put("case_id", k.getString("case_id"))
                    .put("case_name", k.optString("case_name")).put("case_pic", k.optString("case_pic")));
        }
        return c.ok("", HomeCalls.page(rows, c.param("ls"), c.param("le")));
    }

    /**
     * Works out a shop's counters from the stored records and writes them into it: haoping (the
     * share of good ratings), fengsu (credit points: good ratings less bad ones, at least 0),
     * totalsale (the owner's works that won) and moneytotal (the owner's income from tasks).
     */
    public static void tally(Store s, JSONObject shop) throws JSONException {
        String uid = shop.getString("uid");
        int[] count = marks(s, uid);
        shop.put("haoping", (count[0] == 0 ? 0 : Math.round(count[1] * 100f / count[0])) + "%");
        shop.put("fengsu", Math.max(0, count[1] - count[3]));
        int won = 0;
        for (JSONObject w : s.table("work", "work_id").where("uid", uid)) {
            won += TaskCalls.WON.equals(w.optString("work_status")) ? 1 : 0;
        }
        shop.put("totalsale", won);
        BigDecimal income = BigDecimal.ZERO;
        for (JSONObject f : s.table("finance", "fina_id").where("uid", uid)) {
            if (!f.optString("in").isEmpty() && !"0".equals(f.optString("task_id", "0"))) {
                income = income.add(new BigDecimal(f.getString("in")));
            }
        }
        shop.put("moneytotal", Store.money(income));
    }

    /** {all, good, neutral, bad} counts of the ratings the user received. */
    private static int[] marks(Store s, String uid) {
        int[] count = new int[4];
        for (JSONObject m : s.table("mark", "mark_id").where("to_uid", uid)) {
            count[0]++;
            int status = m.optInt("mark_status", 1);
            count[status >= 1 && status <= 3 ? status : 1]++;
        }
        return count;
    }

    /** The mean of a rating's stars (aid_star "4.0,5.0,3.0"), 0 when it gave none. */
    static double stars(JSONObject mark) {
        double sum = 0;
        int n = 0;
        for (String star : mark.optString("aid_star").split(",")) {
            try {
                sum += Double.parseDouble(star.trim());
                n++;
            } catch (NumberFormatException e) {
                // an empty or missing star is no star
            }
        }
        return n == 0 ? 0 : sum / n;
    }

    /** The score of the user's shop: the mean stars of the ratings they received, 0 with none. */
    static String score(Store s, String uid) {
        List<JSONObject> all = s.table("mark", "mark_id").where("to_uid", uid);
        double sum = 0;
        for (JSONObject m : all) {
            sum += stars(m);
        }
        return String.format(Locale.ROOT, "%.1f", all.isEmpty() ? 0 : sum / all.size());
    }

    /** The reviews tab: type -1 all, 1 good, 2 neutral, 3 bad; newest first; score (see score). */
    static Reply reviews(Call c) throws JSONException {
        String uid = shop(c).getString("uid");
        List<JSONObject> all = c.store.table("mark", "mark_id").where("to_uid", uid);
        Collections.reverse(all);
        int[] count = marks(c.store, uid);
        JSONObject tab = new JSONObject();
        for (int i = 0; i < 4; i++) {
            tab.put(MARK_TABS[i], new JSONObject().put("name", MARK_NAMES[i]).put("total", String.valueOf(count[i])));
        }
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject m : all) {
            if (!c.param("type").equals(m.optString("mark_status")) && c.param("type").matches("[123]")) {
                continue;
            }
            JSONObject task = c.store.table("task", "task_id").get(m.optString("task_id"));
            JSONObject r = new JSONObject();
            r.put("fen", String.format(Locale.ROOT, "%.1f", stars(m)));
            r.put("task_title", task == null ? "" : task.optString("task_title"));
            r.put("mark_content", m.optString("content"));
            r.put("money", task == null ? "" : "￥" + task.optString("task_cash"));
            r.put("mark_time", m.optLong("mark_time"));
            r.put("mark_status", m.optInt("mark_status", 1));
            r.put("task_id", m.optString("task_id"));
            rows.add(r);
        }
        JSONObject d = new JSONObject();
        d.put("score", score(c.store, uid));
        d.put("tab", tab);
        d.put("data", HomeCalls.page(rows, c.param("ls"), c.param("le")));
        return c.ok("", d);
    }

    /**
     * The credit tab: wanshan (how complete the shop's profile is, in percent), tishi (what to add
     * next), year (the year the shop is in, from its opening) and weishi (the guarantees it joined,
     * level 20/30/40 bronze/silver/gold as the years go by).
     */
    static Reply credit(Call c) throws JSONException {
        JSONObject shop = shop(c);
        User u = c.store.user(shop.getString("uid"));
        String[][] items = {
                {shop.optString("shop_desc"), "填写店铺简介"},
                {u.pic, "上传头像"},
                {c.store.table("tag", "tag_id").where("uid", u.uid).isEmpty() ? "" : "1", "添加技能标签"},
                {c.store.table("case", "case_id").where("uid", u.uid).isEmpty() ? "" : "1", "发布作品案例"},
                {AccountCalls.passed(AccountCalls.realAuth(c.store, u)) ? "1" : "", "完成实名认证"},
                {u.phoneBound ? "1" : "", "完成手机认证"}};
        int done = 0;
        String tip = "";
        for (String[] item : items) {
            if (!item[0].isEmpty()) {
                done++;
            } else if (tip.isEmpty()) {
                tip = "建议您" + item[1] + "，提高店铺完善度";
            }
        }
        long year = 1 + (c.store.now() - shop.optLong("on_time", c.store.now())) / (365L * 86400);
        JSONArray weishi = new JSONArray();
        Set<String> joined = new HashSet<String>(Arrays.asList(shop.optString("integrity_ids").split(",")));
        for (int i = 0; i < GUARANTEES.length; i++) {
            if (joined.contains(String.valueOf(i + 1))) {
                String medal = year >= 3 ? "金牌" : year == 2 ? "银牌" : "铜牌";
                weishi.put(new JSONObject().put("name", GUARANTEES[i]).put("title", medal + GUARANTEES[i])
                        .put("content", "该店铺已加入" + GUARANTEES[i] + "服务")
                        .put("level", String.valueOf(year >= 3 ? 40 : year == 2 ? 30 : 20)));
            }
        }
        JSONObject d = new JSONObject();
        d.put("wanshan", String.valueOf(done * 100 / items.length));
        d.put("tishi", tip.isEmpty() ? "店铺资料已完善" : tip);
        d.put("year", year);
        d.put("weishi", weishi);
        return c.ok("", d);
    }
}
