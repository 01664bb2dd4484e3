/*
 * Edits a published task from its detail through both requirement steps. It checks that the fields
 * are prefilled from the stored task, that an image attachment is deleted, and that the new title
 * reaches the detail. result hands a finished activity's result to the activity that started it.
 * The calls go in stack order, step two to step one and then step one to the detail, so each
 * screen receives its child's result.
 */
package com.norreza.kubeijie.android.tasks;

import android.view.ViewGroup;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.RequirementAcitivty;
import com.norreza.kubeijie.android.RequirementNextAcitivty;
import com.norreza.kubeijie.android.TaskDetailActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.User;

import static org.junit.Assert.*;

public class EditTest extends TaskTestBase {

    /**
     * The detail's edit opens both steps prefilled from the stored task; an attachment is deleted,
     * and the new title comes back to the detail.
     */
    @Test
    public void publisherEditsTheTaskFromItsDetail() throws Exception {
        User boss = member("13800000001", "0");
        // The description, rw_num and qq are stored on the task so that the two steps have values
        // to prefill.
        JSONObject task = task(boss, "设计一个标志", "1", "1", "500.00").put("task_desc", "为新开的咖啡店设计标志")
                .put("rw_num", "2").put("qq", "10001");
        // This is the only attachment, so it gets file_id "1", which is checked as gone at the
        // end.
        server.store().table("task_file", "file_id").add(new JSONObject().put("task_id", "1").put("name", "logo.png")
                .put("path", server.store().url(server.store().putFile("logo.png", "image/png", new byte[]{1})))
                .put("type", "image").put("file_size", "1"));
        logIn(boss);
        TaskDetailActivity detail = detail("设计一个标志");
        click(detail, R.id.edit_btn);
        RequirementAcitivty step1 = (RequirementAcitivty) next(detail);
        assertEquals("为新开的咖啡店设计标志", text(step1, R.id.contact_Text));
        type(step1, R.id.title_Text, "设计一个新标志");
        ((ViewGroup) ((ViewGroup) step1.findViewById(R.id.photowall)).getChildAt(0)).getChildAt(0).performClick();
        click(step1, R.id.photo_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        click(step1, R.id.btn_next);
        RequirementNextAcitivty step2 = (RequirementNextAcitivty) next(step1);
        // The stored "500.00" reward is shown as "500" in the money field.
        assertEquals("500", text(step2, R.id.money_editText));
        assertEquals("10001", text(step2, R.id.qq_EditText));
        type(step2, R.id.time_EditText, "10");
        click(step2, R.id.publish_moneyBtn);
        pickInPopup(step2, "稍后托管"); // the reward is already in escrow
        click(step2, R.id.requirement_publishBtn);
        assertEquals("任务修改成功", toast());
        // Step two's result goes to step one first, then step one's result goes to the detail.
        result(step1, step2);
        result(detail, step1);
        assertEquals("设计一个新标志", text(detail, R.id.task_detail_title_tv));
        assertNull(server.store().table("task_file", "file_id").get("1"));
        // task_day takes the 10 typed in step two. is_trust stays "1" although paying later was
        // picked.
        assertEquals("设计一个新标志/10/1", task.getString("task_title") + "/" + task.getString("task_day") + "/" + task.getString("is_trust"));
    }
}
