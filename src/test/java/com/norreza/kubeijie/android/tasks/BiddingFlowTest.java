/*
 * Runs a bidding task from quote to mutual rating through the app's screens, switching the
 * logged-in user between employer and worker with logIn before each of their steps. Each step is
 * checked twice: on screen (toast, status line, bottom button label) and in the stub backend's
 * store tables. Only the worker's selection as winner skips the UI and is written straight into
 * the stored work row. The private rate helper fills and submits the rating screen for whichever
 * side opened it.
 */
package com.norreza.kubeijie.android.tasks;

import android.view.View;
import android.view.ViewGroup;

import com.norreza.kubeijie.android.EvaluateActivity;
import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.TaskDetailActivity;
import com.norreza.kubeijie.android.TaskMyQuotedpriceActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.Store;
import stub.backend.TaskCalls;
import stub.backend.User;

import static org.junit.Assert.*;

public class BiddingFlowTest extends TaskTestBase {

    /**
     * For each given row id, child 1 of the row holds the stars and its child at index 4 is the
     * fifth star. After the rows it types the comment text and submits.
     */
    private void rate(EvaluateActivity e, int... rows) {
        for (int row : rows) {
            ((ViewGroup) ((ViewGroup) e.findViewById(row)).getChildAt(1)).getChildAt(4).performClick(); // 5 stars
        }
        type(e, R.id.contact_Text, "合作愉快");
        click(e, R.id.ok_btn);
    }

    /**
     * The worker bids, is chosen (in the works tab), accepts; the employer puts the quote in escrow
     * from the balance; the worker completes, the employer confirms and pays, and both rate.
     */
    @Test
    public void bidIsAcceptedPaidDeliveredConfirmedAndRated() throws Exception {
        // The employer starts with 1000 so the 800 quote can be escrowed from the balance. The
        // worker starts with 0 so the payout is easy to check.
        User boss = member("13800000001", "1000");
        User worker = member("13800000002", "0");
        // The worker's province and city become the quote's area, expected below as "广东省,深圳市".
        worker.province = "广东省";
        worker.provinceId = "20";
        worker.city = "深圳市";
        worker.cityId = "24";
        JSONObject task = biddingTask(boss, "开发一个网站", "1", "0");
        logIn(worker);
        TaskDetailActivity a = press("开发一个网站", "我要报价");
        TaskMyQuotedpriceActivity quote = (TaskMyQuotedpriceActivity) next(a);
        type(quote, R.id.ismoney_editText, "800");
        type(quote, R.id.isworktime_editText, "10");
        type(quote, R.id.iscontact_Text, "做过很多企业网站");
        click(quote, R.id.btn_ok);
        assertEquals("报价成功", toast());
        // This is the only work row, so it gets id "1". The typed quote 800 is stored with two
        // decimals as "800.00".
        JSONObject work = server.store().table("work", "work_id").get("1");
        assertEquals("800.00/10/广东省,深圳市", work.getString("quote") + "/" + work.getString("cycle") + "/" + work.getString("area"));
        work.put("work_status", TaskCalls.WON); // the employer's choice in the works tab
        a = press("开发一个网站", "同意成交");
        // The acceptance confirms through a dialog. settle lets its request finish before the
        // status line is read.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        settle();
        assertEquals("待托管", text(a, R.id.task_detail_time_tv_one));
        logIn(boss);
        a = press("开发一个网站", "托管赏金");
        pickInPopup(a, "余额支付");
        paySecurely(SECURITY_CODE);
        assertEquals("托管成功", toast());
        // 1000 minus the 800 quote moves into escrow, leaving 200.
        assertEquals("200.00", Store.money(boss.balance));
        logIn(worker);
        a = press("开发一个网站", "完成工作");
        assertEquals("待验收", text(a, R.id.task_detail_time_tv_one));
        logIn(boss);
        a = press("开发一个网站", "确认验收");
        paySecurely(SECURITY_CODE);
        assertEquals("验收成功，赏金已支付给威客", toast());
        // Confirming releases the escrowed 800 to the worker, whose balance goes from 0 to 800.
        assertEquals("800.00", Store.money(worker.balance));
        assertEquals("评价威客", text(a, R.id.btn_bottom));
        click(a, R.id.btn_bottom);
        rate((EvaluateActivity) next(a), R.id.evaluate_two, R.id.evaluate_three, R.id.evaluate_four);
        assertEquals("评价成功", toast());
        logIn(worker);
        rate((EvaluateActivity) next(press("开发一个网站", "评价雇主")), R.id.evaluate_two, R.id.evaluate_three);
        assertEquals("评价成功", toast());
        // Mark ids follow rating order. The employer rated first, so mark 1 is the worker's rating
        // and mark 2 is the employer's.
        JSONObject ofWorker = server.store().table("mark", "mark_id").get("1");
        JSONObject ofBoss = server.store().table("mark", "mark_id").get("2");
        // The three rated rows give three 5.0 values in aid_star for the worker's mark.
        assertEquals(worker.uid + "/1/5.0,5.0,5.0", ofWorker.getString("to_uid") + "/" + ofWorker.getString("mark_status") + "/" + ofWorker.getString("aid_star"));
        assertEquals(boss.uid + "/4,5", ofBoss.getString("to_uid") + "/" + ofBoss.getString("aid"));
    }
}
