// Part of the back end stand-in (see BackendServer): the task screens' calls. Publishing and editing
// do=release (RequirementAcitivty, RequirementNextAcitivty; multipart files "0".."n", kept and served
// by URL), do=service view=item (value-added services), paying: do=release3 (escrow from the balance
// after the security code), do=release4 (the services of a bidding task from the balance),
// do=pay view=taskaplipay (an Alipay order, order kind "task"); do=toptasktile (the detail's title
// and the task lists' row); do=task views task_detail (the edit form), detail (TaskDetailFragment:
// texts, attachments, the bottom button of the stored task's stage and of who asks, and the bid limit
// of the asker's VIP level, Seed.bidAllowance), comment
// (list, op=add, op=del), task_seccode, task_confirm, accept_task, cancle_hire, work_complate,
// work_info, work_zb_user_list, mark, mark_see, work_hide_privilege; do=task view=work action=work_hand
// (bids and hand-ins, added to HomeCalls.WORK_ACTIONS); do=my views model_list, task, bid, favorite;
// do=recommend views invite_list and invite (InviteWKActivity).
//
// Tables written, by their id field:
// - task (task_id): uid, username, task_title, task_desc, g_id, indus_pid, indus_id, model_id (1 single,
//   2 multiple, 3 selection reward, 4 bidding), task_type (model 4: 1 agency tender, 2 hire at task_cash),
//   task_cash, task_cash_coverage (cash rule id), task_day, phone, qq, rw_num, work_count, prizes
//   (JSONArray of prize amounts, model 2), item_code (service ids), att_cash (services total), att_paid,
//   is_trust ("1" once the reward, or for model 4 the hired quote, is in escrow), trust_cash (the amount
//   in escrow), confirmed ("1" once the employer accepted the hired work), w_level, aftermarket,
//   carry_out, original, w_province(_id), w_city(_id), pub_time (epoch s), popup ("1" until the
//   publisher's first look, which opens the invite screen).
// - task_file (file_id): task_id, name, path (URL), type (image, flash = voice, other), file_size.
// - work (work_id): task_id, uid, username, work_desc, work_time (epoch s), work_status (WORK_NEW,
//   WON, SHORTLISTED, ALTERNATE, OUT, GIVEN_UP), quote, cycle, area, area_id, hide_work, files
//   (JSONArray of {name, path, pic}), and on a hired model 4 work accepted ("1") and complete ("1").
//   The works tab's status changes write work_status: WON is the employer's choice, which
//   moves the task on (stage()); paying a reward task's winners out of trust_cash is theirs too.
// - comment (comment_id): task_id, uid, username, pid (the comment replied to, "0" for none), root (its
//   top comment), p_username, content, on_time (epoch s).
// - mark (mark_id): task_id, work_id, uid (who rates), to_uid (who is rated), mark_status (1 good,
//   2 neutral, 3 bad), aid, aid_star (comma lists), content, mark_time (epoch s).
// - task_invite (invite_id): task_id, shop_id, uid (invited), from_uid, invite_time (epoch s).
// Money moves through User.balance and Store.addFinance.
package stub.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class TaskCalls {

    /** Values of work.work_status. */
    public static final String WORK_NEW = "0", WON = "1", SHORTLISTED = "2", ALTERNATE = "3", OUT = "4", GIVEN_UP = "5";

    /** Stages of a task (stage()), index into STAGE_NAMES. */
    static final int UNPAID = 0, OPEN = 1, HIRED = 2, ACCEPTED = 3, WORKING = 4, DELIVERED = 5, DONE = 6, ENDED = 7;
    static final String[] STAGE_NAMES = {"待付款", "进行中", "待接受", "待托管", "工作中", "待验收", "已完成", "已结束"};

    /** The task restrictions' names (R.array.rank by w_level 1..9). */
    private static final String[] RANKS = {"九品及以上", "八品及以上", "七品及以上", "六品及以上", "五品及以上",
            "四品及以上", "三品及以上", "二品及以上", "一品"};

    /** The my-list groups ("opp": a model or all) and their status filters (task_status: stages or all). */
    private static final String[][] MODELS = {{"all", "全部"}, {"1", "单人悬赏"}, {"2", "多人悬赏"}, {"3", "选稿悬赏"}, {"4", "招标"}};
    private static final String[][] STATUS_FILTERS = {{"all", "全部"}, {"0", "待付款"}, {"1", "进行中"},
            {"2", "交易中"}, {"6", "已完成"}, {"7", "已结束"}};

    static void install(BackendServer s) {
        s.on("release", null, TaskCalls::release);
        s.on("release3", null, TaskCalls::escrowFromBalance);
        s.on("release4", null, TaskCalls::servicesFromBalance);
        s.on("toptasktile", null, TaskCalls::topTile);
        s.on("service", "item", c -> c.ok("", new JSONObject().put("employer_list", Seed.services())));
        s.on("pay", "taskaplipay", TaskCalls::alipay);
        s.on("task", "task_detail", TaskCalls::editForm);
        s.on("task", "detail", TaskCalls::detail);
        s.on("task", "comment", TaskCalls::comment);
        s.on("task", "task_seccode", TaskCalls::checkSecurityCode);
        s.on("task", "task_confirm", TaskCalls::confirm);
        s.on("task", "accept_task", TaskCalls::accept);
        s.on("task", "cancle_hire", TaskCalls::giveUp);
        s.on("task", "work_complate", TaskCalls::complete);
        s.on("task", "work_info", TaskCalls::workInfo);
        s.on("task", "work_zb_user_list", TaskCalls::winners);
        s.on("task", "mark", TaskCalls::mark);
        s.on("task", "mark_see", TaskCalls::markSee);
        s.on("task", "work_hide_privilege", c -> c.ok("", new JSONObject().put("allow_work_hide",
                task(c) != null && c.user().isVip(c.store.now()) ? 1 : 0)));
        HomeCalls.WORK_ACTIONS.put("work_hand", TaskCalls::workHand);
        s.on("my", "model_list", TaskCalls::modelList);
        s.on("my", "task", c -> myList(c, "task"));
        s.on("my", "bid", c -> myList(c, "bid"));
        s.on("my", "favorite", c -> myList(c, "favorite"));
        s.on("recommend", "invite_list", TaskCalls::inviteList);
        s.on("recommend", "invite", TaskCalls::invite);
        s.store().putStatic("img/file.png", "image/png", Seed.png(0x9E9E9E));
        s.store().orderKinds.put("task", (store, o) -> {
            JSONObject t = store.table("task", "task_id").get(o.getString("task_id"));
            if (o.getString("what").equals("trust")) {
                t.put("is_trust", "1").put("trust_cash", Store.money(cash(store, t)));
            }
            t.put("att_paid", "1");
            store.addFinance(o.getString("uid"), "支付宝付款：" + o.getString("subject"), null,
                    new BigDecimal(o.getString("amount")), t.getString("task_id"), t.optString("task_title"), "任务");
        });
    }

    // ---- the task and its stage

    static JSONObject task(Call c) {
        JSONObject t = c.store.table("task", "task_id").get(c.param("task_id"));
        c.check(t != null, "任务不存在");
        return t;
    }

    static boolean bidding(JSONObject t) {
        return "4".equals(t.optString("model_id"));
    }

    static List<JSONObject> works(Store s, String taskId) {
        return s.table("work", "work_id").where("task_id", taskId);
    }

    /** The asker's work on the task (not one given up), or null. */
    static JSONObject workOf(Store s, JSONObject t, User u) {
        for (JSONObject w : works(s, t.optString("task_id"))) {
            if (u != null && u.uid.equals(w.optString("uid")) && !GIVEN_UP.equals(w.optString("work_status"))) {
                return w;
            }
        }
        return null;
    }

    static List<JSONObject> winners(Store s, JSONObject t) {
        List<JSONObject> won = new ArrayList<JSONObject>();
        for (JSONObject w : works(s, t.optString("task_id"))) {
            if (WON.equals(w.optString("work_status"))) {
                won.add(w);
            }
        }
        return won;
    }

    static boolean ended(Store s, JSONObject t) {
        return s.now() >= t.optLong("pub_time", s.now()) + t.optLong("task_day") * 86400;
    }

    static BigDecimal number(String s) {
        try {
            return new BigDecimal(s.trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    static BigDecimal amount(JSONObject t, String field) {
        return number(t.optString(field, "0"));
    }

    /** The services' cash still to pay. */
    static BigDecimal servicesDue(JSONObject t) {
        return "1".equals(t.optString("att_paid")) ? BigDecimal.ZERO : amount(t, "att_cash");
    }

    /**
     * Reward tasks: unpaid until the reward is in escrow, open while taking works, done once the
     * employer chose a winning work, ended when the days ran out before. Bidding tasks: unpaid while
     * the services are unpaid, open while taking bids, then with the chosen bid: hired (the worker
     * has to accept), accepted (the employer has to put the quote in escrow), working, delivered
     * (the worker marked it complete), done (the employer confirmed and paid).
     */
    static int stage(Store s, JSONObject t) {
        List<JSONObject> won = winners(s, t);
        if (!bidding(t)) {
            return !"1".equals(t.optString("is_trust")) ? UNPAID : !won.isEmpty() ? DONE : ended(s, t) ? ENDED : OPEN;
        }
        if (won.isEmpty()) {
            return servicesDue(t).signum() > 0 ? UNPAID : ended(s, t) ? ENDED : OPEN;
        }
        JSONObject hired = won.get(0);
        return !"1".equals(hired.optString("accepted")) ? HIRED : !"1".equals(t.optString("is_trust")) ? ACCEPTED
                : !"1".equals(hired.optString("complete")) ? WORKING : !"1".equals(t.optString("confirmed")) ? DELIVERED : DONE;
    }

    public static String stageName(Store s, JSONObject t) {
        return STAGE_NAMES[stage(s, t)];
    }

    /** The task's cash: for a bidding task with a chosen bid, its quote. */
    static BigDecimal cash(Store s, JSONObject t) {
        List<JSONObject> won = winners(s, t);
        return bidding(t) && !won.isEmpty() ? amount(won.get(0), "quote") : amount(t, "task_cash");
    }

    /** What putting the task in escrow costs now: its cash and the services still unpaid. */
    static BigDecimal escrowDue(Store s, JSONObject t) {
        return cash(s, t).add(servicesDue(t));
    }

    /** data {cash_status, time_title, task_status_names}: the header texts after an action. */
    static JSONObject state(Store s, JSONObject t) throws JSONException {
        JSONObject row = HomeCalls.taskRow(s, t, null);
        JSONObject d = new JSONObject();
        for (String k : new String[]{"cash_status", "time_title", "task_status_names"}) {
            d.put(k, row.getString(k));
        }
        return d;
    }

    static JSONObject owned(Call c, User u) {
        JSONObject t = task(c);
        c.check(u.uid.equals(t.optString("uid")), "只有任务发布者可以操作");
        return t;
    }

    static void charge(Call c, User u, BigDecimal amount, JSONObject t, String desc) {
        if (u.balance.compareTo(amount) < 0) {
            throw c.fail(0, "余额不足，请先充值", "");
        }
        u.balance = u.balance.subtract(amount);
        c.store.addFinance(u.uid, desc, null, amount, t.optString("task_id"), t.optString("task_title"), "任务");
    }

    // ---- publishing

    /** New task, or with task_id an edit of one's own task that nobody has joined yet. */
    static Reply release(Call c) throws Exception {
        User u = c.user();
        Table tasks = c.store.table("task", "task_id");
        boolean edit = !c.param("task_id").isEmpty();
        JSONObject t = edit ? new JSONObject(owned(c, u).toString()) : new JSONObject(); // an edit is kept once it passes
        if (edit) {
            c.check(editable(c.store, t), "任务已有人参与，不能修改");
        } else {
            c.check(c.param("model_id").matches("[1-4]"), "请选择任务模式");
            t.put("uid", u.uid).put("username", u.username).put("pub_time", String.valueOf(c.store.now()))
                    .put("is_trust", "0").put("popup", "1");
        }
        for (String k : new String[]{"task_title", "task_desc", "g_id", "indus_pid", "indus_id", "model_id", "task_type",
                "task_cash_coverage", "task_day", "phone", "qq", "rw_num", "work_count", "item_code", "w_level",
                "w_province", "w_province_id", "w_city", "w_city_id"}) {
            if (c.params.containsKey(k)) {
                t.put(k, c.param(k).trim());
            }
        }
        for (String k : new String[]{"aftermarket", "carry_out", "original"}) {
            if (c.params.containsKey("model_id")) {
                t.put(k, c.param(k).equals("1") ? "1" : "0");
            }
        }
        if (c.params.containsKey("task_cash")) {
            BigDecimal cash = number(c.param("task_cash"));
            c.check(!edit || !"1".equals(t.optString("is_trust")) || cash.compareTo(amount(t, "task_cash")) == 0,
                    "赏金已托管，不能修改金额");
            t.put("task_cash", Store.money(cash));
        }
        if (!edit) {
            t.put("att_cash", Store.money(number(c.param("pay_item_cash"))));
            t.put("att_paid", servicesDue(t).signum() > 0 ? "0" : "1");
        }
        if (!c.param("txt_prize_count").isEmpty()) {
            JSONArray prizes = new JSONArray();
            for (int i = 1; i <= AccountCalls.parseInt(c.param("txt_prize_count"), 0); i++) {
                prizes.put(c.param("task_value" + i));
            }
            t.put("prizes", prizes);
        }
        c.check(t.optString("task_title").length() >= 2, "请输入任务标题");
        c.check(t.optString("task_desc").length() >= 5, "请输入任务描述");
        c.check(AccountCalls.parseInt(t.optString("task_day"), 0) > 0, "请输入完成天数");
        c.check(bidding(t) && !"2".equals(t.optString("task_type")) || amount(t, "task_cash").signum() > 0, "请输入任务金额");
        if (c.param("nowtask").equals("1") && stage(c.store, t) == UNPAID) {
            BigDecimal due = bidding(t) ? servicesDue(t) : escrowDue(c.store, t);
            charge(c, u, due, t, bidding(t) ? "发布任务：增值服务" : "发布任务：托管赏金");
            if (!bidding(t)) {
                t.put("is_trust", "1").put("trust_cash", Store.money(cash(c.store, t)));
            }
            t.put("att_paid", "1");
        }
        if (edit) {
            JSONObject stored = tasks.get(t.getString("task_id"));
            for (Iterator<String> k = t.keys(); k.hasNext(); ) {
                String key = k.next();
                stored.put(key, t.get(key));
            }
            t = stored;
        } else {
            tasks.add(t);
        }
        Table files = c.store.table("task_file", "file_id");
        for (String id : c.param("delete_file").split(",")) {
            JSONObject f = files.get(id.trim());
            if (f != null && f.optString("task_id").equals(t.getString("task_id"))) {
                files.remove(id.trim());
            }
        }
        for (int i = 0; c.files.containsKey(String.valueOf(i)); i++) {
            Multipart.Part p = c.files.get(String.valueOf(i));
            files.add(new JSONObject().put("task_id", t.getString("task_id")).put("name", p.filename)
                    .put("path", c.upload(String.valueOf(i))).put("file_size", String.valueOf(p.data.length))
                    .put("type", fileType(p.filename)));
        }
        JSONObject row = HomeCalls.taskRow(c.store, t, u);
        JSONObject d = new JSONObject();
        for (String k : new String[]{"task_id", "money_cover", "task_title", "task_status_names", "time_title", "cash_status",
                "task_name", "share"}) {
            d.put(k, row.get(k));
        }
        return c.ok(edit ? "任务修改成功" : "任务发布成功", d);
    }

    static String fileType(String name) {
        String n = name.toLowerCase();
        return n.matches(".*\\.(jpg|jpeg|png|gif|bmp)") ? "image" : n.matches(".*\\.(3gp|mp3|amr)") ? "flash" : "other";
    }

    /** The owner may edit while nobody has joined and the task is unpaid or open. */
    static boolean editable(Store s, JSONObject t) {
        int stage = stage(s, t);
        return (stage == UNPAID || stage == OPEN) && works(s, t.optString("task_id")).isEmpty();
    }

    /** The stored task as the edit form reads it (TaskDetailActivity.openRequirement). */
    static Reply editForm(Call c) throws Exception {
        User u = c.user();
        JSONObject t = task(c);
        if (!u.uid.equals(t.optString("uid")) || !editable(c.store, t)) {
            throw c.fail(0, "任务已有人参与，不能修改", state(c.store, t));
        }
        JSONObject d = new JSONObject();
        for (String k : new String[]{"task_id", "model_id", "task_title", "task_desc", "indus_id", "indus_pid",
                "task_cash_coverage", "task_type", "qq", "task_day"}) {
            d.put(k, t.optString(k));
        }
        d.put("task_cash", Store.money(amount(t, "task_cash")));
        d.put("att_cash", Store.money(amount(t, "att_cash")));
        d.put("indus_gid", t.optString("g_id"));
        d.put("mobile", t.optString("phone"));
        d.put("notice_count", t.optString("rw_num"));
        d.put("work_count", t.optString("work_count"));
        d.put("bid_count", String.valueOf(works(c.store, t.getString("task_id")).size()));
        d.put("pay_item", t.optString("item_code"));
        JSONArray files = new JSONArray();
        for (JSONObject f : c.store.table("task_file", "file_id").where("task_id", t.getString("task_id"))) {
            files.put(new JSONObject().put("file_id", f.getString("file_id")).put("name", f.getString("name"))
                    .put("path", f.getString("path")).put("type", f.getString("type"))
                    .put("file_size", f.getString("file_size")).put("default_image", c.store.url("img/file.png")));
        }
        d.put("task_file", files);
        JSONArray prizes = t.optJSONArray("prizes");
        if (prizes != null) {
            JSONArray arr = new JSONArray();
            for (int i = 0; i < prizes.length(); i++) {
                arr.put(new JSONObject().put("prize", String.valueOf(i + 1)).put("prize_cash", prizes.getString(i))
                        .put("prize_count", "1"));
            }
            d.put("prize_arr", arr);
        }
        if (bidding(t)) {
            boolean area = !t.optString("w_province").isEmpty();
            d.put("condition", new JSONObject().put("aftermarket_status", t.optString("aftermarket", "0"))
                    .put("carry_out_status", t.optString("carry_out", "0")).put("original_status", t.optString("original", "0"))
                    .put("w_province_status", area ? "1" : "0").put("w_province_id", t.optString("w_province_id", "0"))
                    .put("w_city_id", t.optString("w_city_id", "0")).put("w_province_res", t.optString("w_province"))
                    .put("w_city_res", t.optString("w_city")).put("w_level", t.optString("w_level", "0")));
        }
        return c.ok("", d);
    }

    // ---- the detail

    /** The restrictions (inster) the asker does not meet; for the publisher all of them. */
    static JSONArray unmet(Store s, JSONObject t, User u) throws JSONException {
        boolean owner = u != null && u.uid.equals(t.optString("uid"));
        JSONObject shop = u == null ? null : s.table("shop", "shop_id").last("uid", u.uid);
        boolean open = shop != null && "0".equals(shop.optString("is_close"));
        int level = open ? 1 + shop.optInt("totalsale") / 10 : 1;
        JSONArray out = new JSONArray();
        int rank = AccountCalls.parseInt(t.optString("w_level"), 0);
        if (rank > 0 && rank <= RANKS.length && (owner || level < rank)) {
            out.put("等级" + RANKS[rank - 1]);
        }
        String[][] guarantees = {{"original", "原创"}, {"aftermarket", "售后服务"}, {"carry_out", "完工保障"}};
        for (String[] g : guarantees) {
            if ("1".equals(t.optString(g[0])) && (owner || !open)) {
                out.put(g[1]);
            }
        }
        String province = t.optString("w_province");
        if (!province.isEmpty() && (owner || u == null || !province.equals(u.province))) {
            out.put("限" + province + t.optString("w_city"));
        }
        return out;
    }

    /** {buttonstatus, buttonvalue} of the detail's bottom button for the asker (see TaskDetailFragment.onClick). */
    static Object[] button(Store s, JSONObject t, User u) {
        int stage = stage(s, t);
        boolean owner = u != null && u.uid.equals(t.optString("uid"));
        JSONObject mine = owner ? null : workOf(s, t, u);
        boolean winner = mine != null && WON.equals(mine.optString("work_status"));
        if (owner) {
            switch (stage) {
                case UNPAID:
                    return bidding(t) ? new Object[]{7, "支付增值服务费"} : new Object[]{1, "托管赏金"};
                case ACCEPTED:
                    return new Object[]{1, "托管赏金"};
                case DELIVERED:
                    return new Object[]{6, "确认验收"};
                case DONE:
                    for (JSONObject w : winners(s, t)) {
                        if (rating(s, t, u, w) == null) {
                            return new Object[]{8, "评价威客"};
                        }
                    }
                    return new Object[]{0, "已评价"};
                default:
                    return new Object[]{0, ""};
            }
        }
        if (stage == OPEN) {
            if (!bidding(t)) {
                return mine == null ? new Object[]{2, "我要交稿"} : new Object[]{0, "已交稿"};
            }
            return mine != null ? new Object[]{5, "修改报价"}
                    : "2".equals(t.optString("task_type")) ? new Object[]{4, "我要投标"} : new Object[]{3, "我要报价"};
        }
        if (winner && stage == DONE) {
            return rating(s, t, u, null) == null ? new Object[]{9, "评价雇主"} : new Object[]{0, "已评价"};
        }
        if (winner) {
            switch (stage) {
                case HIRED:
                    return new Object[]{10, "同意成交"};
                case ACCEPTED:
                    return new Object[]{11, "放弃雇佣"};
                case WORKING:
                    return new Object[]{12, "完成工作"};
                default:
                    return new Object[]{0, STAGE_NAMES[stage]};
            }
        }
        return new Object[]{0, ""};
    }

    /** "" while the asker has bids (works on bidding tasks) left at their VIP level, else the text that none remain. */
    static String bidLimit(Store s, User u) {
        if (u == null) {
            return "";
        }
        int used = 0;
        for (JSONObject w : s.table("work", "work_id").where("uid", u.uid)) {
            JSONObject t = s.table("task", "task_id").get(w.optString("task_id"));
            used += t != null && bidding(t) ? 1 : 0;
        }
        int allowed = Seed.bidAllowance(u.vipId(s.now()));
        return used < allowed ? "" : "您的" + u.vipName(s.now()) + "可投标" + allowed + "次，已全部用完，升级VIP可继续投标";
    }

    /** The contact value as the detail shows it: hidden ("-1") from who has not joined the task. */
    static String contact(String value, boolean shown) {
        return value.isEmpty() ? "" : shown ? value : "-1";
    }

    static Reply detail(Call c) throws Exception {
        User u = c.userOrNull();
        JSONObject t = task(c);
        String id = t.getString("task_id");
        User owner = c.store.user(t.optString("uid"));
        boolean owns = u != null && u == owner;
        JSONObject mine = owns ? null : workOf(c.store, t, u);
        boolean shown = owns || mine != null;
        JSONObject row = HomeCalls.taskRow(c.store, t, u);
        Object[] button = button(c.store, t, u);
        JSONObject d = new JSONObject();
        d.put("task_desc", t.optString("task_desc"));
        d.put("contitle", row.getString("task_name") + " " + row.getString("money_cover"));
        d.put("username", t.optString("username"));
        d.put("uid", t.optString("uid"));
        d.put("user_mobile", contact(t.optString("phone"), shown));
        d.put("user_qq", contact(t.optString("qq"), shown));
        d.put("user_email", contact(owner == null ? "" : owner.email, shown));
        d.put("start_time", t.optString("pub_time"));
        d.put("task_cash", Store.money(cash(c.store, t)));
        d.put("att_cash", Store.money(servicesDue(t)));
        d.put("tender_num_remain_desc", bidLimit(c.store, u));
        d.put("work_id", mine == null ? "" : mine.getString("work_id"));
        d.put("g_hide", Arrays.asList(t.optString("item_code").split(",")).contains("6") ? "1" : "0");
        d.put("buttonstatus", button[0]);
        d.put("buttonvalue", button[1]);
        d.put("task_edit", owns && editable(c.store, t) ? 1 : 0);
        JSONArray files = new JSONArray();
        for (JSONObject f : c.store.table("task_file", "file_id").where("task_id", id)) {
            files.put(new JSONObject().put("name", f.getString("name")).put("path", f.getString("path")));
        }
        d.put("task_file", files);
        d.put("inster", unmet(c.store, t, u));
        return c.ok("", d);
    }

    /** The detail's title (TaskDetailActivity) and the list row (util/TaskParser), with is_popup for the publisher's first look. */
    static Reply topTile(Call c) throws Exception {
        User u = c.userOrNull();
        JSONObject t = task(c);
        JSONObject d = HomeCalls.taskRow(c.store, t, u);
        boolean first = u != null && u.uid.equals(t.optString("uid")) && "1".equals(t.optString("popup"));
        d.put("is_popup", first ? "1" : "0");
        if (first) {
            t.remove("popup");
        }
        return c.ok("", d);
    }

    // ---- comments

    static String time(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000));
    }

    static JSONObject commentJson(JSONObject m) throws JSONException {
        return new JSONObject().put("comment_id", m.getString("comment_id")).put("username", m.getString("username"))
                .put("p_username", m.getString("p_username")).put("content", m.getString("content"))
                .put("on_time", time(m.getLong("on_time")));
    }

    /** List (ls/le; msg = the number of top comments), op=add (pid: the comment replied to), op=del (comment_id). */
    static Reply comment(Call c) throws Exception {
        JSONObject t = task(c);
        Table comments = c.store.table("comment", "comment_id");
        String op = c.param("op");
        if (op.equals("add")) {
            User u = c.user();
            c.check(u.phoneBound, "请先绑定手机号码");
            JSONObject m = addComment(c, comments, "task_id", t, "留言", new JSONObject().put("task_id", t.getString("task_id"))
                    .put("uid", u.uid).put("username", u.username));
            return c.ok(m.getString("pid").equals("0") ? "留言成功" : "回复成功", commentJson(m));
        }
        if (op.equals("del")) {
            User u = c.user();
            JSONObject m = comments.get(c.param("comment_id"));
            c.check(m != null && m.getString("task_id").equals(t.getString("task_id")), "留言不存在");
            c.check(m.getString("uid").equals(u.uid), "只能删除自己的留言");
            removeComment(comments, m);
            return c.ok("删除成功", "");
        }
        return commentList(c, comments, comments.where("task_id", t.getString("task_id")));
    }

    /**
     * Adds the comment m (content: at most 200 characters) on the record scope, or with pid a reply
     * to one of scope's comments (same key field): pid, root (its top comment), p_username, on_time.
     * word names the comment in the messages.
     */
    static JSONObject addComment(Call c, Table comments, String key, JSONObject scope, String word, JSONObject m)
            throws JSONException {
        String content = c.need("content", "请输入" + word + "内容");
        c.check(content.length() <= 200, word + "不能超过200字");
        JSONObject parent = comments.get(c.param("pid"));
        c.check(c.param("pid").isEmpty() || parent != null && parent.getString(key).equals(scope.getString(key)),
                "回复的" + word + "不存在");
        return comments.add(m.put("content", content).put("pid", parent == null ? "0" : parent.getString("comment_id"))
                .put("root", parent == null ? "0" : parent.getString("root").equals("0")
                        ? parent.getString("comment_id") : parent.getString("root"))
                .put("p_username", parent == null ? "" : parent.getString("username")).put("on_time", c.store.now()));
    }

    /** Removes the comment with its replies. */
    static void removeComment(Table comments, JSONObject m) throws JSONException {
        for (JSONObject reply : comments.where("root", m.getString("comment_id"))) {
            comments.remove(reply.getString("comment_id"));
        }
        comments.remove(m.getString("comment_id"));
    }

    /** The top comments among all (newest first, paged by ls/le) with their replies; msg = their number. */
    static Reply commentList(Call c, Table comments, List<JSONObject> all) throws JSONException {
        List<JSONObject> top = new ArrayList<JSONObject>();
        for (JSONObject m : all) {
            if (m.getString("root").equals("0")) {
                top.add(0, m);
            }
        }
        JSONArray out = new JSONArray();
        for (JSONObject m : page(top, c)) {
            JSONArray son = new JSONArray();
            for (JSONObject reply : comments.where("root", m.getString("comment_id"))) {
                son.put(commentJson(reply));
            }
            out.put(commentJson(m).put("son", son));
        }
        return Reply.json(1, top.size(), out);
    }

    static List<JSONObject> page(List<JSONObject> rows, Call c) {
        return HomeCalls.slice(rows, c.param("ls"), c.param("le"));
    }

    // ---- paying (the employer)

    /** sec_code = PasswordEncryptor of the security code's MD5 (the detail's pay and confirm dialogs). */
    static void securityCode(Call c, User u) {
        c.check(!u.securityCodeMd5.isEmpty(), "请先设置安全码");
        c.check(u.securityCodeMd5.equals(c.decrypt("sec_code")), "安全码错误");
    }

    static Reply checkSecurityCode(Call c) {
        User u = c.user();
        owned(c, u);
        securityCode(c, u);
        return c.ok("安全码正确", "");
    }

    /** Puts the reward (a bidding task: the accepted quote) and unpaid services in escrow; sec_code plain. */
    static Reply escrowFromBalance(Call c) throws Exception {
        User u = c.user();
        JSONObject t = owned(c, u);
        int stage = stage(c.store, t);
        c.check(bidding(t) ? stage == ACCEPTED : stage == UNPAID, "该任务无需托管");
        c.check(!u.securityCodeMd5.isEmpty() && u.securityCodeMd5.equals(Crypto.md5(c.param("sec_code"))), "安全码错误");
        BigDecimal cash = cash(c.store, t);
        charge(c, u, escrowDue(c.store, t), t, "托管赏金");
        t.put("is_trust", "1").put("trust_cash", Store.money(cash)).put("att_paid", "1");
        return c.ok("托管成功", state(c.store, t));
    }

    /** Pays the services of a bidding task from the balance (after task_seccode). */
    static Reply servicesFromBalance(Call c) throws Exception {
        User u = c.user();
        JSONObject t = owned(c, u);
        c.check(bidding(t) && stage(c.store, t) == UNPAID, "该任务无需付款");
        BigDecimal due = servicesDue(t);
        charge(c, u, due, t, "增值服务");
        t.put("att_paid", "1");
        return c.ok("支付成功", state(c.store, t).put("att_cash", Store.money(due)));
    }

    /** An Alipay order for what the task needs paid now: its escrow, or a bidding task's services. */
    static Reply alipay(Call c) throws Exception {
        User u = c.user();
        JSONObject t = owned(c, u);
        int stage = stage(c.store, t);
        boolean services = bidding(t) && stage == UNPAID;
        c.check(services || (bidding(t) ? stage == ACCEPTED : stage == UNPAID), "该任务无需付款");
        BigDecimal due = services ? servicesDue(t) : escrowDue(c.store, t);
        JSONObject extra = new JSONObject().put("task_id", t.getString("task_id")).put("what", services ? "services" : "trust");
        String subject = (services ? "增值服务：" : "托管赏金：") + t.optString("task_title");
        return c.ok("", Store.orderInfo(c.store.newOrder(u.uid, "task", due, subject, extra)));
    }

    /** The employer accepts the delivered work (security code): the escrowed cash goes to the worker. */
    static Reply confirm(Call c) throws Exception {
        User u = c.user();
        JSONObject t = owned(c, u);
        securityCode(c, u);
        c.check(stage(c.store, t) == DELIVERED, "工作尚未完成");
        JSONObject hired = winners(c.store, t).get(0);
        User worker = c.store.user(hired.getString("uid"));
        BigDecimal cash = amount(t, "trust_cash");
        worker.balance = worker.balance.add(cash);
        c.store.addFinance(worker.uid, "任务赏金", cash, null, t.getString("task_id"), t.optString("task_title"), "任务");
        t.put("confirmed", "1");
        return c.ok("验收成功，赏金已支付给威客", state(c.store, t));
    }

    // ---- the hired worker (bidding tasks)

    /** The asker's chosen bid on the task, the task being at one of the stages. */
    static JSONObject hired(Call c, JSONObject t, int... stages) throws JSONException {
        JSONObject mine = workOf(c.store, t, c.user());
        c.check(mine != null && WON.equals(mine.optString("work_status")), "您不是该任务的中标者");
        int stage = stage(c.store, t);
        for (int s : stages) {
            if (s == stage) {
                return mine;
            }
        }
        throw c.fail(0, "当前状态不能进行此操作", state(c.store, t));
    }

    static Reply accept(Call c) throws Exception {
        JSONObject t = task(c);
        hired(c, t, HIRED).put("accepted", "1");
        return c.ok("已同意成交，请等待雇主托管赏金", state(c.store, t));
    }

    static Reply giveUp(Call c) throws Exception {
        JSONObject t = task(c);
        JSONObject mine = hired(c, t, HIRED, ACCEPTED);
        mine.put("work_status", GIVEN_UP).remove("accepted");
        return c.ok("已放弃雇佣", state(c.store, t));
    }

    static Reply complete(Call c) throws Exception {
        JSONObject t = task(c);
        hired(c, t, WORKING).put("complete", "1");
        return c.ok("已确认完成，请等待雇主验收", state(c.store, t));
    }

    // ---- works: bids and hand-ins

    /** Hand-in (reward tasks; multipart files "0".."n") or bid (model 4: quote, cycle, area; type=1 edits work_id). */
    static Reply workHand(Call c) throws Exception {
        User u = c.user();
        JSONObject t = task(c);
        c.check(!u.uid.equals(t.optString("uid")), "不能参与自己发布的任务");
        int stage = stage(c.store, t);
        c.check(stage != UNPAID, "任务尚未开始");
        c.check(stage == OPEN, bidding(t) ? "任务已停止投标" : "任务已停止交稿");
        JSONObject w = workOf(c.store, t, u);
        boolean edit = c.param("type").equals("1");
        if (edit) {
            c.check(w != null && w.getString("work_id").equals(c.param("work_id")), "稿件不存在");
        } else {
            c.check(w == null, bidding(t) ? "您已报过价" : "您已交过稿");
            w = new JSONObject().put("task_id", t.getString("task_id")).put("uid", u.uid).put("username", u.username)
                    .put("work_status", WORK_NEW).put("files", new JSONArray());
        }
        String desc = c.param("work_desc").trim();
        c.check(desc.length() >= 5, "稿件描述不能少于5个字");
        String hide = c.param("hide_work").matches("[12]") && !c.param("g_hide").equals("1") ? c.param("hide_work") : "0";
        c.check(hide.equals("0") || u.isVip(c.store.now()), "您暂无隐藏稿件的权限");
        if (bidding(t)) {
            BigDecimal quote = "2".equals(t.optString("task_type")) ? amount(t, "task_cash") : number(c.param("quote"));
            c.check(quote.signum() > 0, "请输入报价金额");
            c.check(AccountCalls.parseInt(c.param("cycle"), 0) > 0, "请输入完成周期");
            w.put("quote", Store.money(quote)).put("cycle", c.param("cycle").trim())
                    .put("area", c.param("area")).put("area_id", c.param("area_id"));
        }
        w.put("work_desc", desc).put("hide_work", hide).put("work_time", String.valueOf(c.store.now()));
        for (int i = 0; c.files.containsKey(String.valueOf(i)); i++) {
            String name = c.files.get(String.valueOf(i)).filename;
            String url = c.upload(String.valueOf(i));
            w.getJSONArray("files").put(new JSONObject().put("name", name).put("path", url)
                    .put("pic", fileType(name).equals("image") ? url : c.store.url("img/file.png")));
        }
        if (!edit) {
            c.store.table("work", "work_id").add(w);
        }
        return c.ok(edit ? "报价修改成功" : bidding(t) ? "报价成功" : "交稿成功", "");
    }

    /** The asker's own bid as the quote form prefills it. */
    static Reply workInfo(Call c) throws Exception {
        User u = c.user();
        JSONObject t = task(c);
        JSONObject w = workOf(c.store, t, u);
        c.check(w != null && w.getString("work_id").equals(c.param("work_id")), "稿件不存在");
        String[] area = (w.optString("area") + ",").split(",", -1);
        String[] ids = (w.optString("area_id") + ",").split(",", -1);
        JSONObject d = new JSONObject();
        for (String k : new String[]{"work_id", "quote", "cycle", "work_desc", "hide_work"}) {
            d.put(k, w.optString(k));
        }
        d.put("area", w.optString("area").replace(",", "-"));
        d.put("task_type", AccountCalls.parseInt(t.optString("task_type"), 0));
        d.put("work_province", area[0]).put("work_city", area[1]);
        d.put("work_province_id", ids[0]).put("work_city_id", ids[1]);
        return c.ok("", d);
    }

    // ---- ratings

    /** The rating the rater gave on the task: of the winning work, or (work null) of the employer. */
    static JSONObject rating(Store s, JSONObject t, User rater, JSONObject work) {
        for (JSONObject m : s.table("mark", "mark_id").where("task_id", t.optString("task_id"))) {
            if (m.optString("uid").equals(rater.uid)
                    && (work == null ? m.optString("to_uid").equals(t.optString("uid")) : m.optString("work_id").equals(work.optString("work_id")))) {
                return m;
            }
        }
        return null;
    }

    /** The winners the employer rates: user_list[]{username, uid, work_id, mark_status 1 when rated}. */
    static Reply winners(Call c) throws Exception {
        User u = c.user();
        JSONObject t = owned(c, u);
        JSONArray list = new JSONArray();
        for (JSONObject w : winners(c.store, t)) {
            list.put(new JSONObject().put("username", w.getString("username")).put("uid", w.getString("uid"))
                    .put("work_id", w.getString("work_id")).put("mark_status", rating(c.store, t, u, w) == null ? 0 : 1));
        }
        return c.ok("", new JSONObject().put("user_list", list));
    }

    /** The employer rates a winning work (work_id), or a winner rates the employer (work_id ""); data: the rating. */
    static Reply mark(Call c) throws Exception {
        User u = c.user();
        JSONObject t = task(c);
        c.check(stage(c.store, t) == DONE, "任务尚未完成，不能评价");
        c.check(c.param("mark_status").matches("[123]"), "请选择评价");
        String[] aid = c.param("aid").split(","), stars = c.param("aid_star").split(",");
        c.check(!c.param("aid").isEmpty() && aid.length == stars.length, "请为每一项打分");
        String content = c.need("content", "请输入评价内容");
        JSONObject work;
        String toUid;
        if (!c.param("work_id").isEmpty()) {
            c.check(u.uid.equals(t.optString("uid")), "只有任务发布者可以评价威客");
            work = c.store.table("work", "work_id").get(c.param("work_id"));
            c.check(work != null && WON.equals(work.optString("work_status")) && work.getString("task_id").equals(t.getString("task_id")),
                    "只能评价中标的威客");
            c.check(rating(c.store, t, u, work) == null, "您已评价过该威客");
            toUid = work.getString("uid");
        } else {
            work = workOf(c.store, t, u);
            c.check(work != null && WON.equals(work.optString("work_status")), "只有中标的威客可以评价雇主");
            c.check(rating(c.store, t, u, null) == null, "您已评价过雇主");
            toUid = t.getString("uid");
        }
        JSONObject m = c.store.table("mark", "mark_id").add(new JSONObject().put("task_id", t.getString("task_id"))
                .put("work_id", work.getString("work_id")).put("uid", u.uid).put("to_uid", toUid)
                .put("mark_status", c.param("mark_status")).put("aid", c.param("aid")).put("aid_star", c.param("aid_star"))
                .put("content", content).put("mark_time", String.valueOf(c.store.now())));
        return c.ok("评价成功", markJson(m));
    }

    /** A rating as EvaluateActivity shows it: {mark_content, mark_status, star{aid: stars}}. */
    static JSONObject markJson(JSONObject m) throws JSONException {
        JSONObject star = new JSONObject();
        String[] aid = m.getString("aid").split(","), stars = m.getString("aid_star").split(",");
        for (int i = 0; i < aid.length; i++) {
            star.put(aid[i], stars[i]);
        }
        return new JSONObject().put("mark_content", m.getString("content")).put("mark_status", m.getString("mark_status"))
                .put("star", star);
    }

    /** A rating given on the task: of the work work_id, or the asker's of the employer. */
    static Reply markSee(Call c) throws Exception {
        User u = c.user();
        JSONObject t = task(c);
        JSONObject found = null;
        for (JSONObject m : c.store.table("mark", "mark_id").where("task_id", t.getString("task_id"))) {
            if (c.param("work_id").isEmpty() ? m.getString("uid").equals(u.uid) && m.getString("to_uid").equals(t.getString("uid"))
                    : m.getString("work_id").equals(c.param("work_id")) && m.getString("uid").equals(t.getString("uid"))) {
                found = m;
            }
        }
        c.check(found != null, "暂无评价");
        return c.ok("", markJson(found));
    }

    // ---- my lists

    static Reply modelList(Call c) throws Exception {
        c.user();
        JSONArray models = new JSONArray();
        for (String[] m : MODELS) {
            JSONArray types = new JSONArray();
            for (String[] f : STATUS_FILTERS) {
                types.put(new JSONObject().put("status_name", f[1]).put("task_status", f[0]));
            }
            models.put(new JSONObject().put("name", m[1]).put("view", m[0]).put("type", types));
        }
        return Reply.json(1, "", new JSONObject().put("model", models));
    }

    /** The asker's published tasks ("task"), those with a work of theirs ("bid") or favourites, newest first. */
    static Reply myList(Call c, String which) throws Exception {
        User u = c.user();
        String model = c.param("opp"), status = c.param("task_status");
        List<JSONObject> found = new ArrayList<JSONObject>();
        List<JSONObject> all = c.store.table("task", "task_id").all();
        Collections.reverse(all);
        for (JSONObject t : all) {
            int stage = stage(c.store, t);
            String group = stage >= HIRED && stage <= DELIVERED ? "2" : String.valueOf(stage);
            boolean mine = which.equals("task") ? u.uid.equals(t.optString("uid"))
                    : which.equals("bid") ? workOf(c.store, t, u) != null
                    : HomeCalls.favorite(c.store, u.uid, t.getString("task_id")) != null;
            if (mine && (model.isEmpty() || model.equals("all") || model.equals(t.optString("model_id")))
                    && (status.isEmpty() || status.equals("all") || status.equals(group))) {
                found.add(HomeCalls.taskRow(c.store, t, u));
            }
        }
        JSONArray out = new JSONArray();
        for (JSONObject r : page(found, c)) {
            out.put(r);
        }
        return Reply.json(1, found.size(), out);
    }

    // ---- inviting workers

    /** Open shops other than the publisher's, those with a skill in the task's industry first. */
    static Reply inviteList(Call c) throws Exception {
        User u = c.user();
        JSONObject t = owned(c, u);
        List<JSONObject> first = new ArrayList<JSONObject>(), rest = new ArrayList<JSONObject>();
        for (JSONObject shop : c.store.table("shop", "shop_id").all()) {
            if (!"0".equals(shop.optString("is_close", "1")) || shop.optString("uid").equals(u.uid)) {
                continue;
            }
            JSONObject row = HomeCalls.shopRow(c.store, shop);
            JSONArray names = new JSONArray();
            boolean skilled = false;
            JSONArray skills = row.getJSONArray("skill_list");
            for (int i = 0; i < skills.length(); i++) {
                String id = skills.getJSONObject(i).getString("indus_id");
                names.put(skills.getJSONObject(i).getString("indus_name"));
                skilled |= Arrays.asList(HomeCalls.industry(id)).contains(t.optString("g_id"))
                        || id.equals(t.optString("indus_id")) || id.equals(t.optString("indus_pid"));
            }
            row.put("indus_names", names).put("score", ShopCalls.score(c.store, shop.getString("uid")));
            (skilled ? first : rest).add(row);
        }
        first.addAll(rest);
        return c.ok("", new JSONArray(first));
    }

    /** Invites the shop's owner to the task; data.count = the invitations sent for it so far. */
    static Reply invite(Call c) throws Exception {
        User u = c.user();
        JSONObject t = owned(c, u);
        JSONObject shop = c.store.table("shop", "shop_id").get(c.param("shop_id"));
        c.check(shop != null && shop.optString("uid").equals(c.param("to_uid")), "威客不存在");
        Table invites = c.store.table("task_invite", "invite_id");
        List<JSONObject> sent = invites.where("task_id", t.getString("task_id"));
        for (JSONObject i : sent) {
            c.check(!i.getString("shop_id").equals(shop.getString("shop_id")), "已邀请过该威客");
        }
        invites.add(new JSONObject().put("task_id", t.getString("task_id")).put("shop_id", shop.getString("shop_id"))
                .put("uid", shop.getString("uid")).put("from_uid", u.uid).put("invite_time", String.valueOf(c.store.now())));
        return c.ok("邀请成功", new JSONObject().put("count", String.valueOf(sent.size() + 1)));
    }

    // ---- the works tab: do=task view=work_list, and the view=work actions dianzan (like),
    // the status keywords work_bid, work_bid_1..5, work_in, work_bx, work_out (the employer's choice;
    // a winning reward work is paid out of the escrow), work_comment, work_comment_reply and
    // work_comment_del. Writes work: work_status (WON, with prize 1..5 for a prize level;
    // SHORTLISTED, ALTERNATE, OUT), likes (JSONArray of the uids that liked it); the table
    // work_comment (comment_id): task_id, work_id, uid, username, pid, root, p_username, content,
    // on_time (epoch s).

    private static final String[] PRIZE_NAMES = {"一等奖", "二等奖", "三等奖", "四等奖", "五等奖"};

    static void installWorks(BackendServer s) {
        s.on("task", "work_list", TaskCalls::workList);
        HomeCalls.WORK_ACTIONS.put("dianzan", TaskCalls::like);
        for (String action : new String[]{"work_bid", "work_bid_1", "work_bid_2", "work_bid_3", "work_bid_4",
                "work_bid_5", "work_in", "work_bx", "work_out"}) {
            HomeCalls.WORK_ACTIONS.put(action, TaskCalls::workStatus);
        }
        HomeCalls.WORK_ACTIONS.put("work_comment", TaskCalls::workComments);
        HomeCalls.WORK_ACTIONS.put("work_comment_reply", TaskCalls::workCommentAdd);
        HomeCalls.WORK_ACTIONS.put("work_comment_del", TaskCalls::workCommentDel);
    }

    static JSONObject work(Call c, JSONObject t) {
        JSONObject w = c.store.table("work", "work_id").get(c.param("work_id"));
        c.check(w != null && w.optString("task_id").equals(t.optString("task_id")), "稿件不存在");
        return w;
    }

    static int likes(JSONObject w) {
        JSONArray likes = w.optJSONArray("likes");
        return likes == null ? 0 : likes.length();
    }

    /** The app's code of a work's status: 0 none, 1-5 prize level, 11 chosen, 12 qualified (model 3), 13 shortlisted, 14 alternate, 15 out. */
    static int workCode(JSONObject t, JSONObject w) {
        switch (w.optString("work_status")) {
            case WON:
                return w.has("prize") ? w.optInt("prize") : "3".equals(t.optString("model_id")) ? 12 : 11;
            case SHORTLISTED:
                return 13;
            case ALTERNATE:
                return 14;
            case OUT:
                return 15;
            default:
                return 0;
        }
    }

    /**
     * What the employer may still give: {bid, bid_1..bid_5, work_in}. bid: the winners left (model 1
     * and 4 one, model 2 the prizes not given, model 3 the pieces of work_count not yet qualified);
     * bid_n: prize n not given yet (model 2); work_in: the shortlist places of rw_num left (models 1, 2).
     */
    static int[] remain(Store s, JSONObject t) {
        int[] left = new int[7];
        int won = 0, shortlisted = 0;
        boolean[] given = new boolean[6];
        for (JSONObject w : works(s, t.optString("task_id"))) {
            won += WON.equals(w.optString("work_status")) ? 1 : 0;
            shortlisted += SHORTLISTED.equals(w.optString("work_status")) ? 1 : 0;
            given[Math.max(0, Math.min(5, w.optInt("prize")))] = true;
        }
        String model = t.optString("model_id");
        JSONArray prizes = t.optJSONArray("prizes");
        for (int i = 1; i <= 5 && model.equals("2"); i++) {
            left[i] = prizes != null && i <= prizes.length() && !given[i] ? 1 : 0;
            left[0] += left[i];
        }
        if (!model.equals("2")) {
            left[0] = Math.max(0, (model.equals("3") ? AccountCalls.parseInt(t.optString("work_count"), 1) : 1) - won);
        }
        left[6] = model.matches("[12]") ? Math.max(0, AccountCalls.parseInt(t.optString("rw_num"), 0) - shortlisted) : 0;
        return left;
    }

    /** One piece's pay on a model 3 task: the cash shared by work_count. */
    static BigDecimal pieceCash(JSONObject t) {
        return amount(t, "task_cash").divide(new BigDecimal(Math.max(1, AccountCalls.parseInt(t.optString("work_count"), 1))),
                2, java.math.RoundingMode.DOWN);
    }

    /** The app's task_status on the works tab: 0 unpaid, 2 taking works, 3 choosing (days over), 5 all given, 8 bid chosen. */
    static int taskCode(Store s, JSONObject t, int[] left) {
        if (stage(s, t) == UNPAID) {
            return 0;
        }
        return bidding(t) && left[0] == 0 ? 8 : left[0] == 0 ? 5 : ended(s, t) ? 3 : 2;
    }

    /** ls/le; work_sort seller_credit (the worker's credit points) or level (their wins); work_status filters. */
    static Reply workList(Call c) throws Exception {
        User u = c.userOrNull();
        JSONObject t = task(c);
        boolean owner = u != null && u.uid.equals(t.optString("uid"));
        String filter = c.param("work_status");
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject w : works(c.store, t.getString("task_id"))) {
            String st = w.optString("work_status");
            if (filter.equals("bx") ? ALTERNATE.equals(st) : filter.equals("rw") ? SHORTLISTED.equals(st)
                    : filter.matches("zb|hg") ? WON.equals(st) : filter.equals("unbid") ? !WON.equals(st)
                    : filter.equals("wcl") ? WORK_NEW.equals(st) : !filter.equals("dz") || likes(w) > 0) {
                found.add(0, w);
            }
        }
        String sort = filter.equals("dz") ? "likes" : c.param("work_sort");
        if (sort.matches("seller_credit|level|likes")) {
            Collections.sort(found, (a, b) -> workRank(c.store, b, sort) - workRank(c.store, a, sort));
        }
        int[] left = remain(c.store, t);
        String province = t.optString("w_province").isEmpty() ? c.store.user(t.optString("uid")).province : t.optString("w_province");
        JSONArray rows = new JSONArray();
        for (JSONObject w : page(found, c)) {
            User worker = c.store.user(w.optString("uid"));
            boolean shown = "0".equals(w.optString("hide_work", "0")) || owner || worker == u;
            String[] area = (w.optString("area") + ",,").split(",", -1);
            JSONArray files = new JSONArray();
            JSONArray stored = w.optJSONArray("files");
            for (int i = 0; shown && stored != null && i < stored.length(); i++) {
                files.put(new JSONObject().put("name", stored.getJSONObject(i).optString("name"))
                        .put("pic", stored.getJSONObject(i).optString("path")));
            }
            JSONArray liked = w.optJSONArray("likes");
            rows.put(new JSONObject().put("work_id", w.getString("work_id")).put("uid", w.optString("uid"))
                    .put("username", w.optString("username")).put("task_id", t.getString("task_id"))
                    .put("task_uid", t.optString("uid")).put("task_username", t.optString("username"))
                    .put("work_province", area[0]).put("work_city", area[1]).put("work_area", area[2])
                    .put("quote", w.optString("quote")).put("cycle", w.optString("cycle"))
                    .put("work_title", t.optString("task_title")).put("work_desc", w.optString("work_desc"))
                    .put("work_time", time(w.optLong("work_time"))).put("isshow", shown ? 1 : 0)
                    .put("work_status", workCode(t, w)).put("shop_id", worker == null ? "0" : worker.shopId)
                    .put("task_status", taskCode(c.store, t, left))
                    .put("work_compositor", !area[0].isEmpty() && area[0].equals(province) ? 1 : 0)
                    .put("can_dz", u != null && liked != null && liked.toString().contains("\"" + u.uid + "\"") ? 0 : 1)
                    .put("dz_count", String.valueOf(likes(w))).put("work_file", files));
        }
        JSONObject remain = new JSONObject().put("bid", owner ? left[0] : 0).put("work_in", owner ? left[6] : 0);
        for (int i = 1; i <= 5; i++) {
            remain.put("bid_" + i, owner ? left[i] : 0);
        }
        JSONObject d = new JSONObject();
        d.put("single_cash", "3".equals(t.optString("model_id")) ? Store.money(pieceCash(t)) : "");
        d.put("worklist", rows);
        d.put("remain", remain);
        d.put("button", owner ? buttons(t) : new JSONArray());
        return Reply.json(1, found.size(), d);
    }

    /** The worker's credit points (seller_credit), wins (level) or the work's likes. */
    static int workRank(Store s, JSONObject w, String sort) {
        if (sort.equals("likes")) {
            return likes(w);
        }
        JSONObject shop = s.table("shop", "shop_id").last("uid", w.optString("uid"));
        try {
            if (shop != null) {
                ShopCalls.tally(s, shop);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return shop == null ? 0 : shop.optInt(sort.equals("level") ? "totalsale" : "fengsu");
    }

    /** The status buttons {type: label, value: action} of the task's model. */
    static JSONArray buttons(JSONObject t) throws JSONException {
        List<String[]> b = new ArrayList<String[]>();
        String model = t.optString("model_id");
        if (model.equals("4")) {
            b.add(new String[]{"选TA中标", "work_bid"});
        } else if (model.equals("3")) {
            b.add(new String[]{"合格", "work_bid"});
        } else if (model.equals("1")) {
            b.add(new String[]{"中标", "work_bid"});
        }
        JSONArray prizes = t.optJSONArray("prizes");
        for (int i = 0; model.equals("2") && prizes != null && i < Math.min(5, prizes.length()); i++) {
            b.add(new String[]{PRIZE_NAMES[i], "work_bid_" + (i + 1)});
        }
        if (model.matches("[12]")) {
            b.add(new String[]{"入围", "work_in"});
            b.add(new String[]{"备选", "work_bx"});
        }
        if (!model.equals("4")) {
            b.add(new String[]{"淘汰", "work_out"});
        }
        JSONArray out = new JSONArray();
        for (String[] x : b) {
            out.put(new JSONObject().put("type", x[0]).put("value", x[1]));
        }
        return out;
    }

    static Reply like(Call c) throws Exception {
        User u = c.user();
        JSONObject w = work(c, task(c));
        c.check(!u.uid.equals(w.optString("uid")), "不能给自己的稿件点赞");
        JSONArray liked = w.optJSONArray("likes") == null ? new JSONArray() : w.getJSONArray("likes");
        c.check(!liked.toString().contains("\"" + u.uid + "\""), "您已经赞过了");
        w.put("likes", liked.put(u.uid));
        return c.ok("点赞成功", "");
    }

    /**
     * The employer's choice of a work's status. Only the task's publisher, once the reward is in
     * escrow; a winning work is final; winners and shortlist places only while remain() has some. A
     * reward work that wins is paid at once out of the escrow: model 1 the reward, model 2 its prize,
     * model 3 one piece's share. On a bidding task only work_bid (the hire; TaskCalls' stages go on).
     */
    static Reply workStatus(Call c) throws Exception {
        User u = c.user();
        JSONObject t = owned(c, u);
        JSONObject w = work(c, t);
        c.check(stage(c.store, t) != UNPAID, "任务尚未托管赏金");
        c.check(!WON.equals(w.optString("work_status")) && !GIVEN_UP.equals(w.optString("work_status")), "该稿件的状态不能再修改");
        String action = c.param("action");
        int prize = action.startsWith("work_bid_") ? AccountCalls.parseInt(action.substring(9), 0) : 0;
        int[] left = remain(c.store, t);
        String model = t.optString("model_id");
        c.check(!bidding(t) || action.equals("work_bid"), "招标任务只能选择中标者");
        if (action.equals("work_in")) {
            c.check(left[6] > 0, "入围名额已满");
            w.put("work_status", SHORTLISTED);
        } else if (action.equals("work_bx") || action.equals("work_out")) {
            c.check(!model.equals("3") || action.equals("work_out"), "未知操作");
            w.put("work_status", action.equals("work_bx") ? ALTERNATE : OUT);
        } else {
            c.check(model.equals("2") == prize > 0, "未知操作");
            c.check(left[prize] > 0, model.equals("3") ? "合格稿件数已满" : "中标名额已满");
            w.put("work_status", WON);
            if (prize > 0) {
                w.put("prize", prize);
            }
            if (!bidding(t)) {
                BigDecimal pay = model.equals("1") ? amount(t, "trust_cash") : model.equals("3") ? pieceCash(t)
                        : number(t.getJSONArray("prizes").getString(prize - 1));
                pay = pay.min(amount(t, "trust_cash"));
                User worker = c.store.user(w.getString("uid"));
                worker.balance = worker.balance.add(pay);
                t.put("trust_cash", Store.money(amount(t, "trust_cash").subtract(pay)));
                c.store.addFinance(worker.uid, "任务赏金", pay, null, t.getString("task_id"), t.optString("task_title"), "任务");
            }
        }
        return c.ok("操作成功", "");
    }

    /** A work's comments (ls/le; msg = the number of top comments), newest first, with their replies. */
    static Reply workComments(Call c) throws Exception {
        JSONObject w = work(c, task(c));
        Table comments = c.store.table("work_comment", "comment_id");
        return commentList(c, comments, comments.where("work_id", w.getString("work_id")));
    }

    /** A comment on the work, or with pid a reply to one of its comments. */
    static Reply workCommentAdd(Call c) throws Exception {
        User u = c.user();
        JSONObject w = work(c, task(c));
        JSONObject m = addComment(c, c.store.table("work_comment", "comment_id"), "work_id", w, "点评", new JSONObject()
                .put("task_id", w.getString("task_id")).put("work_id", w.getString("work_id")).put("uid", u.uid)
                .put("username", u.username));
        return c.ok(m.getString("pid").equals("0") ? "点评成功" : "回复成功", commentJson(m));
    }

    /** Deletes one's own comment (with its replies) or reply. */
    static Reply workCommentDel(Call c) throws Exception {
        User u = c.user();
        JSONObject t = task(c);
        Table comments = c.store.table("work_comment", "comment_id");
        JSONObject m = comments.get(c.param("comment_id"));
        c.check(m != null && m.getString("task_id").equals(t.getString("task_id")), "点评不存在");
        c.check(m.getString("uid").equals(u.uid), "只能删除自己的点评");
        removeComment(comments, m);
        return c.ok("删除成功", "");
    }
}
