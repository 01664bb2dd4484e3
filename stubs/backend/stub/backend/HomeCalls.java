// Part of the back end stand-in (see BackendServer): the lists of the home screen and of its tabs,
// and the calls of the side menu: do=search action=task (HomeFragment, FindRequireFragment,
// TaskSearchFragment), do=task view=work action=favor|unfavor (the task lists' favourite star),
// do=talent view=list (HomeFragment, SuperiorFragment, ShopSearchFragment), do=job view=list
// (HomeFragment, JobListFragment, JobSearchFragment), do=resume view=list (HomeFragment,
// FindResumeFragment, ResumeSearchFragment), do=resume view=get_enterprise_list (FindProjectFragment,
// EnterpriseListFragment) and do=shopspace view=check_info (LeftMenuFragment). The lists answer the
// records the app's other screens store, filtered and paged by the params sent; msg carries the total
// where a caller pages by it. The Store tables read here, by their id field, and the fields the rows
// below read: task (task_id), work (work_id, task_id), favorite (fav_id, uid, task_id), shop (shop_id),
// tag (tag_id, uid, indus_id), job (position_id), company (e_id), resume (r_id, uid), education
// (edu_id, uid) and project (e_id).
package stub.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers the app's home and list calls from the in-memory Store: install registers each handler
 * with BackendServer and puts favor and unfavor into WORK_ACTIONS, which work looks up by the
 * action param. Each list handler scans one Store table and skips rows that fail the sent filters;
 * given treats an empty or "0" param as no filter. The rows that pass are built by taskRow,
 * shopRow, jobRow or resumeRow on every call. The task, job, resume and project lists reverse the
 * table's order, and the task and talent lists can sort by the order param. Every list answers its
 * total match count together with one page cut by slice. shopCheck answers fixed defaults when the
 * user has no shop record.
 */
public class HomeCalls {

    /** The app's option lists the stored codes index (strings_resume/account/jobs.xml). */
    public static final String[] WAGES = {"2000元以下", "2000-3000元", "3000-4500元", "4500-6000元",
            "6000-8000元", "8000-10000元", "10000元以上", "面议"};
    public static final String[] EDUCATION = {"初中", "高中", "中专", "大专", "本科", "硕士", "博士"};
    /** Job industries: ind_id i + 1 is JOB_INDUSTRIES[i] (R.array.job_hangye). */
    public static final String[] JOB_INDUSTRIES = {"互联网/IT", "金融/银行", "教育/培训", "房地产/建筑",
            "制造业", "贸易/零售", "医疗/健康", "广告/传媒", "生活服务", "其他"};
    /** Days of the job list's release-date filter s_time 1..4 (R.array.job_release_date). */
    private static final int[] RELEASE_DAYS = {0, 1, 3, 7, 30};

    /** Further actions of do=task view=work (other areas add theirs: WORK_ACTIONS.put("work_hand", ...)). */
    public static final Map<String, Handler> WORK_ACTIONS = new HashMap<String, Handler>();

    static void install(BackendServer s) {
        s.on("search", null, HomeCalls::searchTasks);
        s.on("task", "work", HomeCalls::work);
        s.on("talent", "list", HomeCalls::talents);
        s.on("job", "list", HomeCalls::jobs);
        s.on("resume", "list", HomeCalls::resumes);
        s.on("resume", "get_enterprise_list", HomeCalls::projects);
        s.on("shopspace", "check_info", HomeCalls::shopCheck);
        WORK_ACTIONS.put("favor", HomeCalls::favor);
        WORK_ACTIONS.put("unfavor", HomeCalls::unfavor);
    }

    // ---- tasks

    static Reply searchTasks(Call c) throws JSONException {
        c.check(c.param("action").equals("task"), "未知的搜索类型");
        User viewer = c.userOrNull();
        List<JSONObject> found = new ArrayList<JSONObject>();
        String key = c.param("search_key");
        for (JSONObject t : c.store.table("task", "task_id").all()) {
            if (given(c, "g_id") && !c.param("g_id").equals(t.optString("g_id"))
                    || given(c, "indus_pid") && !c.param("indus_pid").equals(t.optString("indus_pid"))
                    || given(c, "model_id") && !c.param("model_id").equals(t.optString("model_id"))
                    || c.param("cash_status").matches("[01]") && !c.param("cash_status").equals(t.optString("is_trust", "0"))
                    || c.param("is_delay").equals("1") && !"1".equals(t.optString("is_delay"))
                    || !c.param("province").isEmpty() && !sameArea(c.param("province"), taskProvince(c.store, t))
                    || !key.isEmpty() && !(t.optString("task_title") + t.optString("task_desc")).contains(key)) {
                continue;
            }
            found.add(taskRow(c.store, t, viewer));
        }
        String order = c.param("order");
        Collections.reverse(found); // newest first
        if (order.equals("money")) {
            sort(found, r -> number(r.optString("task_cash")), true);
        } else if (order.equals("num")) {
            sort(found, r -> r.optInt("work_num"), true);
        }
        return Reply.json(1, found.size(), page(found, c.param("ls"), c.param("le")));
    }

