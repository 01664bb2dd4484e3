/*
 * Publishes tasks through the tasks tab's post button, then fills step one (title and description)
 * and step two (reward and days). It then checks toasts and the back end's task, order, file and
 * invite tables. One test pays from the balance through the security-code dialog and goes on to
 * invite a worker. One chooses Alipay, and one walks through the screens' validation messages.
 * Each test creates its users on the back end and logs in through the login screen
 * (TaskTestBase.logIn).
 */
package com.norreza.kubeijie.android.tasks;

import com.norreza.kubeijie.android.HomeActivity;
import com.norreza.kubeijie.android.InviteWKActivity;
import com.norreza.kubeijie.android.MyTaskActvity;
import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.RequirementAcitivty;
import com.norreza.kubeijie.android.RequirementNextAcitivty;
import com.norreza.kubeijie.android.TaskDetailActivity;
import com.norreza.kubeijie.android.fragment.FindRequireFragment;

import org.json.JSONObject;
import org.junit.Test;

import stub.backend.Store;
import stub.backend.User;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PublishTest extends TaskTestBase {

    /**
     * Step 1 with a photo and a voice note, step 2 with a service, paid from the balance; the
     * detail then offers to invite a worker (once: a second invite gets the refusal), and the task is
     * listed in the tasks tab and My tasks.
     */
    @Test
    public void rewardTaskIsPublishedPaidFromTheBalanceAndWorkersInvited() throws Exception {
        User designer = user("13800000002");
        // The designer is the worker the invite screen later picks, and the stored invite is
        // checked to carry this uid.
        shop(designer, "小王设计工作室", "1");
        // A balance of 1000 covers the 500 reward plus the 20 service, leaving 480.
        User boss = member("13800000001", "1000");
        logIn(boss);
        HomeActivity home = tasksTab();
        tab(home, FindRequireFragment.class).getView().findViewById(R.id.post_iv).performClick();
        RequirementAcitivty step1 = (RequirementAcitivty) next(home);
        type(step1, R.id.title_Text, "设计一个标志");
        type(step1, R.id.contact_Text, "为新开的咖啡店设计标志");
        click(step1, R.id.channel_btn);
        pickInPopup(step1, "开发");
        click(step1, R.id.local_imgbtn);
        returnPicture(step1);
        click(step1, R.id.record_imgbtn);
        // Stopping the recording runs TaskTestBase.Recorder, which writes a file at the recorder's
        // output path. With the picture, this gives the two task_file rows checked after
        // publishing.
        shadowOf(step1.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.stop_recordbtn).performClick();
        click(step1, R.id.btn_next);
        RequirementNextAcitivty step2 = (RequirementNextAcitivty) next(step1);
        type(step2, R.id.money_editText, "500");
        type(step2, R.id.time_EditText, "7");
        click(step2, R.id.buyserivceBtn);
        pickInDialog(0); // 置顶, 20
        click(step2, R.id.requirement_publishBtn);
        paySecurely(SECURITY_CODE);
        assertEquals("任务发布成功", toast());
        JSONObject t = server.store().table("task", "task_id").get("1");
        // Six fields are joined with "/", so one assertion compares title, g_id, model_id,
        // task_cash, att_cash (the 20.00 service) and is_trust together.
        assertEquals("设计一个标志/2/1/500.00/20.00/1", t.getString("task_title") + "/" + t.getString("g_id") + "/"
                + t.getString("model_id") + "/" + t.getString("task_cash") + "/" + t.getString("att_cash") + "/" + t.getString("is_trust"));
        // 1000 − 500 − 20 = 480.00.
        assertEquals("480.00", Store.money(boss.balance));
        assertEquals(2, server.store().table("task_file", "file_id").where("task_id", "1").size());
        // After a paid publish, step two opens the task's detail, and the detail opens the invite
        // screen.
        TaskDetailActivity detail = (TaskDetailActivity) next(step2);
        InviteWKActivity invite = (InviteWKActivity) next(detail);
        click(invite, R.id.tv_invite);
        click(invite, R.id.btn_invite);
        assertEquals("邀请威客成功", toast());
        assertEquals(designer.uid, server.store().table("task_invite", "invite_id").get("1").getString("uid"));
        // A fresh invite screen opened from the same intent concerns the same task, so inviting
        // the same designer again must be refused.
        InviteWKActivity again = open(InviteWKActivity.class, invite.getIntent());
        click(again, R.id.tv_invite);
        click(again, R.id.btn_invite);
        assertEquals("已邀请过该威客", toast());
        assertTrue(rows(taskList(tasksTab())).contains("设计一个标志"));
        MyTaskActvity mine = (MyTaskActvity) menu(openHome(), 5);
        assertTrue(rows(mine.findViewById(R.id.require_listV)).contains("设计一个标志"));
    }

    /** Alipay's stand-in answers unpaid: the task is kept unpaid and its detail opens. */
    @Test
    public void taskPaidByAlipayStaysUnpaid() throws Exception {
        // With no balance, the task is paid with Alipay.
        User boss = member("13800000001", "0");
        logIn(boss);
        RequirementNextAcitivty step2 = secondStep("设计一个标志");
        type(step2, R.id.money_editText, "300");
        type(step2, R.id.time_EditText, "5");
        click(step2, R.id.publish_moneyBtn);
        pickInPopup(step2, "支付宝");
        click(step2, R.id.requirement_publishBtn);
        // The newest order of this user is the one for the task. Its amount is the 300 reward with
        // no service, and paid 0 keeps is_trust at 0.
        JSONObject order = server.store().table("order", "order_id").last("uid", boss.uid);
        assertEquals("300.00/0", order.getString("amount") + "/" + order.getString("paid"));
        assertEquals("0", server.store().table("task", "task_id").get("1").getString("is_trust"));
        // started(step2) is the intent step two launched after publishing, and its nowtask extra
        // is expected to be 2.
        assertEquals(2, started(step2).getIntExtra("nowtask", 0));
    }

    /** An empty title, too little balance and a wrong security code get their messages; nothing is published. */
    @Test
    public void mistakesGetTheScreensMessages() throws Exception {
        // The balance of 100 is below the 500 reward typed later but covers 50.
        logIn(member("13800000001", "100"));
        HomeActivity home = tasksTab();
        tab(home, FindRequireFragment.class).getView().findViewById(R.id.post_iv).performClick();
        RequirementAcitivty step1 = (RequirementAcitivty) next(home);
        // Going on with an empty title must stop on step one with the title message.
        click(step1, R.id.btn_next);
        assertEquals(step1.getString(R.string.requirements_title_null), toast());
        // A new step two is built, this time with a title.
        RequirementNextAcitivty step2 = secondStep("设计一个标志");
        type(step2, R.id.money_editText, "500");
        type(step2, R.id.time_EditText, "7");
        // 500 is above the balance of 100, so the screen refuses before any pay dialog.
        click(step2, R.id.requirement_publishBtn);
        assertEquals(step2.getString(R.string.blance_error_value), toast());
        // 50 fits the balance, so the pay dialog appears. "000000" differs from SECURITY_CODE
        // (135790), so the code is refused.
        type(step2, R.id.money_editText, "50");
        click(step2, R.id.requirement_publishBtn);
        paySecurely("000000");
        assertEquals("安全码错误", toast());
        // None of the three attempts may leave a task row.
        assertTrue(server.store().table("task", "task_id").all().isEmpty());
    }
}
