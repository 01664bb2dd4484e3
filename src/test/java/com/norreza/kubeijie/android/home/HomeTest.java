/*
 * Tests the home screen against records seeded in the back-end store. It covers the latest jobs
 * and resumes list, favouriting a task, the section tabs, the right-hand filter and keyword menu,
 * the side menu's account, shop and category entries, feedback, the version check and download,
 * and the training tab. Each test seeds rows through the HomeTestBase helpers or the local resume
 * helper, opens HomeActivity, and drives its views by tapping labelled items. It then checks the
 * rows shown or what the store now holds. settle runs after taps that call the back end, so
 * responses reach the views before rows are read.
 */
package com.norreza.kubeijie.android.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.norreza.kubeijie.android.FeedbackActivity;
import com.norreza.kubeijie.android.HomeActivity;
import com.norreza.kubeijie.android.OpenShopActivity;
import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.SearchActivity;
import com.norreza.kubeijie.android.fragment.FindProjectFragment;
import com.norreza.kubeijie.android.fragment.FindRequireFragment;
import com.norreza.kubeijie.android.fragment.FindResumeFragment;
import com.norreza.kubeijie.android.fragment.JobListFragment;
import com.norreza.kubeijie.android.fragment.OnlineLearnFragment;
import com.norreza.kubeijie.android.fragment.SuperiorFragment;
import com.norreza.kubeijie.android.fragment.TaskSearchFragment;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.service.CheckVersionService;
import com.norreza.kubeijie.android.service.UpdateService;
import com.norreza.kubeijie.android.util.FileUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;