    /** A task as the task lists read it (json/TaskParser, JsonModelParser.parseTaskFeeds). */
    public static JSONObject taskRow(Store s, JSONObject t, User viewer) throws JSONException {
        String id = t.getString("task_id");
        long end = t.optLong("pub_time", s.now()) + t.optLong("task_day", 0) * 86400;
        boolean ended = s.now() >= end;
        boolean bid = "4".equals(t.optString("model_id"));
        boolean hire = bid && "2".equals(t.optString("task_type"));
        JSONObject r = new JSONObject();
        for (String k : new String[]{"task_id", "model_id", "task_title", "task_cash", "task_type", "uid", "username"}) {
            r.put(k, t.optString(k));
        }
        r.put("work_num", String.valueOf(s.table("work", "work_id").where("task_id", id).size()));
        r.put("cash_status", "1".equals(t.optString("is_trust")) ? "赏金已托管" : "赏金未托管");
        r.put("is_favor", viewer != null && favorite(s, viewer.uid, id) != null ? 1 : 0);
        r.put("mobile", t.optString("phone"));
        r.put("task_name", bid ? (hire ? "雇佣" : "代理招标")
                : new String[]{"", "单人悬赏", "多人悬赏", "选稿悬赏"}[Math.max(0, Math.min(3, t.optInt("model_id")))]);
        r.put("time_title", ended ? "" : "剩余" + ((end - s.now() + 86399) / 86400) + "天");
        r.put("money_cover", bid && !hire ? cashCover(t.optString("task_cash_coverage")) : "￥" + t.optString("task_cash"));
        r.put("task_status_names", TaskCalls.stageName(s, t));
        r.put("share", t.optString("task_title"));
        JSONArray ico = new JSONArray();
        List<String> items = Arrays.asList(t.optString("item_code").split(","));
        JSONArray services = Seed.services();
        for (int i = 0; i < services.length(); i++) {
            JSONObject item = services.getJSONObject(i);
            if (items.contains(item.getString("item_id"))) {
                ico.put(new JSONObject().put("item_id", item.getString("item_id")).put("item_name", item.getString("item_name")));
            }
        }
        r.put("ico", ico);
        return r;
    }

    private static String cashCover(String ruleId) throws JSONException {
        JSONArray rules = Seed.cashRules();
        for (int i = 0; i < rules.length(); i++) {
            if (rules.getJSONObject(i).getString("cash_rule_id").equals(ruleId)) {
                return rules.getJSONObject(i).getString("cove_desc");
            }
        }
        return "";
    }

    /** The task's area: its area limit w_province, else the publisher's province. */
    private static String taskProvince(Store s, JSONObject t) {
        if (!t.optString("w_province").isEmpty()) {
            return t.optString("w_province");
        }
        User u = s.user(t.optString("uid"));
        return u == null ? "" : u.province;
    }

    public static JSONObject favorite(Store s, String uid, String taskId) {
        for (JSONObject f : s.table("favorite", "fav_id").where("uid", uid)) {
            if (taskId.equals(f.optString("task_id"))) {
                return f;
            }
        }
        return null;
    }

    static Reply work(Call c) throws Exception {
        Handler h = WORK_ACTIONS.get(c.param("action"));
        c.check(h != null, "未知操作");
        return h.handle(c);
    }

    static Reply favor(Call c) throws JSONException {
        User u = c.user();
        String id = c.need("task_id", "任务不存在");
        c.check(c.store.table("task", "task_id").get(id) != null, "任务不存在");
        c.check(favorite(c.store, u.uid, id) == null, "您已收藏过该任务");
        c.store.table("favorite", "fav_id").add(new JSONObject().put("uid", u.uid).put("task_id", id)
                .put("add_time", String.valueOf(c.store.now())));
        return c.ok("收藏成功", "");
    }

    static Reply unfavor(Call c) {
        JSONObject f = favorite(c.store, c.user().uid, c.param("task_id"));
        c.check(f != null, "您未收藏该任务");
        c.store.table("favorite", "fav_id").remove(f.optString("fav_id"));
        return c.ok("已取消收藏", "");
    }

