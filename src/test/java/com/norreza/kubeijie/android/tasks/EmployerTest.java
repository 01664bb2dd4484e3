package com.norreza.kubeijie.android.tasks;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.TaskDetailActivity;

import org.json.JSONObject;
import org.junit.Test;

import stub.backend.User;

import static org.junit.Assert.*;

public class EmployerTest extends TaskTestBase {

    /** Escrow by Alipay (its stand-in answers unpaid) and from a balance too low leave the task unpaid. */
    @Test
    public void escrowFailsOnAlipayAndOnTooLittleBalance() throws Exception {
        User boss = member("13800000001", "100");
        JSONObject task = task(boss, "设计一个标志", "1", "1", "500.00").put("is_trust", "0").put("att_cash", "20.00");
        logIn(boss);
        TaskDetailActivity a = detail("设计一个标志");
        assertEquals("待付款", text(a, R.id.task_detail_time_tv_one));
        click(a, R.id.btn_bottom);
        pickInPopup(a, "支付宝");
        assertEquals(a.getString(R.string.tuoguanshibai), toast());
        JSONObject order = server.store().table("order", "order_id").last("uid", boss.uid);
        assertEquals("520.00/0", order.getString("amount") + "/" + order.getString("paid"));
        click(a, R.id.btn_bottom);
        pickInPopup(a, "余额支付");
        paySecurely(SECURITY_CODE);
        assertEquals("余额不足，请先充值", toast());
        assertEquals("0", task.getString("is_trust"));
    }
}
