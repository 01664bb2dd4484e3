package com.norreza.kubeijie.android.jobs;

import com.norreza.kubeijie.android.CompanyDetailActivity;
import com.norreza.kubeijie.android.HomeActivity;
import com.norreza.kubeijie.android.JobDetailActivity;
import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.fragment.JobListFragment;

import org.junit.Test;

import stub.backend.User;

import static org.junit.Assert.*;

/** A seeker's jobs: browse the jobs tab, a job's details and company, apply, daily recommendations. */
public class JobSeekerTest extends JobTestBase {

    @Test
    public void jobDetailShowsTheJobThenItsCompany() throws Exception {
        User boss = user("13800000002");
        company(boss);
        job(boss, "安卓工程师");
        loggedInUser("13800000001", "secret1");
        HomeActivity home = openHome();
        tap(home.findViewById(R.id.content).findViewById(R.id.indicator), "求职");
        tapItem(list(tab(home, JobListFragment.class)), "安卓工程师");
        JobDetailActivity detail = (JobDetailActivity) next(home);
        assertEquals("安卓工程师|星辰科技|30|3|本科|广东省 深圳市 南山区|全职|6000-8000元|负责安卓客户端开发|李经理|0755-12345678|不限",
                String.join("|", text(detail, R.id.job_name), text(detail, R.id.company_name),
                        text(detail, R.id.relese_tianshu), text(detail, R.id.zhaopin_num), text(detail, R.id.xueli_name),
                        text(detail, R.id.job_address), text(detail, R.id.zhiwei_xingzhi), text(detail, R.id.job_money),
                        text(detail, R.id.zhiwei_describe), text(detail, R.id.lianxiren), text(detail, R.id.phone),
                        text(detail, R.id.sex_name)));
        assertTrue(detail.findViewById(R.id.fastjob_btn).isEnabled());
        click(detail, R.id.company_name_click);
        CompanyDetailActivity company = (CompanyDetailActivity) next(detail);
        assertEquals("星辰科技|互联网/IT|民营企业|20-99人|李经理|hr@xingchen.com",
                String.join("|", text(company, R.id.p_company_name), text(company, R.id.p_company_hangye),
                        text(company, R.id.p_company_xingzhi), text(company, R.id.p_company_guimo),
                        text(company, R.id.p_company_contact), text(company, R.id.p_company_mail)));
        StringBuilder tags = new StringBuilder();
        texts(company.findViewById(R.id.flow_layout), tags);
        assertEquals("五险一金\n周末双休\n", tags.toString());
    }
}