    // ---- shops (talents)

    static Reply talents(Call c) throws JSONException {
        List<JSONObject> found = new ArrayList<JSONObject>();
        String indus = c.param("indus_id");
        List<String> guarantees = c.param("integrity_ids").isEmpty() ? Collections.<String>emptyList()
                : Arrays.asList(c.param("integrity_ids").split(","));
        String key = c.param("k");
        for (JSONObject shop : c.store.table("shop", "shop_id").all()) {
            User u = c.store.user(shop.optString("uid"));
            if (u == null || !"0".equals(shop.optString("is_close", "1"))
                    || given(c, "indus_id") && !hasSkillUnder(c.store, u.uid, indus)
                    || !Arrays.asList(shop.optString("integrity_ids").split(",")).containsAll(guarantees)
                    || given(c, "shop_type") && !c.param("shop_type").equals(shop.optString("shop_type"))
                    || !c.param("province").isEmpty() && !sameArea(c.param("province"), u.province)
                    || !key.isEmpty() && !(shop.optString("shop_name") + u.username).contains(key)) {
                continue;
            }
            found.add(shopRow(c.store, shop));
        }
        String[] orderField = {"", "", "shop_id", "shop_level", "haoping", "totalsale", "fengsu", "moneytotal"};
        int order = AccountCalls.parseInt(c.param("order"), 0);
        if (order > 1 && order < orderField.length) {
            String f = orderField[order];
            sort(found, r -> number(r.optString(f)), true);
        }
        return Reply.json(1, found.size(), page(found, c.param("ls"), c.param("le")));
    }

    /** A shop as the talent lists read it (SuperiorFragment.parseList, JsonModelParser.parseShops). */
    public static JSONObject shopRow(Store s, JSONObject shop) throws JSONException {
        ShopCalls.tally(s, shop);
        User u = s.user(shop.getString("uid"));
        long now = s.now();
        String guarantees = shop.optString("integrity_ids");
        JSONObject r = new JSONObject();
        r.put("uid", u.uid);
        r.put("username", u.username);
        r.put("shop_level", u.vipId(now));
        r.put("isvip", u.isVip(now) ? 1 : 0);
        r.put("shop_id", shop.getString("shop_id"));
        r.put("shop_name", shop.optString("shop_name"));
        r.put("shop_desc", shop.optString("shop_desc"));
        r.put("user_type", shop.optString("shop_type"));
        r.put("province", u.province);
        r.put("city", u.city);
        r.put("mobile", u.phone);
        r.put("user_pic", u.pic);
        r.put("shop_level_txt", u.vipName(now));
        r.put("integrity", guarantees.isEmpty() ? 0 : guarantees.split(",").length);
        r.put("auth_realname", AccountCalls.passed(AccountCalls.realAuth(s, u)) ? 1 : 0);
        r.put("auth_email", 0);
        r.put("auth_mobile", u.phoneBound ? 1 : 0);
        r.put("auth_bank", AccountCalls.passed(AccountCalls.bank(s, u)) ? 1 : 0);
        int sales = shop.optInt("totalsale");
        r.put("totalsale", sales);
        r.put("w_level_txt", "LV" + (1 + sales / 10));
        r.put("haoping", shop.optString("haoping", "0%"));
        r.put("moneytotal", shop.optString("moneytotal", "0.00"));
        for (String k : new String[]{"fengsu", "mobile_hidden", "chief_designer", "zuanshi", "huangguan", "wanguan"}) {
            r.put(k, shop.optInt(k));
        }
        JSONArray skills = new JSONArray();
        for (JSONObject tag : s.table("tag", "tag_id").where("uid", u.uid)) {
            String id = tag.optString("indus_id");
            skills.put(new JSONObject().put("indus_id", id).put("indus_name", industry(id)[0]));
        }
        r.put("skill_list", skills);
        return r;
    }

    /** {name, class id, group id} of a get_indus id (a group, class or sub-item), or {""...} if unknown. */
    static String[] industry(String id) throws JSONException {
        JSONArray groups = Seed.industries();
        for (int i = 0; i < groups.length(); i++) {
            JSONObject g = groups.getJSONObject(i);
            if (g.getString("g_id").equals(id)) {
                return new String[]{g.getString("g_name"), "", id};
            }
            JSONArray classes = g.getJSONArray("class");
            for (int j = 0; j < classes.length(); j++) {
                JSONObject cl = classes.getJSONObject(j);
                if (cl.getString("indus_id").equals(id)) {
                    return new String[]{cl.getString("indus_name"), id, g.getString("g_id")};
                }
                JSONArray items = cl.getJSONArray("data");
                for (int k = 0; k < items.length(); k++) {
                    if (items.getJSONObject(k).getString("indus_id").equals(id)) {
                        return new String[]{items.getJSONObject(k).getString("indus_name"),
                                cl.getString("indus_id"), g.getString("g_id")};
                    }
                }
            }
        }
        return new String[]{"", "", ""};
    }

