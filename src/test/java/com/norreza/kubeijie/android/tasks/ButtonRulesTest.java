package com.norreza.kubeijie.android.tasks;

import android.view.View;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.TaskDetailActivity;
import com.norreza.kubeijie.android.TaskMyQuotedpriceActivity;

import org.json.JSONObject;
import org.junit.Test;

import stub.backend.TaskCalls;
import stub.backend.User;

import static org.junit.Assert.*;

/** The detail's bottom button (and edit icon) as the stored task's stage and the asker pick them. */
public class ButtonRulesTest extends TaskTestBase {

    /** The button's text as the user sees it, "" when hidden. */
    private String button(User who, String title) {
        logIn(who);
        TaskDetailActivity a = detail(title);
        return a.findViewById(R.id.btn_bottom).getVisibility() == View.VISIBLE ? text(a, R.id.btn_bottom) : "";
    }

    /** A reward task unpaid, then with a chosen winner: the publisher pays, then both sides rate. */
    @Test
    public void rewardTaskButtonsFollowItsStageAndTheAsker() throws Exception {
        User boss = member("13800000001", "0");
        User winner = member("13800000002", "0");
        User other = member("13800000003", "0");
        JSONObject task = task(boss, "设计一个标志", "1", "1", "500.00").put("is_trust", "0");
        assertEquals("托管赏金", button(boss, "设计一个标志"));
        assertEquals("", button(other, "设计一个标志"));
        task.put("is_trust", "1");
        server.store().table("work", "work_id").add(new JSONObject().put("task_id", "1").put("uid", winner.uid)
                .put("username", winner.username).put("work_status", TaskCalls.WON));
        assertEquals("评价威客", button(boss, "设计一个标志"));
        assertEquals("评价雇主", button(winner, "设计一个标志"));
        assertEquals("", button(other, "设计一个标志"));
    }

    /** The edit icon shows to the publisher only while nobody has joined. */
    @Test
    public void publisherEditsOnlyWhileNobodyJoined() throws Exception {
        User boss = member("13800000001", "0");
        task(boss, "设计一个标志", "1", "1", "500.00");
        logIn(boss);
        assertEquals(View.VISIBLE, detail("设计一个标志").findViewById(R.id.edit_btn).getVisibility());
        server.store().table("work", "work_id").add(new JSONObject().put("task_id", "1").put("uid", "9")
                .put("username", "13800000009").put("work_status", TaskCalls.WORK_NEW));
        assertEquals(View.GONE, detail("设计一个标志").findViewById(R.id.edit_btn).getVisibility());
    }

    /** A hire bids at the task's price, which the quote form locks; unmet restrictions show and disable the button. */
    @Test
    public void hireLocksThePriceAndUnmetRestrictionsDisableBidding() throws Exception {
        User boss = member("13800000001", "0");
        biddingTask(boss, "招聘安卓开发", "2", "3000.00");
        biddingTask(boss, "开发一个网站", "1", "0").put("w_province", "北京市").put("original", "1");
        User worker = member("13800000002", "0");
        worker.province = "广东省";
        logIn(worker);
        TaskDetailActivity a = press("招聘安卓开发", "我要投标");
        TaskMyQuotedpriceActivity quote = (TaskMyQuotedpriceActivity) next(a);
        assertEquals("3000.00", text(quote, R.id.ismoney_editText));
        assertFalse(quote.findViewById(R.id.ismoney_editText).isEnabled());
        a = detail("开发一个网站");
        StringBuilder tags = new StringBuilder();
        texts(a.findViewById(R.id.yaoqiu_item), tags);
        assertTrue(tags.toString(), tags.toString().contains("原创") && tags.toString().contains("限北京市"));
        assertFalse(a.findViewById(R.id.btn_bottom).isClickable());
    }
}
