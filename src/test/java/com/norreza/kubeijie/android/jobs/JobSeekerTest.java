/*
 * Follows a job seeker through the job screens. Each test stores a boss's company and jobs, then
 * reads the list, detail and company pages, applies, or opens recommendations, and checks shown
 * texts, toasts and started intents. The boss's side is reached by putting a token the store
 * issues for the boss into the prefs, so the candidate list is read as that user with no login
 * screen.
 */
package com.norreza.kubeijie.android.jobs;

import android.content.Intent;
import android.widget.ListView;

import com.norreza.kubeijie.android.CandidateActivity;
import com.norreza.kubeijie.android.CompanyDetailActivity;
import com.norreza.kubeijie.android.HomeActivity;
import com.norreza.kubeijie.android.JobDetailActivity;
import com.norreza.kubeijie.android.LoginActivity;
import com.norreza.kubeijie.android.PersonalJobRecordActivity;
import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.RecomDailyJobActivity;
import com.norreza.kubeijie.android.fragment.JobListFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stub.backend.User;

import static org.junit.Assert.*;

/** A seeker's jobs: browse the jobs tab, a job's details and company, apply, daily recommendations. */
public class JobSeekerTest extends JobTestBase {

    @Test
    public void jobsTabListsJobsAndTheRightMenuFiltersBySalary() throws Exception {
        User boss = user("13800000002");
        company(boss);
        job(boss, "安卓工程师");
        // The stored row is changed after add, so 技术总监 carries wages 7, shown as 10000元以上. 安卓工程师
        // keeps the default 5, 6000-8000元, so the salary filter must keep one and drop the other.
        server.store().table("job", "position_id").get(job(boss, "技术总监").getString("position_id")).put("wages", "7");
        HomeActivity home = openHome();
        ListView jobs = tabList(home, "求职", JobListFragment.class);
        // The company name and the salary sit on neighbouring lines of one row.
        assertTrue(rows(jobs).contains("星辰科技\n10000元以上"));
        filter(home, R.id.fl_right_menu2, "6000-8000元");
        String shown = rows(jobs);
        assertTrue(shown, shown.contains("安卓工程师") && !shown.contains("技术总监"));
    }

    @Test
    public void jobDetailShowsTheJobThenItsCompany() throws Exception {
        User boss = user("13800000002");
        company(boss);
        job(boss, "安卓工程师");
        loggedInUser("13800000001", "secret1");
        HomeActivity home = openHome();
        tapItem(tabList(home, "求职", JobListFragment.class), "安卓工程师");
        JobDetailActivity detail = (JobDetailActivity) next(home);
        // Every value comes from job() and company() codes: eduction 4 is 本科, nature 0 is 全职,
        // wages 5 is 6000-8000元 and sex 0 is 不限. Contact and phone come from the company row.
        assertEquals("安卓工程师|星辰科技|30|3|本科|广东省 深圳市 南山区|全职|6000-8000元|负责安卓客户端开发|李经理|0755-12345678|不限",
                String.join("|", text(detail, R.id.job_name), text(detail, R.id.company_name),
                        text(detail, R.id.relese_tianshu), text(detail, R.id.zhaopin_num), text(detail, R.id.xueli_name),
                        text(detail, R.id.job_address), text(detail, R.id.zhiwei_xingzhi), text(detail, R.id.job_money),
                        text(detail, R.id.zhiwei_describe), text(detail, R.id.lianxiren), text(detail, R.id.phone),
                        text(detail, R.id.sex_name)));
        assertTrue(detail.findViewById(R.id.fastjob_btn).isEnabled());
        click(detail, R.id.company_name_click);
        CompanyDetailActivity company = (CompanyDetailActivity) next(detail);
        // The company row's industry 1, nature 1 and scale 2 show as 互联网/IT, 民营企业 and 20-99人.
        assertEquals("星辰科技|互联网/IT|民营企业|20-99人|李经理|hr@xingchen.com",
                String.join("|", text(company, R.id.p_company_name), text(company, R.id.p_company_hangye),
                        text(company, R.id.p_company_xingzhi), text(company, R.id.p_company_guimo),
                        text(company, R.id.p_company_contact), text(company, R.id.p_company_mail)));
        StringBuilder tags = new StringBuilder();
        texts(company.findViewById(R.id.flow_layout), tags);
        // Welfare "1,3" gives two tags, each text collected with a trailing newline.
        assertEquals("五险一金\n周末双休\n", tags.toString());
    }

    @Test
    public void applyingReachesTheCompanysCandidates() throws Exception {
        User boss = user("13800000002");
        company(boss);
        String posId = job(boss, "安卓工程师").getString("position_id");
        // Opened with no from extra and nobody logged in, so the first apply tap starts the login
        // screen instead of applying.
        JobDetailActivity detail = open(JobDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), JobDetailActivity.class).putExtra("pos_id", posId));
        click(detail, R.id.fastjob_btn);
        assertEquals(LoginActivity.class.getName(), nextStarted(detail).getComponent().getClassName());
        User seeker = loggedInUser("13800000001", "secret1");
        resume(seeker, "张三");
        // The same detail screen is reused after the login and the resume, so applying uses the
        // new session without reopening.
        click(detail, R.id.fastjob_btn);
        assertEquals("申请成功", toast());
        // A second apply for the same job is refused with its own message.
        click(detail, R.id.fastjob_btn);
        assertEquals("您已申请过该职位", toast());
        PersonalJobRecordActivity records = (PersonalJobRecordActivity) menu(openHome(), 17);
        assertTrue(rows(records.findViewById(R.id.work_listV)).contains("安卓工程师"));
        // A token the store issues for the boss makes the next home screen act as the boss.
        prefs().setUserAccessToken(server.store().newToken(boss));
        CandidateActivity candidates = (CandidateActivity) menu(openHome(), 22);
        ListView list = (ListView) candidates.findViewById(R.id.zp_listview);
        String shown = rows(list);
        assertTrue(shown, shown.contains("张三") && shown.contains("安卓工程师"));
        tapItem(list, "张三");
        // The candidate row passes the seeker's uid on to the screen it starts.
        assertEquals(seeker.uid, nextStarted(candidates).getStringExtra("uid"));
    }

    @Test
    public void jobRecordsOpenTodaysRecommendedJobs() throws Exception {
        User boss = user("13800000002");
        company(boss);
        String posId = job(boss, "安卓工程师").getString("position_id");
        resume(loggedInUser("13800000001", "secret1"), "张三");
        PersonalJobRecordActivity records = (PersonalJobRecordActivity) menu(openHome(), 17);
        assertEquals("每日推荐", text(records, R.id.tv_right_text_btn));
        click(records, R.id.tv_right_text_btn);
        RecomDailyJobActivity daily = (RecomDailyJobActivity) next(records);
        ListView list = (ListView) daily.findViewById(R.id.work_listV);
        assertTrue(rows(list).contains("公司：星辰科技"));
        tapItem(list, "安卓工程师");
        // Tapping a recommended job starts a screen carrying the job's pos_id, as the detail
        // screen expects.
        assertEquals(posId, nextStarted(daily).getStringExtra("pos_id"));
    }
}