    private static boolean hasSkillUnder(Store s, String uid, String indusId) throws JSONException {
        for (JSONObject tag : s.table("tag", "tag_id").where("uid", uid)) {
            String id = tag.optString("indus_id");
            if (Arrays.asList(id, industry(id)[1], industry(id)[2]).contains(indusId)) {
                return true;
            }
        }
        return false;
    }

    // ---- jobs

    static Reply jobs(Call c) throws JSONException {
        List<JSONObject> found = new ArrayList<JSONObject>();
        int days = RELEASE_DAYS[Math.max(0, Math.min(4, AccountCalls.parseInt(c.param("s_time"), 0)))];
        String key = c.param("k");
        for (JSONObject job : c.store.table("job", "position_id").all()) {
            JSONObject row = jobRow(c.store, job);
            if (given(c, "s_wages") && !c.param("s_wages").equals(job.optString("wages"))
                    || given(c, "s_natrue") && AccountCalls.parseInt(c.param("s_natrue"), 0) != job.optInt("nature") + 1
                    || days > 0 && job.optLong("pub_time") < c.store.now() - days * 86400L
                    || !key.isEmpty() && !(row.getString("p_name") + row.getString("e_name")).contains(key)) {
                continue;
            }
            found.add(row);
        }
        Collections.reverse(found);
        return Reply.json(1, found.size(), page(found, c.param("ls"), c.param("le")));
    }

    /** A job as the job lists read it (model.JobInfo(JSONObject), JsonModelParser.parseJobFeeds). */
    public static JSONObject jobRow(Store s, JSONObject job) throws JSONException {
        JSONObject company = s.table("company", "e_id").get(job.optString("e_id"));
        User owner = s.user(job.optString("uid"));
        long pub = job.optLong("pub_time");
        JSONObject r = new JSONObject();
        r.put("position_id", job.getString("position_id"));
        r.put("p_name", job.optString("name"));
        r.put("release_time", date(pub));
        r.put("eduction_name", name(EDUCATION, job.optInt("eduction", -1)));
        r.put("wages_name", name(WAGES, job.optInt("wages") - 1));
        r.put("work_place", job.optString("area").replace(",", " ").trim());
        r.put("e_name", company == null ? "" : company.optString("name"));
        r.put("user_pic", owner == null ? "" : owner.pic);
        r.put("is_overdue", s.now() > pub + job.optLong("release_day") * 86400 ? "1" : "0");
        r.put("showStatus", 1);
        return r;
    }

    // ---- resumes

    static Reply resumes(Call c) throws JSONException {
        List<JSONObject> found = new ArrayList<JSONObject>();
        List<String> natures = Arrays.asList(c.param("s_natrue").split(","));
        String key = c.param("k");
        for (JSONObject resume : c.store.table("resume", "r_id").all()) {
            JSONObject row = resumeRow(c.store, resume);
            JSONObject edu = bestEducation(c.store, resume.optString("uid"));
            if (row == null || "0".equals(resume.optString("resume_status"))
                    || !c.param("s_natrue").isEmpty() && !natures.contains(String.valueOf(resume.optInt("p_nature", -1) + 1))
                    || given(c, "s_industry") && !c.param("s_industry").equals(resume.optString("industry"))
                    || given(c, "s_degrees") && (edu == null ? 0 : edu.optInt("degrees") + 1) < AccountCalls.parseInt(c.param("s_degrees"), 0)
                    || !key.isEmpty() && !(resume.optString("job_name") + resume.optString("r_name")
                    + row.getString("industry_name") + row.getString("school")).contains(key)) {
                continue;
            }
            found.add(row);
        }
        Collections.reverse(found);
        return Reply.json(1, found.size(), page(found, c.param("ls"), c.param("le")));
    }

    /** The user's education entry with the highest degree, or null. */
    public static JSONObject bestEducation(Store s, String uid) {
        JSONObject best = null;
        for (JSONObject e : s.table("education", "edu_id").where("uid", uid)) {
            if (best == null || e.optInt("degrees") > best.optInt("degrees")) {
                best = e;
            }
        }
        return best;
    }

