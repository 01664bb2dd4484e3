// Part of the back end stand-in (see BackendServer): the resume calls. do=resume views get_my_info,
// set_my_info (mod_type 1 personal details and avatar, 2 job intention, 3 status and visibility, 4
// self-evaluation), get_/set_education, get_/set_work, get_/set_train, get_/set_language, del_info
// (del_type enterprise is handed on to CaseCalls), get_preview, apply_list, invite_list,
// del_job_apply, del_job_invite, daily_entrance and daily_list;
// do=job views industry (the job industries: seed data) and invite; do=enterprise views
// certificate_list, certificate_edit and del_certificate (the resume's certificates); do=cert views
// info and upload (the personal certificate pictures). Stored codes are the app's option indexes
// (see the arrays below); the answers add their texts where a screen shows them. Tables written,
// by their id field: resume (r_id), education (edu_id), resume_work (job_id), train (train_id),
// language (lang_id), certificate (c_id), cert (cert_id), job_invite (invite_id); job_apply
// (apply_id) rows are removed here. Read: job (position_id), company (e_id).
package stub.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ResumeCalls {

    /** The app's option lists the stored codes index (strings_jobs/resume.xml). */
    static final String[] SEXES = {"男", "女"};
    static final String[] JOB_STATUS = {"离职，正在找工作", "在职，考虑换工作", "在职，暂不考虑", "应届毕业生"};
    static final String[] SCHOOL_TYPES = {"全日制", "非全日制", "自学考试", "成人教育", "网络教育"};
    static final String[] LANGUAGES = {"英语", "日语", "韩语", "法语", "德语", "俄语", "西班牙语", "其他"};
    static final String[] LEVELS = {"一般", "良好", "熟练", "精通"};
    static final String[] CERT_TYPES = {"学历证书", "职业资格证书", "技能等级证书", "语言证书", "其他证书"};

    /** Job industry groups ind_id:name:children; the children are HomeCalls.JOB_INDUSTRIES' ids. */
    private static final String JOB_INDUSTRY_GROUPS = "100:IT/金融:1,2;200:工业/商贸:4,5,6;300:服务业:3,7,8,9;400:其他行业:10";

    /** The fields each mod_type of set_my_info saves. */
    private static final String[][] MY_INFO = {
            {"r_name", "r_sex", "birthday", "graduation", "account_province", "account_city", "card_id",
                    "work_experience", "phone", "email", "qq", "address"},
            {"p_nature", "industry", "wages", "job_name", "work_province", "work_city"},
            {"resume_status", "job_status"},
            {"evaluation"}};

    /** The resume's parts: del_type, table, id field, the fields the screens send. */
    private static final String[][] PARTS = {
            {"education", "education", "edu_id", "admission_time", "graduation_time", "school", "professional",
                    "degrees", "type", "description"},
            {"work", "resume_work", "job_id", "company_name", "position", "industry", "wages", "description",
                    "start_time", "end_time"},
            {"train", "train", "train_id", "start_time", "end_time", "theme", "agency", "place", "certificate",
                    "description"},
            {"language", "language", "lang_id", "langueage", "skill_level", "spoken_language", "grading"}};

    static void install(BackendServer s) {
        s.on("job", "industry", c -> c.ok("", jobIndustries()));
        s.on("job", "invite", ResumeCalls::invite);
        s.on("resume", "get_my_info", ResumeCalls::myInfo);
        s.on("resume", "set_my_info", ResumeCalls::setMyInfo);
        for (String[] part : PARTS) {
            s.on("resume", "get_" + part[0], c -> listPart(c, part));
            s.on("resume", "set_" + part[0], c -> savePart(c, part));
        }
        s.on("resume", "del_info", ResumeCalls::delInfo);
        s.on("resume", "get_preview", ResumeCalls::preview);
        s.on("resume", "apply_list", c -> jobBriefs(c, "job_apply", "apply_id", "apply_time"));
        s.on("resume", "invite_list", c -> jobBriefs(c, "job_invite", "invite_id", "invite_time"));
        s.on("resume", "del_job_apply", c -> dropJob(c, "job_apply", "apply_id"));
        s.on("resume", "del_job_invite", c -> dropJob(c, "job_invite", "invite_id"));
        s.on("resume", "daily_entrance", c -> c.ok("", new JSONObject().put("status", daily(c).isEmpty() ? "0" : "1")));
        s.on("resume", "daily_list", c -> c.ok("", new JSONArray(daily(c))));
        s.on("enterprise", "certificate_list", c -> c.ok("", certificates(c.store, c.user().uid)));
        s.on("enterprise", "certificate_edit", ResumeCalls::saveCertificate);
        s.on("enterprise", "del_certificate", ResumeCalls::dropCertificate);
        s.on("cert", "info", ResumeCalls::certPictures);
        s.on("cert", "upload", ResumeCalls::uploadCertPictures);
    }

    /** The job industries: [{ind_id, ind_name, child:[{ind_id, ind_name, ind_pid}]}]. */
    public static JSONArray jobIndustries() throws JSONException {
        JSONArray groups = new JSONArray();
        for (String g : JOB_INDUSTRY_GROUPS.split(";")) {
            String[] f = g.split(":");
            JSONArray children = new JSONArray();
            for (String id : f[2].split(",")) {
                children.put(new JSONObject().put("ind_id", id).put("ind_pid", f[0])
                        .put("ind_name", HomeCalls.JOB_INDUSTRIES[Integer.parseInt(id) - 1]));
            }
            groups.put(new JSONObject().put("ind_id", f[0]).put("ind_name", f[1]).put("child", children));
        }
        return groups;
    }

    // ---- the resume itself

    /** The user's resume record, made (open, empty) when create and there is none, else null. */
    static JSONObject resume(Store s, String uid, boolean create) throws JSONException {
        JSONObject r = s.table("resume", "r_id").last("uid", uid);
        if (r == null && create) {
            r = s.table("resume", "r_id").add(new JSONObject().put("uid", uid).put("resume_status", "1"));
        }
        return r;
    }

    /** Stamps the user's resume as changed now (the hub's update time). */
    static void touch(Store s, String uid) throws JSONException {
        resume(s, uid, true).put("update_time",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(s.now() * 1000)));
    }

    /** The uid of r_uid, or the caller's own when none is sent. */
    private static String owner(Call c) {
        String uid = c.param("r_uid");
        if (uid.isEmpty()) {
            return c.user().uid;
        }
        c.check(c.store.user(uid) != null, "简历不存在");
        return uid;
    }

    static Reply myInfo(Call c) throws JSONException {
        return c.ok("", info(c.store, owner(c)));
    }

    /** The resume as model.ResumeInfo reads it: the stored codes with their texts. */
    static JSONObject info(Store s, String uid) throws JSONException {
        JSONObject r = resume(s, uid, false);
        r = r == null ? new JSONObject().put("resume_status", "1") : r;
        JSONObject d = new JSONObject();
        for (String[] fields : MY_INFO) {
            for (String k : fields) {
                d.put(k, r.optString(k));
            }
        }
        d.put("uid", uid);
        d.put("update_time", r.optString("update_time"));
        d.put("pic", r.optString("pic").isEmpty() ? s.user(uid).pic : r.optString("pic"));
        d.put("r_sex_txt", HomeCalls.name(SEXES, r.optInt("r_sex") - 1));
        d.put("p_nature_txt", HomeCalls.name(JobCalls.NATURES, r.optInt("p_nature", -1)));
        d.put("industry_txt", HomeCalls.name(HomeCalls.JOB_INDUSTRIES, r.optInt("industry") - 1));
        d.put("wages_txt", HomeCalls.name(HomeCalls.WAGES, r.optInt("wages") - 1));
        d.put("job_status_txt", HomeCalls.name(JOB_STATUS, r.optInt("job_status") - 1));
        JSONObject edu = HomeCalls.bestEducation(s, uid);
        d.put("degrees_txt", edu == null ? "" : HomeCalls.name(HomeCalls.EDUCATION, edu.optInt("degrees", -1)));
        d.put("graduated_school", edu == null ? "" : edu.optString("school"));
        return d;
    }

    static Reply setMyInfo(Call c) throws JSONException {
        User u = c.user();
        int mod = c.param("mod_type").matches("[1-4]") ? Integer.parseInt(c.param("mod_type")) : 0;
        c.check(mod > 0, "未知的修改类型");
        c.need(new String[]{"r_name", "job_name", "resume_status", "evaluation"}[mod - 1], "请填写完整的简历信息");
        JSONObject r = resume(c.store, u.uid, true);
        for (String k : MY_INFO[mod - 1]) {
            r.put(k, c.param(k));
        }
        String pic = c.upload("pic");
        if (!pic.isEmpty()) {
            r.put("pic", pic);
        }
        touch(c.store, u.uid);
        return c.ok("保存成功", "");
    }

    // ---- education, work, training, languages

    /** A part's record as its list reads it, with the texts of its codes. */
    static JSONObject partRow(String table, JSONObject r) throws JSONException {
        JSONObject row = new JSONObject(r.toString());
        if (table.equals("education")) {
            row.put("degrees_txt", HomeCalls.name(HomeCalls.EDUCATION, r.optInt("degrees", -1)));
        } else if (table.equals("language")) {
            row.put("langueage_txt", HomeCalls.name(LANGUAGES, r.optInt("langueage") - 1));
            row.put("skill_level_txt", HomeCalls.name(LEVELS, r.optInt("skill_level") - 1));
            row.put("spoken_language_txt", HomeCalls.name(LEVELS, r.optInt("spoken_language") - 1));
        }
        return row;
    }

    private static JSONArray rows(Store s, String table, String idField, String uid) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject r : s.table(table, idField).where("uid", uid)) {
            out.put(partRow(table, r));
        }
        return out;
    }

    static Reply listPart(Call c, String[] part) throws JSONException {
        JSONArray rows = rows(c.store, part[1], part[2], c.user().uid);
        return Reply.json(1, rows.length(), rows);
    }

    static Reply savePart(Call c, String[] part) throws JSONException {
        User u = c.user();
        Table t = c.store.table(part[1], part[2]);
        JSONObject r = c.param(part[2]).isEmpty() ? new JSONObject().put("uid", u.uid) : t.get(c.param(part[2]));
        c.check(r != null && u.uid.equals(r.optString("uid")), "记录不存在");
        for (int i = 3; i < part.length; i++) {
            r.put(part[i], c.param(part[i]));
        }
        r.put("update_time", HomeCalls.date(c.store.now()));
        if (!r.has(part[2])) {
            t.add(r);
        }
        touch(c.store, u.uid);
        return c.ok("保存成功", "");
    }

    static Reply delInfo(Call c) throws JSONException {
        User u = c.user();
        for (String[] part : PARTS) {
            if (part[0].equals(c.param("del_type"))) {
                Table t = c.store.table(part[1], part[2]);
                JSONObject r = t.get(c.param("id"));
                c.check(r != null && u.uid.equals(r.optString("uid")), "记录不存在");
                t.remove(c.param("id"));
                touch(c.store, u.uid);
                return c.ok("删除成功", "");
            }
        }
        if (c.param("del_type").equals("enterprise")) {
            return CaseCalls.delEnterprise(c);
        }
        return Reply.json(0, "未知接口 do=resume view=del_info del_type=" + c.param("del_type"), "");
    }

    // ---- the preview

    /**
     * The resume as ResumeDetailActivity shows it: texts under the code keys, the highest
     * education, the latest work, the certificates and the trainings.
     */
    static Reply preview(Call c) throws JSONException {
        String uid = owner(c);
        JSONObject d = info(c.store, uid);
        d.put("r_sex", d.getString("r_sex_txt"));
        d.put("p_nature", d.getString("p_nature_txt"));
        d.put("job_status", d.getString("job_status_txt"));
        d.put("expected_wages", d.getString("wages_txt"));
        d.put("intent_industry", d.getString("industry_txt"));
        JSONObject edu = HomeCalls.bestEducation(c.store, uid);
        edu = edu == null ? new JSONObject() : edu;
        for (String k : new String[]{"admission_time", "graduation_time", "school", "professional"}) {
            d.put(k, edu.optString(k));
        }
        d.put("degrees", HomeCalls.name(HomeCalls.EDUCATION, edu.optInt("degrees", -1)));
        d.put("type", HomeCalls.name(SCHOOL_TYPES, edu.optInt("type") - 1));
        JSONObject work = latestWork(c.store, uid);
        for (String k : new String[]{"start_time", "end_time", "company_name", "department", "position", "description"}) {
            d.put(k, work.optString(k));
        }
        d.put("industry", HomeCalls.name(HomeCalls.JOB_INDUSTRIES, work.optInt("industry") - 1));
        d.put("wages", HomeCalls.name(HomeCalls.WAGES, work.optInt("wages") - 1));
        d.put("certificate_list", certificates(c.store, uid));
        d.put("train_list", rows(c.store, "train", "train_id", uid));
        return c.ok("", d);
    }

    /** The work entry that ended last (empty when there is none). */
    private static JSONObject latestWork(Store s, String uid) {
        JSONObject latest = new JSONObject();
        for (JSONObject w : s.table("resume_work", "job_id").where("uid", uid)) {
            if (w.optString("end_time").compareTo(latest.optString("end_time")) >= 0) {
                latest = w;
            }
        }
        return latest;
    }

    // ---- certificates on the resume

    static JSONArray certificates(Store s, String uid) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject r : s.table("certificate", "c_id").where("uid", uid)) {
            out.put(new JSONObject(r.toString()).put("c_type_txt", HomeCalls.name(CERT_TYPES, r.optInt("c_type") - 1)));
        }
        return out;
    }

    static Reply saveCertificate(Call c) throws JSONException {
        User u = c.user();
        Table t = c.store.table("certificate", "c_id");
        JSONObject r = c.param("c_id").isEmpty() ? new JSONObject().put("uid", u.uid) : t.get(c.param("c_id"));
        c.check(r != null && u.uid.equals(r.optString("uid")), "证书不存在");
        r.put("c_name", c.need("c_name", "请输入证书名称")).put("c_type", c.param("c_type")).put("on_time", c.param("on_time"));
        if (!r.has("c_id")) {
            t.add(r);
        }
        touch(c.store, u.uid);
        return c.ok("保存成功", "");
    }

    static Reply dropCertificate(Call c) throws JSONException {
        User u = c.user();
        JSONObject r = c.store.table("certificate", "c_id").get(c.param("c_id"));
        c.check(r != null && u.uid.equals(r.optString("uid")), "证书不存在");
        c.store.table("certificate", "c_id").remove(c.param("c_id"));
        touch(c.store, u.uid);
        return c.ok("删除成功", "");
    }

    // ---- personal certificate pictures

    static Reply certPictures(Call c) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject r : c.store.table("cert", "cert_id").where("uid", c.user().uid)) {
            out.put(new JSONObject().put("cert_name", r.optString("cert_name")).put("cert_pic", r.optString("cert_pic")));
        }
        return c.ok("", out);
    }

    /** Up to three pictures a user, each cert_pic_i with its name cert_name_i. */
    static Reply uploadCertPictures(Call c) throws JSONException {
        User u = c.user();
        Table t = c.store.table("cert", "cert_id");
        int count = t.where("uid", u.uid).size();
        for (int i = 1; i <= 3; i++) {
            count += c.files.containsKey("cert_pic_" + i) ? 1 : 0;
        }
        c.check(count <= 3, "最多上传三张证书");
        for (int i = 1; i <= 3; i++) {
            String pic = c.upload("cert_pic_" + i);
            if (!pic.isEmpty()) {
                t.add(new JSONObject().put("uid", u.uid).put("cert_name", c.need("cert_name_" + i, "请输入证书名称"))
                        .put("cert_pic", pic));
            }
        }
        return c.ok("上传成功", "");
    }

    // ---- jobs: invitations, applications, daily recommendations

    /** An employer invites the owner of a resume (to_uid) to interview for one of his jobs. */
    static Reply invite(Call c) throws JSONException {
        User u = c.user();
        JSONObject job = c.store.table("job", "position_id").get(c.param("pos_id"));
        c.check(job != null && u.uid.equals(job.optString("uid")), "职位不存在");
        c.check(c.store.user(c.param("to_uid")) != null && !u.uid.equals(c.param("to_uid")), "该人才不存在");
        for (JSONObject i : c.store.table("job_invite", "invite_id").where("uid", c.param("to_uid"))) {
            c.check(!c.param("pos_id").equals(i.optString("position_id")), "已邀请过该人才面试此职位");
        }
        c.store.table("job_invite", "invite_id").add(new JSONObject().put("uid", c.param("to_uid"))
                .put("position_id", c.param("pos_id")).put("from_uid", u.uid).put("invite_time", c.store.now()));
        return c.ok("邀请成功", "");
    }

    /** The caller's applications or invitations, newest first, as JsonModelParser.parseJobBriefs reads them. */
    static Reply jobBriefs(Call c, String table, String idField, String timeField) throws JSONException {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject r : c.store.table(table, idField).where("uid", c.user().uid)) {
            JSONObject job = c.store.table("job", "position_id").get(r.optString("position_id"));
            JSONObject row = job == null ? null : HomeCalls.jobRow(c.store, job);
            rows.add(0, new JSONObject().put("job_id", r.optString("position_id"))
                    .put("e_name", row == null ? "" : row.getString("e_name"))
                    .put("job_name", row == null ? "该职位已删除" : row.getString("p_name"))
                    .put("update_time", HomeCalls.date(r.optLong(timeField)))
                    .put("wages_name", row == null ? "" : row.getString("wages_name"))
                    .put("work_city", job == null ? "" : area(job, 1)));
        }
        return Reply.json(1, rows.size(), HomeCalls.page(rows, c.param("ls"), c.param("le")));
    }

    static Reply dropJob(Call c, String table, String idField) {
        User u = c.user();
        boolean found = false;
        for (JSONObject r : c.store.table(table, idField).where("uid", u.uid)) {
            if (c.param("id").equals(r.optString("position_id"))) {
                c.store.table(table, idField).remove(r.optString(idField));
                found = true;
            }
        }
        c.check(found, "记录不存在");
        return c.ok("删除成功", "");
    }

    /**
     * The daily recommendations: others' open jobs in the city of the caller's job intention (all
     * cities when none is set), newest first, as json/JobListing reads them.
     */
    static List<JSONObject> daily(Call c) throws JSONException {
        User u = c.user();
        JSONObject r = resume(c.store, u.uid, false);
        String city = r == null ? "" : r.optString("work_city");
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject job : c.store.table("job", "position_id").all()) {
            JSONObject row = HomeCalls.jobRow(c.store, job);
            if (u.uid.equals(job.optString("uid")) || "1".equals(row.getString("is_overdue"))
                    || !city.isEmpty() && !city.equals(area(job, 1))) {
                continue;
            }
            out.add(0, new JSONObject().put("position_id", row.getString("position_id"))
                    .put("p_name", row.getString("p_name")).put("e_name", row.getString("e_name"))
                    .put("wages", job.optString("wages")).put("wages_name", row.getString("wages_name"))
                    .put("work_province", area(job, 0)).put("work_city", area(job, 1)).put("work_area", area(job, 2))
                    .put("work_address", row.getString("work_place")).put("release_time", row.getString("release_time")));
        }
        return out;
    }

    /** Part i (0 province, 1 city, 2 district) of a job's area "p,c,d". */
    private static String area(JSONObject job, int i) {
        String[] parts = job.optString("area").split(",");
        return i < parts.length ? parts[i] : "";
    }
}
