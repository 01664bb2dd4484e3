/*
 * Covers a worker's side of bidding tasks: editing a stored quote, giving up a hire, and running
 * out of bids and then buying a VIP level. Each test stores an employer's bidding task and a work
 * row for the worker with bid(). It then logs the worker in and presses the detail's bottom
 * button, whose text is checked first and names the action offered.
 */
package com.norreza.kubeijie.android.tasks;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.norreza.kubeijie.android.Bid_RestrictionActivity;
import com.norreza.kubeijie.android.BuyVipActivity;
import com.norreza.kubeijie.android.BuyVipPayActivity;
import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.TaskDetailActivity;
import com.norreza.kubeijie.android.TaskMyQuotedpriceActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.TaskCalls;
import stub.backend.User;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class WorkerTest extends TaskTestBase {

    /**
     * Adds a work row for task 1 with quote 800.00, cycle 10 and area "广东省,深圳市". The tests then
     * read and change the returned object as the stored row: quoteIsEdited checks its quote after
     * the edit, and the loop below moves its task_id.
     */
    private JSONObject bid(User worker, String status) throws Exception {
        return server.store().table("work", "work_id").add(new JSONObject().put("task_id", "1").put("uid", worker.uid)
                .put("username", worker.username).put("work_status", status).put("quote", "800.00").put("cycle", "10")
                .put("work_desc", "做过很多企业网站").put("area", "广东省,深圳市").put("area_id", "20,24"));
    }

    /** My quote opens prefilled from the stored bid and is changed. */
    @Test
    public void quoteIsEdited() throws Exception {
        biddingTask(member("13800000001", "0"), "开发一个网站", "1", "0");
        User worker = member("13800000002", "0");
        JSONObject work = bid(worker, TaskCalls.WORK_NEW);
        logIn(worker);
        TaskDetailActivity a = press("开发一个网站", "修改报价");
        TaskMyQuotedpriceActivity quote = (TaskMyQuotedpriceActivity) next(a);
        assertEquals("800.00", text(quote, R.id.ismoney_editText));
        // The stored area's comma is shown with a dash.
        assertEquals("广东省-深圳市", text(quote, R.id.selectarea));
        type(quote, R.id.ismoney_editText, "900");
        click(quote, R.id.btn_ok);
        assertEquals("报价修改成功", toast());
        // The typed 900 is stored as 900.00, and the area stays as it was.
        assertEquals("900.00/广东省,深圳市", work.getString("quote") + "/" + work.getString("area"));
    }

    /** The chosen worker who accepted gives the hire up before the money is in escrow: bidding reopens. */
    @Test
    public void hiredWorkerGivesUpTheHire() throws Exception {
        biddingTask(member("13800000001", "0"), "开发一个网站", "1", "0");
        User worker = member("13800000002", "0");
        // A won bid marked accepted is what makes the bottom button offer 放弃雇佣.
        JSONObject work = bid(worker, TaskCalls.WON).put("accepted", "1");
        logIn(worker);
        TaskDetailActivity a = press("开发一个网站", "放弃雇佣");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        settle();
        assertEquals(TaskCalls.GIVEN_UP, work.getString("work_status"));
        // The detail's status reads 进行中 again once the hire is given up.
        assertEquals("进行中", text(a, R.id.task_detail_time_tv_one));
    }

    /** With the level's bids used up the detail tells so, with the rules page and VIP; a higher level bids again. */
    @Test
    public void usedUpBidsLeadToVipAndAHigherLevelBidsAgain() throws Exception {
        User boss = member("13800000001", "0");
        // The balance of 1000 is there to buy the VIP level later.
        User worker = member("13800000002", "1000");
        for (int i = 1; i <= 5; i++) { // 普通版's five bids
            biddingTask(boss, "开发网站" + i, "1", "0");
            // Bid i is moved to task i, so tasks 1 to 5 each carry one of the worker's bids, and
            // 开发一个网站 would need a sixth.
            bid(worker, TaskCalls.WORK_NEW).put("task_id", String.valueOf(i));
        }
        biddingTask(boss, "开发一个网站", "1", "0");
        logIn(worker);
        TaskDetailActivity a = press("开发一个网站", "我要报价");
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("您的普通版可投标5次，已全部用完，升级VIP可继续投标",
                ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
        // The exclamation mark opens the rules screen, whose web page is loaded from a URL with
        // do=limit_explain.
        dialog.findViewById(R.id.exclamation_mark).performClick();
        Bid_RestrictionActivity rules = (Bid_RestrictionActivity) next(a);
        WebView web = find(rules.findViewById(R.id.restriction_web), WebView.class);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("do=limit_explain"));
        // Back on the detail, tapping the button again brings the dialog back, and its OK opens
        // the VIP purchase screen.
        click(a, R.id.btn_bottom);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        BuyVipPayActivity pay = chooseVip((BuyVipActivity) next(a), "扩展版");
        ListView ways = (ListView) pay.findViewById(R.id.pay_list);
        ways.performItemClick(ways.getChildAt(0), 0, 0);
        click(pay, R.id.ok_btn);
        assertEquals("购买成功", toast());
        // With 扩展版 bought, the same button now opens the quote screen instead of the limit dialog.
        assertTrue(next(press("开发一个网站", "我要报价")) instanceof TaskMyQuotedpriceActivity);
    }
}