    /**
     * A resume as the resume lists read it (model.Applicant, JsonModelParser.parseTalentFeeds), with
     * the school and degree of its highest education; null when its user is gone.
     */
    public static JSONObject resumeRow(Store s, JSONObject resume) throws JSONException {
        User u = s.user(resume.optString("uid"));
        if (u == null) {
            return null;
        }
        JSONObject best = bestEducation(s, u.uid);
        JSONObject r = new JSONObject();
        r.put("uid", u.uid);
        r.put("industry_name", name(JOB_INDUSTRIES, resume.optInt("industry") - 1));
        r.put("school", best == null ? "" : best.optString("school"));
        r.put("eduction_name", best == null ? "" : name(EDUCATION, best.optInt("degrees")));
        r.put("wages_name", name(WAGES, resume.optInt("wages") - 1));
        r.put("work_place", (resume.optString("work_province") + " " + resume.optString("work_city")).trim());
        r.put("user_pic", resume.optString("pic").isEmpty() ? u.pic : resume.optString("pic"));
        return r;
    }

    // ---- projects

    static Reply projects(Call c) throws JSONException {
        List<JSONObject> found = new ArrayList<JSONObject>();
        String key = c.param("k");
        for (JSONObject p : c.store.table("project", "e_id").all()) {
            if (key.isEmpty() || (p.optString("e_name") + p.optString("e_intro")).contains(key)) {
                JSONObject r = new JSONObject();
                for (String k : new String[]{"e_id", "uid", "e_name", "team_name", "team_member", "e_intro", "add_time"}) {
                    r.put(k, p.optString(k));
                }
                found.add(r);
            }
        }
        Collections.reverse(found);
        return Reply.json(1, found.size(), page(found, c.param("page"), c.param("pagesize")));
    }

    // ---- side menu

    /**
     * The shop check of the side menu's "open shop / my shop" entry: the user's shop record, or
     * identity from the real-name record, up_status "2" (may open) and is_close "1" when there is none.
     */
    static Reply shopCheck(Call c) throws JSONException {
        User u = c.user();
        JSONObject shop = c.store.table("shop", "shop_id").last("uid", u.uid);
        JSONObject real = AccountCalls.realAuth(c.store, u);
        JSONObject d = new JSONObject();
        d.put("identity", shop != null ? shop.optString("identity")
                : real != null ? real.optString("identity") : "personal");
        d.put("shop_id", shop == null ? "" : shop.getString("shop_id"));
        d.put("is_close", shop == null ? "1" : shop.optString("is_close", "1"));
        d.put("up_status", shop == null ? "2" : shop.optString("up_status", "0"));
        for (String k : new String[]{"shop_name", "leader", "id_card"}) {
            d.put(k, shop == null ? "" : shop.optString(k));
        }
        return c.ok("", d);
    }

    // ---- helpers

    /** True when the param is sent and is neither empty nor "0" (the lists' "all"). */
    private static boolean given(Call c, String name) {
        return !c.param(name).isEmpty() && !c.param(name).equals("0");
    }

    private static boolean sameArea(String a, String b) {
        return !b.isEmpty() && (a.startsWith(b) || b.startsWith(a));
    }

    private static BigDecimal number(String s) {
        String digits = s.replaceAll("[^0-9.]", "");
        try {
            return new BigDecimal(digits);
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    static String name(String[] names, int index) {
        return index >= 0 && index < names.length ? names[index] : "";
    }

    static String date(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(seconds * 1000));
    }

    private interface Key {
        Comparable key(JSONObject row);
    }

    @SuppressWarnings("unchecked")
    private static void sort(List<JSONObject> rows, Key key, boolean descending) {
        Comparator<JSONObject> cmp = (a, b) -> key.key(a).compareTo(key.key(b));
        Collections.sort(rows, descending ? cmp.reversed() : cmp);
    }

    /** Rows [offset, offset + size) (size 10 when not sent). */
    static List<JSONObject> slice(List<JSONObject> rows, String offset, String size) {
        int from = Math.max(0, AccountCalls.parseInt(offset, 0));
        int to = Math.min(rows.size(), from + Math.max(1, AccountCalls.parseInt(size, 10)));
        return from >= to ? Collections.<JSONObject>emptyList() : rows.subList(from, to);
    }

    /** Rows [offset, offset + size) as a JSON array (size 10 when not sent). */
    static JSONArray page(List<JSONObject> rows, String offset, String size) {
        return new JSONArray(slice(rows, offset, size));
    }
}
