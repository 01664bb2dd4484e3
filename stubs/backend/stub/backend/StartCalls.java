// Part of the back end stand-in (see BackendServer): the calls made at start and by the home page:
// do=gettime (TimeFetcher), do=get_indus (InitDataService), do=check_version (CheckVersionService,
// AboutUsActivity), do=public view=get_site_index (HomeFragment, OnlineLearnFragment) and do=review
// (FeedbackActivity: stored in the table "feedback").
package stub.backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;

public class StartCalls {

    static void install(BackendServer s) {
        s.on("gettime", null, c -> Reply.json(1, c.store.now(), ""));
        s.on("get_indus", null, StartCalls::industries);
        s.on("check_version", "android", c -> c.ok("", c.store.version));
        s.on("public", "get_site_index", StartCalls::siteIndex);
        s.on("review", null, StartCalls::feedback);
    }

    /** Feedback (content, phone, comment_name, uid as the device sends them), kept for the site's staff. */
    static Reply feedback(Call c) throws JSONException {
        JSONObject f = new JSONObject().put("content", c.need("content", "请输入反馈内容"));
        for (String k : new String[]{"phone", "comment_name", "uid"}) {
            f.put(k, c.param(k));
        }
        c.store.table("feedback", "feedback_id").add(f.put("time", String.valueOf(c.store.now())));
        return c.ok("感谢您的反馈", "");
    }

    /** msg = the list's version; data = the list, or "" when the app's version v is current. */
    static Reply industries(Call c) throws JSONException {
        boolean current = String.valueOf(Seed.INDUSTRY_VERSION).equals(c.param("v"));
        return Reply.json(1, Seed.INDUSTRY_VERSION, current ? "" : Seed.industries());
    }

    /**
     * Site totals (counted from the stored users and the "task" records with their task_cash),
     * the training page and the banners.
     */
    static Reply siteIndex(Call c) throws JSONException {
        BigDecimal cash = BigDecimal.ZERO;
        int tasks = 0;
        for (JSONObject t : c.store.table("task", "task_id").all()) {
            tasks++;
            try {
                cash = cash.add(new BigDecimal(t.optString("task_cash", "0")));
            } catch (NumberFormatException ignored) {
            }
        }
        JSONObject data = new JSONObject();
        data.put("task_cash", Store.money(cash));
        data.put("task_num", String.valueOf(tasks));
        data.put("user_num", String.valueOf(c.store.users.size()));
        data.put("training", c.store.url("page/training.html"));
        data.put("carousel", Seed.banners(c.store));
        return c.ok("", data);
    }
}
