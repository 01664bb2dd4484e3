/*
 * Exercises the works and bids list of a task's detail screen, and the screens a row opens, mostly
 * as seen by the logged-in publisher. Each test first stores users, tasks, shops, marks and works
 * through the base-class helpers. It then opens the task detail, picks the works tab by its
 * counted title and acts through the sort and filter panels, the work or bid screen, confirm
 * dialogs and the secure-payment step. Assertions read both the screens and the stored JSON rows,
 * which the app's calls change in place, such as a work's status or the task's escrow.
 */
package com.norreza.kubeijie.android.shops;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.norreza.kubeijie.android.EmploylActivity;
import com.norreza.kubeijie.android.EvaluateActivity;
import com.norreza.kubeijie.android.ManuscriptActivity;
import com.norreza.kubeijie.android.PhotowallActivity;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.ShopDetailActivity;
import com.norreza.kubeijie.android.TaskDetailActivity;
import com.norreza.kubeijie.android.fragment.ShopEvaluationFragment;
import com.norreza.kubeijie.android.fragment.WorkListFragment;
import com.norreza.kubeijie.android.service.FileDownloadServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.nio.file.Files;
import java.util.List;

import stub.backend.Store;
import stub.backend.TaskCalls;
import stub.backend.User;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class WorksTest extends ShopTestBase {

    /** The works tab of a task: sorted, filtered, a like, the submitter's shop. */
    @Test
    public void worksTabListsSortsFiltersLikesAndOpensAShop() throws Exception {
        User boss = member("13800000001", "0");
        // The task has two shortlist places (rw_num) and an escrow of 500.00.
        JSONObject task = task(boss, "设计一个标志", "1", "1", "500").put("rw_num", "2").put("trust_cash", "500.00");
        User credited = user("13800000002"), plain = user("13800000003");
        shop(credited, "小陈设计", "1");
        // A single rating for the credited worker is what ranks their work first under the
        // integrity sort.
        server.store().table("mark", "mark_id").add(new JSONObject().put("to_uid", credited.uid).put("mark_status", "1"));
        // Status "2" is the state the shortlist filter keeps; the plain work stays at "0" as the
        // work helper stores it.
        work(task, credited, "手绘风格的标志", null).put("work_status", "2");
        work(task, plain, "简洁的咖啡杯标志", null);
        logIn(boss);
        TaskDetailActivity detail = detail("设计一个标志");
        View tab = worksTab(detail, "稿件(2)");
        ListView list = (ListView) tab.findViewById(R.id.manuscript_listV);
        String shown = rows(list);
        // The default order is newest first: the plain work was stored later, so it appears
        // earlier.
        assertTrue(shown, shown.indexOf("手绘风格") > shown.indexOf("简洁的咖啡杯")); // newest first
        choose(tab, R.id.head_paixu_layout, "诚信度");
        shown = rows(list);
        assertTrue(shown, shown.indexOf("手绘风格") < shown.indexOf("简洁的咖啡杯"));
        choose(tab, R.id.head_shaixuan_layout, "入围");
        shown = rows(list);
        assertTrue(shown, shown.contains("手绘风格") && !shown.contains("简洁的咖啡杯"));
        row(list, "手绘风格").findViewById(R.id.dianzan).performClick();
        settle();
        assertEquals("点赞成功", toast());
        assertEquals("(1)", text(row(list, "手绘风格"), R.id.dianzan_num));
        // The title view of a row opens the submitter's shop page, not the work itself.
        row(list, "手绘风格").findViewById(R.id.task_detail_employ_title_tv).performClick();
        settle();
        assertEquals("小陈设计", text(next(detail), R.id.shopname));
    }

    /** Opens the sort or filter panel of the works tab and picks the option. */
    private void choose(View tab, int panel, String option) {
        // The panel must be opened first; its options are rows of head_list, matched by text
        // through tapRow.
        tab.findViewById(panel).performClick();
        tapRow((ListView) tab.findViewById(R.id.head_list), option);
    }

    /**
     * One work of a piecework task: its text, picture and attachment; comment and reply; made
     * qualified after the security code, which pays the worker one piece out of the escrow.
     */
    @Test
    public void workIsReadCommentedAndQualifiedWithPayment() throws Exception {
        User boss = member("13800000001", "0");
        // Three pieces out of a 300.00 escrow, so one piece is worth 300 / 3 = 100.00.
        JSONObject task = task(boss, "拍摄产品照片", "1", "3", "300").put("work_count", "3").put("trust_cash", "300.00");
        User worker = user("13800000002");
        // Store URLs of the uploaded picture and document become the paths in the work's files
        // array.
        String picture = server.store().url(server.store().putFile("cup.png", "image/png", new byte[]{1}));
        String notes = server.store().url(server.store().putFile("notes.doc", "application/msword", "拍摄说明".getBytes("UTF-8")));
        JSONObject w = work(task, worker, "白底产品照三张", new JSONArray()
                .put(new JSONObject().put("name", "cup.png").put("path", picture))
                .put(new JSONObject().put("name", "notes.doc").put("path", notes)));
        // A top-level comment (pid and root "0") by the worker, which the publisher replies to
        // further down.
        server.store().table("work_comment", "comment_id").add(new JSONObject().put("task_id", task.getString("task_id"))
                .put("work_id", w.getString("work_id")).put("uid", worker.uid).put("username", worker.username)
                .put("pid", "0").put("root", "0").put("p_username", "").put("content", "请查收").put("on_time", 0));
        logIn(boss);
        TaskDetailActivity detail = detail("拍摄产品照片");
        tapRow((ListView) worksTab(detail, "稿件(1)").findViewById(R.id.manuscript_listV), "白底产品照三张");
        ManuscriptActivity a = (ManuscriptActivity) next(detail);
        ListView list = (ListView) a.findViewById(R.id.rk_list);
        assertEquals("白底产品照三张", text(a, R.id.task_detail_employ_item_desc_tv));
        cell(a, R.id.linearGridImg, 0).performClick();
        assertEquals(picture, nextStarted(a).getStringArrayListExtra("imgurls").get(0));
        cell(a, R.id.linearGridFile, 0).performClick();
        // The attachment asks for confirmation before the download service is started.
        confirm();
        List<Intent> started = shadowOf(a.getApplication()).getAllStartedServices();
        // The download is the most recently started service; Robolectric only records started
        // services, so the test builds and starts this one itself.
        Intent download = started.get(started.size() - 1);
        Robolectric.buildService(FileDownloadServer.class, download).create().startCommand(0, 1);
        settle();
        // The file is written under the directory in the paths extra, named as in the work's files
        // entry.
        assertEquals("拍摄说明", new String(Files.readAllBytes(new File(download.getStringExtra("paths"), "notes.doc").toPath()), "UTF-8"));
        // Tapping the comment row aims the popup at that comment, so the sent text is a reply.
        tapRow(list, "请查收");
        send(a, "收到，谢谢");
        assertEquals("回复成功", toast());
        a.findViewById(R.id.dianpin_btn).performClick();
        send(a, "光线很好");
        assertEquals("点评成功", toast());
        assertEquals("(2)", text(a, R.id.dianpin_dp));
        tap(a.findViewById(R.id.linearGridButtons), "合格");
        confirm();
        // Qualifying pays money, so the security code must be entered before the call goes
        // through.
        paySecurely(SECURITY_CODE);
        assertEquals("操作成功", toast());
        assertTrue(a.isFinishing());
        // One piece moves from the escrow to the worker: 300.00 - 100.00 leaves 200.00 on the
        // task.
        assertEquals("100.00", Store.money(worker.balance));
        assertEquals("200.00", task.getString("trust_cash"));
    }

    /** One bid on a tender task: quote, cycle and area; a comment; the bidder selected, the task then waits for them. */
    @Test
    public void bidIsReadCommentedAndSelected() throws Exception {
        User boss = member("13800000001", "0");
        JSONObject task = biddingTask(boss, "开发一个网站", "1", "0");
        User bidder = user("13800000002");
        // Quote, cycle and area are bid fields; the area is stored comma-separated and shown
        // joined without the comma.
        JSONObject bid = work(task, bidder, "三年网站开发经验", null).put("quote", "5000.00").put("cycle", "30")
                .put("area", "广东省,深圳市");
        logIn(boss);
        TaskDetailActivity detail = detail("开发一个网站");
        tapRow((ListView) worksTab(detail, "投标(1)").findViewById(R.id.manuscript_listV), "三年网站开发经验");
        EmploylActivity a = (EmploylActivity) next(detail);
        assertEquals("5000.00/30/广东省深圳市", text(a, R.id.quote_tv) + "/" + text(a, R.id.cycle_tv) + "/" + text(a, R.id.address_tv));
        a.findViewById(R.id.dianpin_btn).performClick();
        send(a, "请补充网站案例");
        assertEquals("点评成功", toast());
        assertEquals("选TA中标", text(a, R.id.tender_bidder_btn));
        click(a, R.id.tender_bidder_btn);
        confirm();
        assertEquals("操作成功", toast());
        assertTrue(a.isFinishing());
        // Selecting sets the bid to status "1", the winning state, and the task then waits for the
        // winner to accept.
        assertEquals("1", bid.getString("work_status"));
        assertEquals("待接受", TaskCalls.stageName(server.store(), task));
    }

    /** The employer rates the winner on speed, quality and attitude; the rating shows in the winner's shop. */
    @Test
    public void winnerIsRatedAndTheRatingShowsInTheShop() throws Exception {
        User boss = member("13800000001", "0");
        JSONObject task = task(boss, "设计一个标志", "1", "1", "500");
        User winner = user("13800000002");
        shop(winner, "小陈设计", "1");
        // Status "1" makes this worker the winner, which gives the publisher the rate-the-worker
        // button on the detail screen.
        work(task, winner, "手绘风格的标志", null).put("work_status", "1");
        logIn(boss);
        TaskDetailActivity detail = detail("设计一个标志");
        assertEquals("评价威客", text(detail, R.id.btn_bottom));
        click(detail, R.id.btn_bottom);
        EvaluateActivity a = (EvaluateActivity) next(detail);
        // Sending before any text is typed is refused with the empty-content message.
        click(a, R.id.ok_btn);
        assertEquals(a.getString(R.string.content_null), toast());
        int[] rows = {R.id.evaluate_two, R.id.evaluate_three, R.id.evaluate_four};
        // Stars are found by content description; 5 - i % 2 gives 5, 4 and 5 for the three rows.
        for (int i = 0; i < 3; i++) {
            ArrayList<View> stars = new ArrayList<View>();
            a.findViewById(rows[i]).findViewsWithText(stars, String.valueOf(5 - i % 2), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            stars.get(0).performClick();
        }
        type(a, R.id.contact_Text, "设计很用心");
        click(a, R.id.ok_btn);
        assertEquals("评价成功", toast());
        row((ListView) worksTab(detail, "稿件(1)").findViewById(R.id.manuscript_listV), "手绘风格")
                .findViewById(R.id.task_detail_employ_title_tv).performClick();
        settle();
        ShopDetailActivity shop = (ShopDetailActivity) next(detail);
        // The score is the mean of the three: (5 + 4 + 5) / 3 = 4.67, shown as 4.7.
        assertEquals("4.7", text(shop, R.id.tv_core));
        StringBuilder stars = new StringBuilder();
        texts(shop.findViewById(R.id.evaluate_taidu), stars);
        // texts ends each text with a newline, so the attitude row ends with its last star and
        // then the score.
        assertTrue(stars.toString(), stars.toString().endsWith("★\n4.7\n"));
        String shown = rows(list(pick(shop.getSupportFragmentManager().getFragments(), ShopEvaluationFragment.class)));
        assertTrue(shown, shown.contains("好评(1)") && shown.contains("设计很用心") && shown.contains("4.7分"));
    }

    /** The other sort and filters: level (the worker's wins), most liked first, unhandled only. */
    @Test
    public void worksSortByLevelAndFilterByLikesOrUnhandled() throws Exception {
        User boss = member("13800000001", "0");
        JSONObject task = task(boss, "设计一个标志", "1", "1", "500");
        User liked = user("13800000002"), popular = user("13800000003"), skilled = user("13800000004");
        shop(skilled, "老手设计", "1");
        // A win on an earlier task gives the skilled worker the level that the level sort ranks
        // by.
        work(task(boss, "以前的任务", "1", "1", "100"), skilled, "以前中标的稿件", null).put("work_status", "1");
        // likes lists one entry for 稿件甲, two for 稿件乙 and none for 稿件丙.
        work(task, liked, "稿件甲", null).put("likes", new JSONArray().put("9"));
        work(task, popular, "稿件乙", null).put("work_status", "2").put("likes", new JSONArray().put("8").put("9"));
        work(task, skilled, "稿件丙", null);
        logIn(boss);
        View tab = worksTab(detail("设计一个标志"), "稿件(3)");
        ListView list = (ListView) tab.findViewById(R.id.manuscript_listV);
        choose(tab, R.id.head_paixu_layout, "等级");
        // The level sort puts the skilled worker's work ahead of 稿件乙, even though 稿件乙 is
        // shortlisted.
        assertTrue(rows(list), rows(list).indexOf("稿件丙") < rows(list).indexOf("稿件乙"));
        choose(tab, R.id.head_shaixuan_layout, "点赞最多");
        String shown = rows(list);
        // Most-liked keeps only works with likes, ordered by count, so 稿件丙 drops out.
        assertTrue(shown, shown.indexOf("稿件乙") < shown.indexOf("稿件甲") && !shown.contains("稿件丙"));
        choose(tab, R.id.head_shaixuan_layout, "未处理");
        shown = rows(list);
        // Unhandled keeps only status "0" works, dropping the shortlisted 稿件乙.
        assertTrue(shown, shown.contains("稿件甲") && shown.contains("稿件丙") && !shown.contains("稿件乙"));
    }

    /**
     * The status buttons: the publisher's only, without the prizes and shortlist places already
     * given; a prize winner's status is final.
     */
    @Test
    public void statusButtonsFollowWhoAsksAndWhatIsLeft() throws Exception {
        User boss = member("13800000001", "0");
        // Two prizes, 300 and 200, and a single shortlist place.
        JSONObject task = task(boss, "设计系列海报", "1", "2", "500").put("rw_num", "1").put("trust_cash", "500.00")
                .put("prizes", new JSONArray().put("300").put("200"));
        User first = member("13800000002", "0"), second = user("13800000003"), third = user("13800000004");
        // With prize 1 taken and the single shortlist place filled by the next work, the new work
        // offers no first-prize or shortlist button.
        work(task, first, "第一名的海报", null).put("work_status", "1").put("prize", 1);
        work(task, second, "入围的海报", null).put("work_status", "2");
        work(task, third, "新交的海报", null);
        logIn(boss);
        assertEquals("二等奖\n备选\n淘汰\n", buttons(openWork("新交的海报")));
        ManuscriptActivity won = openWork("第一名的海报");
        // A prize winner's status is final, so eliminating it is refused with a message.
        tap(won.findViewById(R.id.linearGridButtons), "淘汰");
        confirm();
        assertEquals("该稿件的状态不能再修改", toast());
        // Someone other than the publisher sees no status buttons, even on their own work.
        logIn(first);
        assertEquals("", buttons(openWork("第一名的海报")));
    }

    private ManuscriptActivity openWork(String desc) {
        TaskDetailActivity detail = detail("设计系列海报");
        // The works tab title carries the count of all three stored works.
        tapRow((ListView) worksTab(detail, "稿件(3)").findViewById(R.id.manuscript_listV), desc);
        return (ManuscriptActivity) next(detail);
    }

    /**
     * Button labels of the work screen, each followed by a newline; empty when none show.
     */
    private static String buttons(ManuscriptActivity a) {
        StringBuilder shown = new StringBuilder();
        texts(a.findViewById(R.id.linearGridButtons), shown);
        return shown.toString();
    }

    /**
     * The tab is switched by its title, and the works fragment is then found among the activity's
     * fragments.
     */
    private View worksTab(TaskDetailActivity detail, String title) {
        tap(detail.findViewById(R.id.indicator), title);
        return pick(detail.getSupportFragmentManager().getFragments(), WorkListFragment.class).getView();
    }

    /** The i-th cell of a LinearGrid (its rows hold the cells). */
    private static View cell(android.app.Activity a, int grid, int i) {
        // Only the first row of the grid is reached, so i must be below that row's cell count.
        ViewGroup row = (ViewGroup) ((ViewGroup) a.findViewById(grid)).getChildAt(0);
        return row.getChildAt(i);
    }
}
