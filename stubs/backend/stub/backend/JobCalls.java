// Part of the back end stand-in (see BackendServer): the calls of the job, company and talent
// screens: do=job views detail (JobDetailActivity), apply, release and edit (ReleseJobActivity),
// daily_recommend_list (RecomDailyResumeActivity); do=enterprise views detail (CompanyDataActivity,
// CompanyDetailActivity), add_modify_info, job (PositionsActivity with type=personal,
// TalentdetailActivity and ResumeDetailActivity without: the company's own jobs either way),
// del_job, recruit_talent (RecruitmentActivity: the talents the company invited) and apply_talent
// (CandidateActivity: the people who applied to its jobs). Writes the tables job (position_id),
// company (e_id) and job_apply (apply_id), and User.enterpriseId; reads resume and education
// (ResumeCalls') and job_invite (written by job view=invite, ResumeCalls). The stored codes are the
// positions the screens send: job nature, sex and eduction 0-based, wages 1-based (HomeCalls.WAGES);
// company nature and scale 1-based, welfare a comma list of 1-based positions, industry a job
// industry ind_id.
package stub.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class JobCalls {

    /** The app's option lists the stored codes index (strings_jobs.xml). */
    static final String[] NATURES = {"全职", "兼职", "实习"};
    static final String[] SEXES = {"不限", "男", "女"};
    static final String[] COMPANY_NATURES = {"民营企业", "国有企业", "外资企业", "合资企业", "事业单位", "其他"};
    static final String[] SCALES = {"20人以下", "20-99人", "100-499人", "500-999人", "1000人以上"};
    /** Work experience of a resume (work_experience, 0-based: R.array.work_time_arr). */
    static final String[] WORK_TIMES = {"无工作经验", "1年以下", "1-3年", "3-5年", "5-10年", "10年以上"};
    static final String[] WELFARE = {"五险一金", "带薪年假", "周末双休", "年终奖金", "包吃包住", "交通补贴", "餐费补贴", "定期体检"};

    static void install(BackendServer s) {
        s.on("job", "detail", JobCalls::detail);
        s.on("job", "apply", JobCalls::apply);
        s.on("job", "release", JobCalls::release);
        s.on("job", "edit", JobCalls::release);
        s.on("job", "daily_recommend_list", JobCalls::recommendTalents);
        s.on("enterprise", "detail", JobCalls::company);
        s.on("enterprise", "add_modify_info", JobCalls::saveCompany);
        s.on("enterprise", "job", JobCalls::companyJobs);
        s.on("enterprise", "del_job", JobCalls::deleteJob);
        s.on("enterprise", "recruit_talent", c -> talents(c, c.store.table("job_invite", "invite_id"), "invite_time"));
        s.on("enterprise", "apply_talent", c -> talents(c, c.store.table("job_apply", "apply_id"), "apply_time"));
    }

    static Table jobs(Store s) {
        return s.table("job", "position_id");
    }

    static Table companies(Store s) {
        return s.table("company", "e_id");
    }

    // ---- jobs

    /**
     * A job as JobDetailParser reads it, every key present. is_disable "1" lets the seeker apply
     * (while the job is open); status 1 (for the job's poster) shows its daily recommendations.
     */
    static Reply detail(Call c) throws JSONException {
        JSONObject job = jobs(c.store).get(c.param("pos_id"));
        c.check(job != null, "职位不存在或已删除");
        User viewer = c.userOrNull();
        JSONObject row = HomeCalls.jobRow(c.store, job);
        JSONObject company = companies(c.store).get(job.optString("e_id"));
        String[] area = (job.optString("area") + ",,").split(",", -1);
        JSONObject d = new JSONObject();
        for (String k : new String[]{"position_id", "p_name", "e_name", "release_time", "eduction_name",
                "work_place", "wages_name", "is_overdue"}) {
            d.put(k, row.getString(k));
        }
        d.put("e_id", job.optString("e_id"));
        d.put("release_day", job.optInt("release_day"));
        d.put("num", job.optString("number"));
        d.put("sex_name", HomeCalls.name(SEXES, job.optInt("sex")));
        d.put("p_nature_name", HomeCalls.name(NATURES, job.optInt("nature")));
        d.put("work_province", area[0]);
        d.put("work_city", area[1]);
        d.put("work_area", area[2]);
        d.put("p_duty", job.optString("duty"));
        for (String k : new String[]{"contact", "phone", "address", "email", "zipcode"}) {
            d.put("e_" + k, company == null ? "" : company.optString(k));
        }
        d.put("uid", job.optString("uid"));
        d.put("is_disable", "1".equals(row.getString("is_overdue")) ? "0" : "1");
        d.put("wages", job.optInt("wages"));
        d.put("p_nature", job.optInt("nature"));
        d.put("sex", job.optInt("sex"));
        d.put("eduction", job.optInt("eduction"));
        d.put("status", viewer != null && viewer.uid.equals(job.optString("uid")) ? 1 : 0);
        return c.ok("", d);
    }

    /** A seeker with a resume applies once to an open job of another company. */
    static Reply apply(Call c) throws JSONException {
        User u = c.user();
        JSONObject job = jobs(c.store).get(c.param("pos_id"));
        c.check(job != null, "职位不存在或已删除");
        c.check(!u.uid.equals(job.optString("uid")), "不能申请自己发布的职位");
        c.check(!"1".equals(HomeCalls.jobRow(c.store, job).getString("is_overdue")), "该职位已过期");
        c.check(c.store.table("resume", "r_id").last("uid", u.uid) != null, "请先填写您的简历");
        Table applies = c.store.table("job_apply", "apply_id");
        for (JSONObject a : applies.where("uid", u.uid)) {
            c.check(!a.optString("position_id").equals(job.getString("position_id")), "您已申请过该职位");
        }
        applies.add(new JSONObject().put("uid", u.uid).put("position_id", job.getString("position_id"))
                .put("apply_time", String.valueOf(c.store.now())));
        return c.ok("申请成功", "");
    }

    /** view=release adds a job of the user's company; view=edit changes one of its jobs (position_id). */
    static Reply release(Call c) throws JSONException {
        User u = c.user();
        JSONObject company = companies(c.store).get(u.enterpriseId);
        c.check(company != null, "请先完善公司资料");
        boolean edit = c.param("view").equals("edit");
        JSONObject job = edit ? jobs(c.store).get(c.param("position_id")) : new JSONObject();
        c.check(job != null && (!edit || u.uid.equals(job.optString("uid"))), "职位不存在或已删除");
        String name = c.need("name", "请输入职位名称");
        String[] area = c.param("area").split(",");
        c.check(area.length >= 2 && !area[0].isEmpty() && !area[1].isEmpty(), "请选择工作地点");
        copy(new JSONObject().put("uid", u.uid).put("e_id", company.getString("e_id")).put("name", name)
                .put("nature", code(c, "nature", 0, NATURES.length - 1))
                .put("sex", code(c, "sex", 0, SEXES.length - 1))
                .put("eduction", code(c, "eduction", 0, HomeCalls.EDUCATION.length - 1))
                .put("wages", code(c, "wages", 1, HomeCalls.WAGES.length))
                .put("number", code(c, "number", 1, Integer.MAX_VALUE))
                .put("release_day", code(c, "release_day", 1, 3650))
                .put("duty", c.need("duty", "请输入职位职责")).put("area", c.param("area")), job);
        if (edit) {
            return c.ok("修改成功", "");
        }
        job.put("pub_time", String.valueOf(c.store.now()));
        jobs(c.store).add(job);
        return c.ok("发布成功", new JSONObject().put("pos_id", job.getString("position_id")));
    }

    /** Puts every field of from into the record (once all of them passed their checks). */
    private static void copy(JSONObject from, JSONObject into) throws JSONException {
        for (Iterator<String> k = from.keys(); k.hasNext(); ) {
            String key = k.next();
            into.put(key, from.get(key));
        }
    }

    /** The whole number param within [min, max], as text; fails otherwise. */
    private static String code(Call c, String param, int min, int max) {
        int v;
        try {
            v = Integer.parseInt(c.param(param).trim());
        } catch (NumberFormatException e) {
            v = min - 1;
        }
        c.check(v >= min && v <= max, "参数错误：" + param);
        return String.valueOf(v);
    }

    /**
     * The open resumes (not the poster's) whose intended work nature is the job's and whose intended
     * industry is the company's, as json/Worker reads them.
     */
    static Reply recommendTalents(Call c) throws JSONException {
        User u = c.user();
        JSONObject job = jobs(c.store).get(c.param("pos_id"));
        c.check(job != null && u.uid.equals(job.optString("uid")), "职位不存在或已删除");
        JSONObject company = companies(c.store).get(job.optString("e_id"));
        JSONArray out = new JSONArray();
        for (JSONObject r : c.store.table("resume", "r_id").all()) {
            JSONObject row = HomeCalls.resumeRow(c.store, r);
            if (row == null || "0".equals(r.optString("resume_status")) || u.uid.equals(r.optString("uid"))
                    || r.optInt("p_nature", -1) != job.optInt("nature")
                    || company == null || !company.optString("industry").equals(r.optString("industry"))) {
                continue;
            }
            JSONObject edu = HomeCalls.bestEducation(c.store, r.optString("uid"));
            JSONObject w = new JSONObject();
            w.put("uid", row.getString("uid"));
            w.put("r_name", r.optString("r_name"));
            String birth = r.optString("birthday");
            int age = birth.matches("\\d{4}-.*") ? Integer.parseInt(HomeCalls.date(c.store.now()).substring(0, 4))
                    - Integer.parseInt(birth.substring(0, 4)) : -1;
            w.put("age_experience", (age < 0 ? "" : age + "岁 ") + experience(r));
            w.put("industry", r.optString("industry"));
            w.put("industry_txt", row.getString("industry_name"));
            w.put("max_education", row.getString("eduction_name"));
            w.put("wages", r.optString("wages"));
            w.put("wage_txt", row.getString("wages_name"));
            w.put("professional", edu == null ? "" : edu.optString("professional"));
            w.put("pic", row.getString("user_pic"));
            w.put("school", row.getString("school"));
            out.put(w);
        }
        return c.ok("", out);
    }

    // ---- companies

    /** The company of e_id, or (no e_id) the user's own; a user without one gets status 0. */
    static Reply company(Call c) throws JSONException {
        String id = c.param("e_id").isEmpty() ? c.user().enterpriseId : c.param("e_id");
        JSONObject co = companies(c.store).get(id);
        c.check(co != null, c.param("e_id").isEmpty() ? "您还没有填写公司资料" : "公司不存在");
        JSONObject d = new JSONObject();
        d.put("e_id", co.getString("e_id"));
        d.put("e_name", co.optString("name"));
        d.put("e_industry", co.optString("industry"));
        d.put("industry_name", HomeCalls.name(HomeCalls.JOB_INDUSTRIES, co.optInt("industry") - 1));
        d.put("e_nature", co.optString("nature"));
        d.put("nature_name", HomeCalls.name(COMPANY_NATURES, co.optInt("nature") - 1));
        d.put("e_scale", co.optString("scale"));
        d.put("scale_name", HomeCalls.name(SCALES, co.optInt("scale") - 1));
        d.put("e_welfare", co.optString("welfare"));
        List<String> welfare = new ArrayList<String>();
        for (String w : co.optString("welfare").split(",")) {
            if (!w.isEmpty()) {
                welfare.add(HomeCalls.name(WELFARE, Integer.parseInt(w) - 1));
            }
        }
        d.put("welfare_name", String.join(",", welfare));
        for (String k : new String[]{"contact", "phone", "email", "address", "zipcode", "intro"}) {
            d.put("e_" + k, co.optString(k));
        }
        return c.ok("", d);
    }

    /** Creates the user's company (and sets their enterprise id) or changes it. */
    static Reply saveCompany(Call c) throws JSONException {
        User u = c.user();
        String welfare = "([1-" + WELFARE.length + "](,[1-" + WELFARE.length + "])*)?";
        c.check(c.param("welfare").trim().matches(welfare), "参数错误：welfare");
        JSONObject co = companies(c.store).get(u.enterpriseId);
        if (co == null) {
            co = new JSONObject().put("uid", u.uid).put("add_time", String.valueOf(c.store.now()));
        }
        copy(new JSONObject().put("name", c.need("name", "请输入公司名称"))
                .put("industry", code(c, "industry", 1, HomeCalls.JOB_INDUSTRIES.length))
                .put("nature", code(c, "nature", 1, COMPANY_NATURES.length))
                .put("scale", code(c, "scale", 1, SCALES.length))
                .put("contact", c.need("contact", "请输入联系人"))
                .put("phone", c.need("phone", "请输入联系电话"))
                .put("email", c.need("email", "请输入正确的邮箱"))
                .put("address", c.need("address", "请输入公司地址"))
                .put("zipcode", c.need("zipcode", "请输入6位邮政编码"))
                .put("intro", c.need("intro", "公司介绍不能少于5个字"))
                .put("welfare", c.param("welfare").trim()), co);
        if (!co.has("e_id")) {
            companies(c.store).add(co);
            u.enterpriseId = co.getString("e_id");
        }
        return c.ok("保存成功", new JSONObject().put("e_id", co.getString("e_id")));
    }

    /** The jobs of the user's company, newest first, as the job lists read them. */
    static Reply companyJobs(Call c) throws JSONException {
        User u = c.user();
        JSONArray out = new JSONArray();
        List<JSONObject> own = jobs(c.store).where("e_id", u.enterpriseId);
        Collections.reverse(own);
        for (JSONObject job : own) {
            out.put(HomeCalls.jobRow(c.store, job));
        }
        return c.ok("", out);
    }

    /** Deletes one of the user's jobs (its applications and invitations then show it as deleted). */
    static Reply deleteJob(Call c) {
        User u = c.user();
        JSONObject job = jobs(c.store).get(c.param("id"));
        c.check(job != null && u.uid.equals(job.optString("uid")), "职位不存在或已删除");
        jobs(c.store).remove(c.param("id"));
        return c.ok("删除成功", "");
    }

    /**
     * The talents of the records (applications or invitations: uid the talent) to the user's jobs,
     * newest first, as model.WorkExperience reads them: the talent in both uid and to_uid, job_name
     * the job, time the record's time (epoch s) and update_time its date.
     */
    static Reply talents(Call c, Table records, String timeField) throws JSONException {
        User u = c.user();
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject rec : records.all()) {
            JSONObject job = jobs(c.store).get(rec.optString("position_id"));
            if (job == null || !u.uid.equals(job.optString("uid"))) {
                continue;
            }
            String talent = rec.optString("uid");
            JSONObject resume = c.store.table("resume", "r_id").last("uid", talent);
            JSONObject edu = HomeCalls.bestEducation(c.store, talent);
            JSONObject r = new JSONObject();
            r.put("uid", talent);
            r.put("to_uid", talent);
            r.put("r_name", resume == null ? "" : resume.optString("r_name"));
            r.put("school", edu == null ? "" : edu.optString("school"));
            r.put("job_name", job.optString("name"));
            r.put("time", rec.optLong(timeField));
            r.put("update_time", HomeCalls.date(rec.optLong(timeField)));
            r.put("industry", resume == null ? "" : HomeCalls.name(HomeCalls.JOB_INDUSTRIES, resume.optInt("industry") - 1));
            r.put("experience", experience(resume));
            found.add(r);
        }
        Collections.reverse(found);
        JSONArray out = HomeCalls.page(found, c.param("ls"), c.param("le"));
        return c.ok("", out);
    }

    /** The work experience the talent's resume gives (personal details' work_experience), or "". */
    private static String experience(JSONObject resume) {
        return resume == null ? "" : HomeCalls.name(WORK_TIMES, resume.optInt("work_experience", -1));
    }
}
