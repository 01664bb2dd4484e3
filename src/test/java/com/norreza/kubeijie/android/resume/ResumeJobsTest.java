/*
 * Walks the employer and job-seeker screens end to end against the stub backend's store. Each test
 * first seeds rows, either through candidate() and job() or by adding JSON rows to a table
 * directly. It then logs in and moves through the screens with the base class's click, next,
 * tapItem and swipeDelete helpers. Finally it checks the text the views show and the rows the
 * store holds afterwards, so each assertion covers both the display and the backend effect of an
 * action.
 */
package com.norreza.kubeijie.android.resume;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.norreza.kubeijie.android.JobChooseActivity;
import com.norreza.kubeijie.android.JobDetailActivity;
import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.RecomDailyJobActivity;
import com.norreza.kubeijie.android.ResumeDetailActivity;

import org.json.JSONObject;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import stub.backend.User;

import static org.junit.Assert.*;

/** A candidate's resume seen by an employer, the invitations and the seeker's job records. */
public class ResumeJobsTest extends ResumeTestBase {

    @Test
    public void candidatesResumeIsPreviewedFromTheTalentsPage() throws Exception {
        // The candidate is a second user with a full set of resume rows; the user logged in next
        // is the one who views the candidate's resume.
        candidate();
        loggedInUser(PHONE, "secret1");
        Activity talent = talent("深圳大学");
        // The five header fields are joined with slashes so one assertion checks them all. The
        // industry text holds a slash of its own, so the expected string has six parts from five
        // fields.
        assertEquals("王五/女/本科/兼职/教育/培训", text(talent, R.id.talent_name) + "/" + text(talent, R.id.talent_sex)
                + "/" + text(talent, R.id.talent_degrees) + "/" + text(talent, R.id.talent_nature) + "/"
                + text(talent, R.id.talent_industry));
        click(talent, R.id.btn_look);
        ResumeDetailActivity a = (ResumeDetailActivity) next(talent);
        // The order of these ids fixes the order of the values in the expected string below, so
        // adding or moving an id means changing that string as well.
        int[] shown = {R.id.name, R.id.sex, R.id.xingzhi, R.id.work_address, R.id.hope_money, R.id.work_zhuangtai,
                R.id.schoolname, R.id.education, R.id.jiuxuexingshi, R.id.company_name, R.id.company_hangye,
                R.id.job_money, R.id.evaluation};
        StringBuilder texts = new StringBuilder();
        for (int id : shown) {
            // A slash follows every value, including the last, which is why the expected string
            // ends with one.
            texts.append(text(a, id)).append('/');
        }
        assertEquals("王五/女/兼职/广东省-深圳市/6000-8000元/应届毕业生/深圳大学/本科/全日制/星辰教育/教育/培训/"
                + "2000-3000元/认真负责/", texts.toString());
        // Certificates and trainings appear as list rows, so only containment of the row text is
        // checked, not the whole list.
        assertTrue(rows(a.findViewById(R.id.cer_listview)).contains("教师资格证"));
        assertTrue(rows(a.findViewById(R.id.train_listview)).contains("教师培训"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_invita).getVisibility());
    }

    @Test
    public void candidateIsInvitedToAnInterview() throws Exception {
        // The candidate is kept so its uid can select the invite row written by the invitation.
        User candidate = candidate();
        User boss = loggedInUser(PHONE, "secret1");
        JSONObject job = job(boss);
        // The employer's enterprise id goes into the preferences before the talent page opens, so
        // it is in place when the invitation is sent.
        prefs().setEnterpriseId(boss.enterpriseId);
        Activity talent = talent("深圳大学");
        click(talent, R.id.btn_inivate);
        JobChooseActivity a = (JobChooseActivity) next(talent);
        assertEquals("王五/女/本科", text(a, R.id.name) + "/" + text(a, R.id.sex) + "/" + text(a, R.id.degrees));
        // Confirming before a job is chosen must stop at the jobchoose_err toast and write no
        // invite row.
        click(a, R.id.btn_ok);
        assertEquals(a.getString(R.string.jobchoose_err), toast());
        click(a, R.id.btn_choose_job);
        choose("安卓工程师");
        click(a, R.id.btn_ok);
        assertEquals("邀请成功", toast());
        // A successful invitation closes the job-choosing screen.
        assertTrue(a.isFinishing());
        // last takes the newest invite row for the candidate's uid; its position and sender must
        // match the job chosen and the logged-in employer.
        JSONObject invite = server.store().table("job_invite", "invite_id").last("uid", candidate.uid);
        assertEquals(job.getString("position_id") + "/" + boss.uid,
                invite.getString("position_id") + "/" + invite.getString("from_uid"));
    }

