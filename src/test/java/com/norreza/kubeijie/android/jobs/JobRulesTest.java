/*
 * Drives the job screens under Robolectric against the stub back end. Each test stores companies
 * and jobs through the JobTestBase helpers, opens a screen, taps it, and checks texts, toasts,
 * started intents and stored rows. The detail screen is opened directly by a pos_id extra plus a
 * from extra. What it shows depends on who is logged in, which the tests change between openings
 * through loggedInUser and the prefs. Time rules are driven by back-dating pub_time against the
 * store's clock.
 */
package com.norreza.kubeijie.android.jobs;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.norreza.kubeijie.android.HomeActivity;
import com.norreza.kubeijie.android.JobDetailActivity;
import com.norreza.kubeijie.android.LoginActivity;
import com.norreza.kubeijie.android.PositionsActivity;
import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.ReleseJobActivity;
import com.norreza.kubeijie.android.fragment.FindResumeFragment;
import com.norreza.kubeijie.android.fragment.JobListFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stub.backend.User;

import static org.junit.Assert.*;

/** The rules the jobs rest on: the detail's fields and flags, the company gate, the list's filters and pages. */
public class JobRulesTest extends JobTestBase {

    /**
     * Opens the detail with the job's id and a from value passed as given. The edit test passes 1,
     * where the main button leads to the edit form; the others pass 0.
     */
    private JobDetailActivity detail(JSONObject job, int from) throws Exception {
        return open(JobDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), JobDetailActivity.class)
                .putExtra("pos_id", job.getString("position_id")).putExtra("from", from));
    }

    /** The detail's coded fields come back into the edit form at the ends of each list, and are sent back unchanged. */
    @Test
    public void editFormTakesEveryStoredCodeBack() throws Exception {
        // Each code is set away from job()'s defaults, so the asserts check labels derived from
        // stored codes. For example, wages 8 shows 面议 where the default 5 shows 6000-8000元.
        JSONObject job = job(boss(), "实习生").put("nature", "2").put("sex", "2").put("eduction", "6").put("wages", "8");
        JobDetailActivity detail = detail(job, 1);
        assertEquals("实习|女|博士|面议", String.join("|", text(detail, R.id.zhiwei_xingzhi),
                text(detail, R.id.sex_name), text(detail, R.id.xueli_name), text(detail, R.id.job_money)));
        click(detail, R.id.fastjob_btn);
        ReleseJobActivity edit = (ReleseJobActivity) next(detail);
        // The area stored as 广东省,深圳市,南山区 comes back with spaces, and the count and days are
        // job()'s defaults, 3 and 30.
        assertEquals("实习生|实习|女|博士|面议|广东省 深圳市 南山区|3|30|负责安卓客户端开发", String.join("|",
                text(edit, R.id.job_name), text(edit, R.id.job_xingzhi), text(edit, R.id.job_xingbie),
                text(edit, R.id.job_xueli), text(edit, R.id.job_gongzi), text(edit, R.id.job_address),
                text(edit, R.id.job_renshu), text(edit, R.id.job_tianshu), text(edit, R.id.job_zhize)));
        // job is the row the store keeps, as the puts after job(...) rely on. Equal text before
        // and after saving shows the unchanged form wrote back the same values.
        String before = job.toString();
        click(edit, R.id.relese_btn);
        assertEquals("修改成功", toast());
        assertEquals(before, job.toString());
    }

    /** Apply is open to others while the job runs; an ended job and my own job outside my jobs are closed. */
    @Test
    public void applyButtonFollowsTheJobAndTheViewer() throws Exception {
        User boss = boss();
        JSONObject open = job(boss, "安卓工程师");
        // 31 × 86400 seconds is 31 days, past the 30 release days job() stores, so this job counts
        // as ended.
        JSONObject ended = job(boss, "技术总监").put("pub_time", String.valueOf(server.store().now() - 31 * 86400));
        // Still logged in as the job's own boss, so apply stays disabled and the owner's
        // right-hand button shows.
        JobDetailActivity own = detail(open, 0);
        assertFalse(own.findViewById(R.id.fastjob_btn).isEnabled());
        assertEquals(View.VISIBLE, own.findViewById(R.id.tv_right_text_btn).getVisibility());
        loggedInUser("13800000001", "secret1");
        // Overwrites the enterprise id boss() left in the prefs, so the prefs no longer carry the
        // boss's company.
        prefs().setEnterpriseId("0");
        JobDetailActivity seen = detail(open, 0);
        assertTrue(seen.findViewById(R.id.fastjob_btn).isEnabled());
        assertNotEquals(View.VISIBLE, seen.findViewById(R.id.tv_right_text_btn).getVisibility());
        assertEquals(View.INVISIBLE, seen.findViewById(R.id.is_overdue).getVisibility());
        JobDetailActivity over = detail(ended, 0);
        assertFalse(over.findViewById(R.id.fastjob_btn).isEnabled());
        assertEquals(View.VISIBLE, over.findViewById(R.id.is_overdue).getVisibility());
    }

    /** Posting jobs is closed to a user without a company, and opens once the login brings the company's id. */
    @Test
    public void companyGateOpensWithTheCompanyOnTheNextLogin() throws Exception {
        User u = loggedInUser("13800000001", "secret1");
        PositionsActivity positions = open(PositionsActivity.class);
        click(positions, R.id.add_btn);
        // Without a company id the add button only toasts; a null nextStarted shows no screen was
        // started.
        assertEquals(positions.getString(R.string.wanshancompany_err), toast());
        assertNull(nextStarted(positions));
        HomeActivity home = openHome();
        tabList(home, "找简历", FindResumeFragment.class);
        click(home, R.id.post_iv);
        assertEquals(positions.getString(R.string.wanshancompany_err), toast());
        // The company now exists on the back end, but the prefs lack its id until a fresh login
        // brings it.
        company(u);
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.account_Text, "13800000001");
        type(login, R.id.password_Text, "secret1");
        click(login, R.id.btn_login);
        assertEquals(u.enterpriseId, prefs().getEnterpriseId());
        tab(home, FindResumeFragment.class).getView().findViewById(R.id.post_iv).performClick();
        assertEquals(ReleseJobActivity.class.getName(), nextStarted(home).getComponent().getClassName());
    }

    /** The jobs tab: nature and release date narrow the list together; pages hold ten, the next page appends. */
    @Test
    public void jobListFiltersByNatureAndDateAndPagesByTen() throws Exception {
        User boss = user("13800000002");
        company(boss);
        // Eleven full-time jobs plus the two part-time ones make 13, so a first page of ten leaves
        // three for the second.
        for (int i = 1; i <= 11; i++) {
            job(boss, "全职职位" + i);
        }
        // Five days old: inside the 30 days the job runs, but outside the three-day filter.
        job(boss, "兼职老职位").put("nature", "1").put("pub_time", String.valueOf(server.store().now() - 5 * 86400));
        job(boss, "兼职新职位").put("nature", "1");
        HomeActivity home = openHome();
        ListView jobs = tabList(home, "求职", JobListFragment.class);
        // getCount includes headers and footers, so this compares the data rows alone with ten.
        assertEquals(10 + jobs.getHeaderViewsCount(), jobs.getAdapter().getCount() - jobs.getFooterViewsCount());
        // Clicking the adapter's last position asks for the next page; settle() runs before the
        // rows are read.
        jobs.getAdapter().getView(jobs.getAdapter().getCount() - 1, null, jobs).performClick();
        settle();
        // The trailing newline keeps 全职职位10 and 全职职位11 from matching.
        assertTrue(rows(jobs).contains("全职职位1\n"));
        assertEquals(13 + jobs.getHeaderViewsCount(), jobs.getAdapter().getCount() - jobs.getFooterViewsCount());
        filter(home, R.id.fl_right_menu2, "兼职", "三天内");
        String shown = rows(jobs);
        assertTrue(shown, shown.contains("兼职新职位") && !shown.contains("兼职老职位") && !shown.contains("全职职位"));
    }

    /** The post form names the first thing missing and sends nothing until all is there. */
    @Test
    public void postFormNamesWhatIsMissing() throws Exception {
        boss();
        ReleseJobActivity post = open(ReleseJobActivity.class);
        click(post, R.id.relese_btn);
        assertEquals(post.getString(R.string.job_name_limit), toast());
        type(post, R.id.job_name, "安卓工程师");
        click(post, R.id.relese_btn);
        assertEquals(post.getString(R.string.job_address_choose), toast());
        // An empty job table proves neither refused click stored anything.
        assertTrue(server.store().table("job", "position_id").all().isEmpty());
    }
}
