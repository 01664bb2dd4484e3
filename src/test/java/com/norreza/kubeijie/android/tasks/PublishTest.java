package com.norreza.kubeijie.android.tasks;

import android.app.Dialog;

import com.norreza.kubeijie.android.HomeActivity;
import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.RequirementAcitivty;
import com.norreza.kubeijie.android.RequirementNextAcitivty;
import com.norreza.kubeijie.android.TaskDetailActivity;
import com.norreza.kubeijie.android.fragment.FindRequireFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stub.backend.Store;
import stub.backend.User;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PublishTest extends TaskTestBase {

    /** Step 1 with a photo and a voice note, step 2 with a service, paid from the balance. */
    @Test
    public void rewardTaskIsPublishedAndPaidFromTheBalance() throws Exception {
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
        assertEquals(TaskDetailActivity.class.getName(), started(step2).getComponent().getClassName());
        List<JSONObject> tasks = server.store().table("task", "task_id").all();
        JSONObject t = tasks.get(0);
        assertEquals("设计一个标志/2/1/500.00/20.00/1", t.getString("task_title") + "/" + t.getString("g_id") + "/"
                + t.getString("model_id") + "/" + t.getString("task_cash") + "/" + t.getString("att_cash") + "/" + t.getString("is_trust"));
        assertEquals("480.00", Store.money(boss.balance));
        assertEquals(2, server.store().table("task_file", "file_id").where("task_id", t.getString("task_id")).size());
    }
}
