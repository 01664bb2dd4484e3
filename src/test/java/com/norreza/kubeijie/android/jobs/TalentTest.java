/*
 * Covers the recruiter's side of resumes. It checks a talent page built from a seeker's resume and
 * education rows, and the full-resume and invite flows it starts. It also checks the resumes tab's
 * industry filter and a keyword search that fills a resume tab and a project tab of one search
 * screen. Each test seeds rows in the stub store, drives the screens, and checks texts, the stored
 * invite, and the uid, pos_id or picture URLs in started intents.
 */
package com.norreza.kubeijie.android.jobs;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norreza.kubeijie.android.HomeActivity;
import com.norreza.kubeijie.android.JobChooseActivity;
import com.norreza.kubeijie.android.ProjectActivity;
import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.ResumeDetailActivity;
import com.norreza.kubeijie.android.SearchActivity;
import com.norreza.kubeijie.android.TalentdetailActivity;
import com.norreza.kubeijie.android.fragment.EnterpriseListFragment;
import com.norreza.kubeijie.android.fragment.FindResumeFragment;
import com.norreza.kubeijie.android.fragment.ResumeSearchFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import stub.backend.User;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Talents and resumes: a talent's page, the full resume, inviting; the resumes tab and searches. */
public class TalentTest extends JobTestBase {

    @Test
    public void talentPageShowsContactsOpensTheResumeAndInvitesToMyJob() throws Exception {
        User boss = boss();
        String posId = job(boss, "安卓工程师").getString("position_id");
        User talent = user("13800000001");
        // r_sex 1 shows as 男, and wages 6 as 8000-10000元. The degree 本科 and the school come from
        // the education row resume() adds.
        resume(talent, "张三").put("r_sex", "1").put("phone", "13800000001").put("email", "zhang@example.com");
        TalentdetailActivity page = open(TalentdetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TalentdetailActivity.class).putExtra("uid", talent.uid));
        assertEquals("张三|男|本科|深圳大学|互联网/IT|8000-10000元|13800000001|zhang@example.com",
                String.join("|", text(page, R.id.talent_name), text(page, R.id.talent_sex), text(page, R.id.talent_degrees),
                        text(page, R.id.talent_school), text(page, R.id.talent_industry), text(page, R.id.talent_wages),
                        text(page, R.id.talent_phone), text(page, R.id.talent_email)));
        click(page, R.id.btn_look);
        ResumeDetailActivity full = (ResumeDetailActivity) next(page);
        assertEquals("张三", text(full, R.id.name));
        // The invite is started from the talent page again, after the resume screen was opened
        // from it.
        click(page, R.id.btn_inivate);
        JobChooseActivity choose = (JobChooseActivity) next(page);
        click(choose, R.id.btn_choose_job);
        // The job choices appear in a popup window, found as the latest one Robolectric recorded,
        // and list the boss's own job.
        tap(shadowOf(choose.getApplication()).getLatestPopupWindow().getContentView(), "安卓工程师");
        click(choose, R.id.btn_ok);
        assertEquals("邀请成功", toast());
        // The newest invite row for the talent must point at the chosen job.
        JSONObject invite = server.store().table("job_invite", "invite_id").last("uid", talent.uid);
        assertEquals(posId, invite.getString("position_id"));
    }

    @Test
    public void resumesTabFiltersByIndustryAndOpensTheTalent() throws Exception {
        resume(user("13800000001"), "张三");
        User li = user("13800000002");
        // Industry 2 shows as 金融/银行 and 1 as 互联网/IT, so the filter must keep only 李四.
        resume(li, "李四").put("industry", "2");
        HomeActivity home = openHome();
        ListView resumes = tabList(home, "找简历", FindResumeFragment.class);
        assertTrue(rows(resumes).contains("互联网/IT"));
        filter(home, R.id.fl_right_menu3, "金融/银行");
        String shown = rows(resumes);
        assertTrue(shown, shown.contains("金融/银行") && !shown.contains("互联网/IT"));
        tapItem(resumes, "金融/银行");
        assertEquals(li.uid, nextStarted(home).getStringExtra("uid"));
    }

    @Test
    public void keywordSearchFindsResumesAndProjects() throws Exception {
        loggedInUser("13800000009", "secret1");
        User zhang = user("13800000001");
        // The keyword 团购 should match 张三 through his job name and the project through its name; 李四
        // matches neither.
        resume(zhang, "张三").put("job_name", "团购运营");
        resume(user("13800000002"), "李四").put("industry", "2");
        JSONObject project = server.store().table("project", "e_id").add(new JSONObject().put("uid", "2")
                .put("e_name", "社区团购").put("team_name", "邻里团队").put("team_member", "5")
                .put("e_intro", "社区团购平台").put("add_time", "2026-01-01"));
        String photo = server.store().url("img/banner1.png");
        // The file row is attached to the project as a files array after add, so the project page
        // has one picture to list.
        project.put("files", new JSONArray().put(server.store().table("project_file", "file_id")
                .add(new JSONObject().put("e_id", project.getString("e_id")).put("save_name", photo))));
        HomeActivity home = openHome();
        tabList(home, "找简历", FindResumeFragment.class);
        click(home, R.id.head_right_search_btn);
        View menu = home.findViewById(R.id.fl_right_menu3);
        ((TextView) menu.findViewById(R.id.slide_right_edit)).setText("团购");
        tap(menu, "搜索");
        SearchActivity search = open(SearchActivity.class, nextStarted(home));
        // 300 ms leaves a margin past that delay before settle().
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // its search starts 200 ms after opening
        settle();
        List<Fragment> tabs = search.getSupportFragmentManager().getFragments();
        ListView resumes = list(pick(tabs, ResumeSearchFragment.class));
        String shown = rows(resumes);
        assertTrue(shown, shown.contains("互联网/IT") && !shown.contains("金融/银行"));
        tapItem(resumes, "互联网/IT");
        assertEquals(zhang.uid, nextStarted(search).getStringExtra("uid"));
        ListView projects = list(pick(tabs, EnterpriseListFragment.class));
        tapItem(projects, "社区团购");
        ProjectActivity team = (ProjectActivity) next(search);
        // The team line joins the team name, two spaces, the member count and 人.
        assertEquals("社区团购|邻里团队  5人", text(team, R.id.tv_title) + "|" + text(team, R.id.tv_team));
        ListView pictures = (ListView) team.findViewById(R.id.pic_list);
        // A click on position 0 with no view stands for tapping the first picture.
        pictures.performItemClick(null, 0, 0);
        assertEquals(Arrays.asList(photo), nextStarted(team).getStringArrayListExtra("imgurls"));
    }
}
