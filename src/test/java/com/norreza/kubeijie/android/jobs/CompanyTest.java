/*
 * Tests the company side of jobs: posting a job from My jobs and editing it, opening and deleting
 * listed jobs, creating and then editing the company profile, the talents recruited for a job, and
 * daily recommended candidates. Choices are made in popups, read through popup, and by list item
 * clicks. Each test then checks the toast, the row held in the back-end store and what the next
 * screen shows. The inherited boss, job and resume helpers seed the users and rows that these
 * screens read.
 */
package com.norreza.kubeijie.android.jobs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.norreza.kubeijie.android.CompanyDataActivity;
import com.norreza.kubeijie.android.JobDetailActivity;
import com.norreza.kubeijie.android.PositionsActivity;
import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.RecomDailyResumeActivity;
import com.norreza.kubeijie.android.RecruitmentActivity;
import com.norreza.kubeijie.android.ReleseJobActivity;
import com.norreza.kubeijie.android.util.ScreenUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Year;

import stub.backend.User;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A company's jobs: post and edit jobs, manage them, the company profile, its talents. */
public class CompanyTest extends JobTestBase {

    /** The popup the last tap opened. */
    private static View popup(Activity a) {
        // Reads the popup from the application's shadow, so it is the most recent popup of any
        // activity. Call it right after the tap that opens one.
        return shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void postsAJobFromMyJobsThenEditsIt() throws Exception {
        User boss = boss();
        PositionsActivity positions = (PositionsActivity) menu(openHome(), 20);
        click(positions, R.id.add_btn);
        ReleseJobActivity post = (ReleseJobActivity) next(positions);
        type(post, R.id.job_name, "安卓工程师");
        type(post, R.id.job_renshu, "3");
        type(post, R.id.job_tianshu, "30");
        type(post, R.id.job_zhize, "负责安卓客户端开发");
        click(post, R.id.lin_job_gongzi);
        // Choosing 10000元以上 is stored as wages 7, as the assert below shows.
        tap(popup(post), "10000元以上");
        click(post, R.id.lin_job_address);
        // The address picker popup must span the full screen width.
        assertEquals(ScreenUtil.getScreenWidth(post), shadowOf(post.getApplication()).getLatestPopupWindow().getWidth());
        ViewGroup picker = (ViewGroup) popup(post);
        int[] rows = {2, 1, 0}; // 广东省, 深圳市, 南山区 in assets/area.csv
        // The picker's second child holds three lists: province, city and district. Each level
        // gets its row clicked in order, and then child 2 of the first child confirms.
        for (int level = 0; level < 3; level++) {
            ((ListView) ((ViewGroup) picker.getChildAt(1)).getChildAt(level)).performItemClick(null, rows[level], 0);
        }
        ((ViewGroup) picker.getChildAt(0)).getChildAt(2).performClick();
        click(post, R.id.relese_btn);
        assertEquals("发布成功", toast());
        JSONObject job = server.store().table("job", "position_id").last("uid", boss.uid);
        // Nature and eduction were never chosen in this form and are stored as 0 and 5.
        assertEquals("7|广东省,深圳市,南山区|0|5", job.getString("wages") + "|" + job.getString("area") + "|"
                + job.getString("nature") + "|" + job.getString("eduction"));
        // After posting, the detail screen opens for the owner, so its button reads 修改职位.
        JobDetailActivity detail = (JobDetailActivity) next(post);
        assertEquals("修改职位", text(detail, R.id.fastjob_btn));
        click(detail, R.id.fastjob_btn);
        ReleseJobActivity edit = (ReleseJobActivity) next(detail);
        // The edit form is filled from the stored job, so wages 7 shows again as 10000元以上.
        assertEquals("10000元以上", text(edit, R.id.job_gongzi));
        type(edit, R.id.job_name, "高级安卓工程师");
        click(edit, R.id.relese_btn);
        assertEquals("修改成功", toast());
        // The same job object from the store shows the edit, so no fresh read is needed.
        assertEquals("高级安卓工程师|7|广东省,深圳市,南山区",
                job.getString("name") + "|" + job.getString("wages") + "|" + job.getString("area"));
        // Delivers a result to PositionsActivity for the post screen's intent. The list is
        // expected to reload and show the new name even though the result is cancel with no data.
        shadowOf(positions).receiveResult(post.getIntent(), Activity.RESULT_CANCELED, null);
        settle();
        assertTrue(rows(positions.findViewById(R.id.position_list)).contains("高级安卓工程师"));
    }

    @Test
    public void myJobsListOpensAndDeletesJobs() throws Exception {
        User boss = boss();
        job(boss, "安卓工程师");
        String director = job(boss, "技术总监").getString("position_id");
        PositionsActivity positions = (PositionsActivity) menu(openHome(), 20);
        ListView list = (ListView) positions.findViewById(R.id.position_list);
        tapItem(list, "技术总监");
        assertEquals(director, nextStarted(positions).getStringExtra("pos_id"));
        // Header count plus 1 is the second data row. It holds 安卓工程师 because the later 技术总监 is
        // listed first, which is why that job is the one deleted.
        list.getOnItemLongClickListener().onItemLongClick(list, null, list.getHeaderViewsCount() + 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        settle();
        assertEquals("删除成功", toast());
        String shown = rows(list);
        assertTrue(shown, shown.contains("技术总监") && !shown.contains("安卓工程师"));
        // The store keeps only one job after the delete.
        assertEquals(1, server.store().table("job", "position_id").all().size());
    }

    @Test
    public void createsMyCompanyProfileThenEditsIt() throws Exception {
        User u = loggedInUser("13800000009", "secret1");
        CompanyDataActivity form = (CompanyDataActivity) menu(openHome(), 19);
        // With no profile stored yet, opening the form shows a toast saying none has been filled
        // in.
        assertEquals("您还没有填写公司资料", toast());
        click(form, R.id.save);
        assertEquals(form.getString(R.string.c_name_err), toast());
        type(form, R.id.company_name_edit, "星辰科技");
        click(form, R.id.linear_company_hangye);
        ((ListView) popup(form).findViewById(R.id.list_1)).performItemClick(null, 1, 0); // 金融/银行
        click(form, R.id.linear_company_xingzhi);
        ((ListView) popup(form).findViewById(R.id.list)).performItemClick(null, 2, 0); // 外资企业
        click(form, R.id.linear_company_walinfo);
        ListView welfare = (ListView) popup(form).findViewById(R.id.list);
        // Builds the rows for welfare items 0 and 2 from the adapter and clicks each one's button.
        // They are stored as welfare "1,3".
        for (int i : new int[]{0, 2}) {
            welfare.getAdapter().getView(i, null, welfare).findViewById(R.id.btn_item).performClick();
        }
        popup(form).findViewById(R.id.confirmbtn).performClick();
        type(form, R.id.content_edit, "李经理");
        type(form, R.id.phone_edit, "0755-12345678");
        type(form, R.id.email_edit, "hr@xingchen.com");
        type(form, R.id.address_edit, "深圳市南山区科技园");
        type(form, R.id.zip_code_edit, "518000");
        type(form, R.id.jieshao_edit, "专注移动互联网开发");
        click(form, R.id.save);
        assertEquals("保存成功", toast());
        assertTrue(form.isFinishing());
        // Saving puts the new e_id into the app preferences, matching enterpriseId on the User.
        assertEquals(u.enterpriseId, prefs().getEnterpriseId());
        JSONObject co = server.store().table("company", "e_id").get(u.enterpriseId);
        // Stored codes are list positions plus one: industry row 1 becomes 2, nature row 2 becomes
        // 3, and welfare rows 0 and 2 become "1,3". Scale is stored as 1 without being chosen.
        assertEquals("2|3|1|1,3", co.getString("industry") + "|" + co.getString("nature") + "|"
                + co.getString("scale") + "|" + co.getString("welfare"));
        CompanyDataActivity again = open(CompanyDataActivity.class);
        assertEquals("金融/银行|外资企业|五险一金,周末双休|0755-12345678", text(again, R.id.t_company_hangye) + "|"
                + text(again, R.id.t_company_xingzhi) + "|" + text(again, R.id.t_company_welinfo) + "|"
                + text(again, R.id.phone_edit));
        type(again, R.id.phone_edit, "0755-87654321");
        click(again, R.id.save);
        assertEquals("保存成功", toast());
        // The edit updates the existing company row: the phone changes, nature keeps 3, and the
        // table still has one row.
        assertEquals("0755-87654321|3|1", co.getString("phone") + "|" + co.getString("nature") + "|"
                + server.store().table("company", "e_id").all().size());
    }

    @Test
    public void recruitedTalentsOpenTheTalent() throws Exception {
        User boss = boss();
        String posId = job(boss, "安卓工程师").getString("position_id");
        User talent = user("13800000001");
        // work_experience "2" is what shows as 工作经验：1-3年 in the list.
        resume(talent, "张三").put("work_experience", "2");
        // A job_invite row from the boss to the talent for this job is what puts the talent in the
        // recruited list.
        server.store().table("job_invite", "invite_id").add(new JSONObject().put("uid", talent.uid)
                .put("position_id", posId).put("from_uid", boss.uid).put("invite_time", server.store().now()));
        RecruitmentActivity recruited = (RecruitmentActivity) menu(openHome(), 21);
        ListView list = (ListView) recruited.findViewById(R.id.zp_listview);
        String shown = rows(list);
        assertTrue(shown, shown.contains("张三") && shown.contains("安卓工程师") && shown.contains("工作经验：1-3年"));
        tapItem(list, "张三");
        assertEquals(talent.uid, nextStarted(recruited).getStringExtra("uid"));
    }

    @Test
    public void myJobsDetailRecommendsMatchingCandidates() throws Exception {
        User boss = boss();
        String posId = job(boss, "安卓工程师").getString("position_id");
        User talent = user("13800000001");
        resume(talent, "张三").put("birthday", "2000-05-01").put("work_experience", "2");
        // The second resume has industry 2 instead of the job's, so it should not be recommended.
        resume(user("13800000003"), "李四").put("industry", "2");
        JobDetailActivity detail = open(JobDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), JobDetailActivity.class).putExtra("pos_id", posId).putExtra("from", 1));
        click(detail, R.id.tv_right_text_btn);
        RecomDailyResumeActivity daily = (RecomDailyResumeActivity) next(detail);
        ListView list = (ListView) daily.findViewById(R.id.work_listV);
        String shown = rows(list);
        // The age shown is the current year minus birth year 2000, so the expected text is
        // computed from the clock. Wages and experience follow the resume's codes.
        assertTrue(shown, shown.contains("张三\n8000-10000元\n" + (Year.now().getValue() - 2000) + "岁 1-3年") && !shown.contains("李四"));
        tapItem(list, "张三");
        assertEquals(talent.uid, nextStarted(daily).getStringExtra("uid"));
    }
}