import stub.backend.HomeCalls;
import stub.backend.User;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends HomeTestBase {

    /**
     * Adds one resume row and one education row for u. The listed item combines both: school and
     * degree come from education, wages and place from resume.
     */
    private void resume(User u) throws Exception {
        server.store().table("resume", "r_id").add(new JSONObject().put("uid", u.uid).put("p_nature", "0")
                .put("industry", "1").put("wages", "6").put("work_province", "广东省").put("work_city", "深圳市"));
        server.store().table("education", "edu_id").add(new JSONObject().put("uid", u.uid)
                .put("school", "深圳大学").put("degrees", "4"));
    }

    @Test
    public void homeListsTheLatestJobsThenResumes() throws Exception {
        job(user("13800000002"));
        resume(user("13800000003"));
        HomeActivity home = openHome();
        ListView list = (ListView) home.findViewById(R.id.rkxListView);
        String shown = rows(list);
        // The job's wages code 5 shows as 6000-8000元, its comma-separated area as words separated
        // by spaces, and education 4 as 本科.
        assertTrue(shown, shown.contains("安卓工程师") && shown.contains("星辰科技\n6000-8000元\n广东省 深圳市 南山区\n本科"));
        // The jianli_tv tab in the latest-resumes header row switches the same list over to
        // resumes.
        row(list, "最新简历").findViewById(R.id.jianli_tv).performClick();
        settle();
        shown = rows(list);
        // Resume industry 1 shows as 互联网/IT and wages 6 as 8000-10000元.
        assertTrue(shown, shown.contains("互联网/IT") && shown.contains("深圳大学\n8000-10000元\n广东省 深圳市\n本科"));
    }

    @Test
    public void favouritesAndUnfavouritesATaskFromTheHomeList() throws Exception {
        User me = loggedInUser("13800000001", "secret1");
        JSONObject task = task(user("13800000002"), "设计一个标志", "1", "1", "500");
        HomeActivity home = openHome();
        ListView list = (ListView) home.findViewById(R.id.rkxListView);
        // The task row's image toggles the favourite. The first tap adds a favourite row and the
        // second removes it, each confirmed by a toast and by HomeCalls.favorite reading the
        // store.
        row(list, "设计一个标志").findViewById(R.id.classify_item_img).performClick();
        settle();
        assertEquals("收藏成功", toast());
        assertNotNull(HomeCalls.favorite(server.store(), me.uid, task.getString("task_id")));
        row(list, "设计一个标志").findViewById(R.id.classify_item_img).performClick();
        settle();
        assertEquals("已取消收藏", toast());
        assertNull(HomeCalls.favorite(server.store(), me.uid, task.getString("task_id")));
    }

    @Test
    public void sectionsShowTheirStoredRecords() throws Exception {
        shop(user("13800000002"), "小王设计工作室", "2");
        job(user("13800000003"));
        resume(user("13800000004"));
        server.store().table("project", "e_id").add(new JSONObject().put("uid", "4")
                .put("e_name", "社区团购").put("e_intro", "社区团购平台").put("add_time", "2026-01-01"));
        HomeActivity home = openHome();
        View strip = home.findViewById(R.id.content).findViewById(R.id.indicator);
        tap(strip, "找人才");
        // The talents tab lists the shop seeded above with shop type 2.
        assertTrue(rows(list(tab(home, SuperiorFragment.class))).contains("小王设计工作室"));
        // Tapping 首页 returns to the home page, whose find_job_layout then opens the job section
        // titled 求职.
        tap(home.findViewById(R.id.content), "首页");
        click(home, R.id.find_job_layout);
        assertEquals("求职", text(home, R.id.title_tv));
        assertTrue(rows(list(tab(home, JobListFragment.class))).contains("安卓工程师"));
        tap(strip, "找简历");
        assertTrue(rows(list(tab(home, FindResumeFragment.class))).contains("深圳大学"));
        tap(strip, "找项目");
        assertTrue(rows(list(tab(home, FindProjectFragment.class))).contains("社区团购"));
        tap(strip, "在线培训");
        // The training tab holds a WebView pointed at the store's training page rather than a
        // list.
        WebView web = find(tab(home, OnlineLearnFragment.class).getView(), WebView.class);
        assertEquals(server.store().url("page/training.html"), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void rightMenuFiltersTheTaskSection() throws Exception {
        User boss = user("13800000002");
        // The fourth argument is model_id: 1 for the single-reward task here and 2 for the
        // multi-person one, which the filter below tells apart.
        task(boss, "单人悬赏任务", "1", "1", "500");
        task(boss, "多人悬赏任务", "1", "2", "800");
        HomeActivity home = openHome();
        tap(home.findViewById(R.id.content).findViewById(R.id.indicator), "找任务");
        ListView tasks = list(tab(home, FindRequireFragment.class));
        // Before filtering, both tasks are listed. The menu choices below narrow this same
        // ListView.
        assertTrue(rows(tasks).contains("多人悬赏任务"));
        click(home, R.id.head_right_search_btn);
        View menu = home.findViewById(R.id.fl_right_menu0);
        // Tap by label in the menu's view tree: first the group, then the option, then confirm.
        tap(menu, "任务模式");
        tap(menu, "单人悬赏");
        tap(menu, "确定");
        String shown = rows(tasks);
        assertTrue(shown, shown.contains("单人悬赏任务") && !shown.contains("多人悬赏任务"));
    }

    @Test
    public void rightMenuKeywordSearchFindsTasks() throws Exception {
        User boss = user("13800000002");
        task(boss, "设计一个标志", "1", "1", "500");
        // This task is in group 2 and its title lacks the keyword 标志, so only the first task
        // should match.
        task(boss, "开发一个网站", "2", "1", "800");
        HomeActivity home = openHome();
        tap(home.findViewById(R.id.content).findViewById(R.id.indicator), "找任务");
        click(home, R.id.head_right_search_btn);
        View menu = home.findViewById(R.id.fl_right_menu0);
        // search enters the keyword in the right menu and returns the SearchActivity it starts.
        // Results are read from its TaskSearchFragment.
        SearchActivity search = search(home, menu, "标志");
        String shown = rows(list(pick(search.getSupportFragmentManager().getFragments(), TaskSearchFragment.class)));
        assertTrue(shown, shown.contains("设计一个标志") && !shown.contains("开发一个网站"));
    }

    @Test
    public void sideMenuCategoryShowsItsTasks() throws Exception {
        User boss = user("13800000002");
        task(boss, "设计一个标志", "1", "1", "500");
        task(boss, "开发一个网站", "2", "1", "800");
        HomeActivity home = openHome();
        click(home, R.id.head_right_nav_btn);
        // Choosing 开发 in the side list should leave only the group-2 task in the tasks tab.
        tapItem((ListView) home.findViewById(R.id.expandable_ListView), "开发");
        String shown = rows(list(tab(home, FindRequireFragment.class)));
        assertTrue(shown, shown.contains("开发一个网站") && !shown.contains("设计一个标志"));
    }

    @Test
    public void sideMenuShowsTheAccountAndBalance() {
        User me = loggedInUser("13800000001", "secret1");
        // The balance is set on the User before the screen opens, and is shown with two decimals
        // and 元.
        me.balance = new BigDecimal("12.50");
        HomeActivity home = openHome();
        click(home, R.id.head_right_nav_btn);
        assertEquals("13800000001", text(home, R.id.title_name));
        assertEquals("余额：12.50元", text(home, R.id.title_money));
    }

    @Test
    public void sideMenuOpenShopEntryLeadsToTheShopForm() throws Exception {
        loggedInUser("13800000001", "secret1");
        // Marks the user as real-name verified in the app's preferences before the home screen
        // opens, ahead of reaching the open-shop entry.
        UserPrefs.getInstance(RuntimeEnvironment.getApplication()).setAuthRealname(1);
        HomeActivity home = openHome();
        click(home, R.id.head_right_nav_btn);
        tap(home.findViewById(R.id.fl_left_menu), "个人中心");
        ListView center = (ListView) home.findViewById(R.id.system_user_ListView);
        // The first tap expands the shop entry and the second picks its open-shop item.
        tapItem(center, "我的店铺");
        tapItem(center, "开通我的店铺");
        assertEquals(OpenShopActivity.class.getName(), nextStarted(home).getComponent().getClassName());
    }

    /** Feedback from the side menu's about page: stored on the back end, the screen closes. */
    @Test
    public void feedbackReachesTheBackEnd() throws Exception {
        loggedInUser("13800000001", "secret1");
        HomeActivity home = openHome();
        ExpandableListView settings = (ExpandableListView) home.findViewById(R.id.more_expandable_listview);
        // Converts group 1, child 2 of the settings list to its flat position and clicks it, which
        // opens the about screen.
        settings.performItemClick(null, settings.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 2)), 0);
        Activity about = next(home);
        about.findViewById(R.id.layout_fankui).performClick();
        FeedbackActivity a = (FeedbackActivity) next(about);
        click(a, R.id.btn_ok);
        // Sending with both fields empty must show the empty-content message.
        assertEquals(a.getString(R.string.empty_content_value), toast());
        type(a, R.id.feedback_context_name_et, "希望增加夜间模式");
        type(a, R.id.feedback_context_email_et, "13800000009");
        click(a, R.id.btn_ok);
        assertEquals(a.getString(R.string.main_right_mymsm_sendseccess), toast());
        assertTrue(a.isFinishing());
        // The first feedback row stored gets id "1", so get("1") finds the one just sent.
        JSONObject stored = server.store().table("feedback", "feedback_id").get("1");
        assertEquals("希望增加夜间模式", stored.getString("content"));
        assertEquals("13800000009", stored.getString("phone"));
    }

    /** A newer version on the back end: home asks, and the update service downloads its package. */
    @Test
    public void newerVersionIsOfferedAndDownloaded() throws Exception {
        // Raising the store's version to 2.0 with update notes makes the check offer an update.
        server.store().version.put("version", "2.0").put("update_content", "修复若干问题");
        HomeActivity home = openHome();
        Intent check = shadowOf(home).getNextStartedService();
        assertEquals(CheckVersionService.class.getName(), check.getComponent().getClassName());
        // Robolectric only records started services, so the test builds CheckVersionService with
        // the recorded intent and handles it itself.
        Robolectric.buildIntentService(CheckVersionService.class, check).create().handleIntent();
        settle();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("修复若干问题", ((TextView) prompt.findViewById(R.id.dialog_content)).getText().toString());
        prompt.findViewById(R.id.dialog_ok).performClick();
        Intent update = shadowOf(home).getNextStartedService();
        assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
        // External storage is set to mounted before UpdateService starts, since the download is
        // written under FileUtils' wkApp directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // startCommand gets flags 0 and start id 1.
        Robolectric.buildService(UpdateService.class, update).create().startCommand(0, 1);
        settle();
        // The package file is named by the intent's "appname" extra, so its content can be
        // compared with what the back end served.
        File apk = new File(FileUtils.getDir(home, "wkApp", true), update.getStringExtra("appname"));
        assertEquals("stand-in package kubeijie", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
    }

    /** The training tab chosen straight from the home page opens its page and prompts for the app. */
    @Test
    public void trainingTabOpensStraightFromHome() {
        HomeActivity home = openHome();
        tap(home.findViewById(R.id.content).findViewById(R.id.indicator), "在线培训");
        WebView web = find(tab(home, OnlineLearnFragment.class).getView(), WebView.class);
        assertEquals(server.store().url("page/training.html"), shadowOf(web).getLastLoadedUrl());
        // Choosing the tab also shows a prompt dialog, the latest one recorded.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
