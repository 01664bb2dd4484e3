/*
 * Exercises the employer's payments from a task's detail: escrowing the reward by Alipay or from
 * the balance, and paying a bidding task's extra services from the balance. The Alipay outcome is
 * chosen by writing PayTask's static resultStatus field through reflection. The finally block puts
 * the field back so later tests see the usual answer even if a step throws. Balance payments pass
 * through the security-code prompt via paySecurely.
 */
package com.norreza.kubeijie.android.tasks;

import com.alipay.sdk.app.PayTask;
import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.TaskDetailActivity;

import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Field;

import stub.backend.Store;
import stub.backend.User;

import static org.junit.Assert.*;

public class EmployerTest extends TaskTestBase {

    /** Escrow by Alipay (its stand-in answers unpaid) and from a balance too low leave the task unpaid. */
    @Test
    public void escrowFailsOnAlipayAndOnTooLittleBalance() throws Exception {
        // A balance of 100 cannot cover the 500 reward plus the 20 services.
        User boss = member("13800000001", "100");
        JSONObject task = task(boss, "设计一个标志", "1", "1", "500.00").put("is_trust", "0").put("att_cash", "20.00");
        logIn(boss);
        TaskDetailActivity a = detail("设计一个标志");
        assertEquals("待付款", text(a, R.id.task_detail_time_tv_one));
        click(a, R.id.btn_bottom);
        pickInPopup(a, "支付宝");
        assertEquals(a.getString(R.string.tuoguanshibai), toast());
        JSONObject order = server.store().table("order", "order_id").last("uid", boss.uid);
        // The order amount is the reward plus att_cash, 500 + 20 = 520.00. paid stays "0" because
        // the Alipay payment did not succeed.
        assertEquals("520.00/0", order.getString("amount") + "/" + order.getString("paid"));
        click(a, R.id.btn_bottom);
        pickInPopup(a, "余额支付");
        paySecurely(SECURITY_CODE);
        // With 100 against the 520 due, the balance payment is refused and the task stays
        // unescrowed.
        assertEquals("余额不足，请先充值", toast());
        assertEquals("0", task.getString("is_trust"));
    }

    /** A bidding task's unpaid services are paid from the balance after the security code. */
    @Test
    public void biddingTaskServicesArePaidFromTheBalance() throws Exception {
        User boss = member("13800000001", "100");
        // With att_cash 30 and att_paid "0", the detail offers paying the services instead of the
        // reward.
        JSONObject task = biddingTask(boss, "开发一个网站", "1", "0").put("att_cash", "30.00").put("att_paid", "0");
        logIn(boss);
        TaskDetailActivity a = press("开发一个网站", "支付增值服务费");
        pickInPopup(a, "余额支付");
        paySecurely(SECURITY_CODE);
        assertEquals("支付成功", toast());
        // 100 minus the 30 services leaves 70.00, and att_paid turns to "1".
        assertEquals("70.00/1", Store.money(boss.balance) + "/" + task.getString("att_paid"));
        assertEquals("进行中", text(a, R.id.task_detail_time_tv_one));
    }

    /** Paid by Alipay (test code sets its stand-in paid and sends the payment notice): the reward is in escrow. */
    @Test
    public void paidAlipayOrderPutsTheRewardInEscrow() throws Exception {
        User boss = member("13800000001", "0");
        JSONObject task = task(boss, "设计一个标志", "1", "1", "500.00").put("is_trust", "0");
        logIn(boss);
        TaskDetailActivity a = press("设计一个标志", "托管赏金");
        Field status = PayTask.class.getDeclaredField("resultStatus");
        status.setAccessible(true);
        try {
            status.set(null, "9000");
            pickInPopup(a, "支付宝");
            // The order is only marked paid when payOrder is called on the store for the
            // employer's latest order. That call is what sets is_trust and trust_cash.
            server.store().payOrder(server.store().table("order", "order_id").last("uid", boss.uid).getString("order_id"));
        } finally {
            status.set(null, "6001");
        }
        assertEquals("1/500.00", task.getString("is_trust") + "/" + task.getString("trust_cash"));
        assertEquals("赏金已托管", text(detail("设计一个标志"), R.id.task_detail_way_one));
    }
}