    @Test
    public void applicationsAreListedOpenedAndDeleted() throws Exception {
        // The job belongs to another user, so the logged-in seeker's record points at someone
        // else's posting.
        JSONObject job = job(user("13800000009"));
        User me = loggedInUser(PHONE, "secret1");
        // The application row is written straight into the store, with apply_time set as a string
        // from the store's own clock.
        server.store().table("job_apply", "apply_id").add(new JSONObject().put("uid", me.uid)
                .put("position_id", job.getString("position_id")).put("apply_time", String.valueOf(server.store().now())));
        Activity records = menu(openHome(), 17);
        ListView rows = (ListView) records.findViewById(R.id.work_listV);
        // The expected date is today's in yyyy-MM-dd form, because apply_time came from the
        // store's now().
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The list's text is passed as the failure message, so a mismatch shows what the rows
        // held.
        assertTrue(rows(rows), rows(rows).contains("安卓工程师\n6000-8000元\n星辰科技\n工作地点：深圳市\n应聘时间：" + today));
        // The header's right button leads to the daily recommended jobs, where tapping the job
        // opens its detail.
        click(records, R.id.tv_right_text_btn);
        RecomDailyJobActivity daily = (RecomDailyJobActivity) next(records);
        tapItem((ListView) daily.findViewById(R.id.work_listV), "安卓工程师");
        assertEquals("安卓工程师", text(next(daily), R.id.job_name));
        // Back on the records list, the same row opens the job detail with the company of the
        // application.
        tapItem(rows, "安卓工程师");
        JobDetailActivity detail = (JobDetailActivity) next(records);
        assertEquals("星辰科技", text(detail, R.id.company_name));
        swipeDelete(rows, "安卓工程师");
        assertEquals("删除成功", toast());
        // After the swipe delete, no application row may remain for this user.
        assertTrue(server.store().table("job_apply", "apply_id").where("uid", me.uid).isEmpty());
    }

    @Test
    public void invitationsAreListedOpenedAndDeleted() throws Exception {
        User boss = user("13800000009");
        JSONObject job = job(boss);
        User me = loggedInUser(PHONE, "secret1");
        // Unlike apply_time above, invite_time is stored as the clock's value itself and not as a
        // string.
        server.store().table("job_invite", "invite_id").add(new JSONObject().put("uid", me.uid).put("from_uid", boss.uid)
                .put("position_id", job.getString("position_id")).put("invite_time", server.store().now()));
        Activity invitations = menu(openHome(), 18);
        ListView rows = (ListView) invitations.findViewById(R.id.work_listV);
        // Only the label of the invite time is checked here, not its formatted value.
        assertTrue(rows(rows), rows(rows).contains("安卓工程师\n6000-8000元\n星辰科技\n工作地点：深圳市\n邀请时间："));
        tapItem(rows, "安卓工程师");
        assertEquals("安卓工程师", text(next(invitations), R.id.job_name));
        swipeDelete(rows, "安卓工程师");
        assertEquals("删除成功", toast());
        // Read after the delete, this must be empty for the test to pass.
        List<JSONObject> left = server.store().table("job_invite", "invite_id").where("uid", me.uid);
        assertTrue(left.isEmpty());
    }
}
