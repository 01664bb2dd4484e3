/*
 * Covers handing in work on a reward task. Whether the worker may join depends on the worker's
 * registration time compared with the task's pub_time. The first test moves pub_time to after the
 * worker was created. The second keeps the seeded value, and the hand-in is refused. A successful
 * hand-in is checked in the tab count, the stored work row and the bottom button.
 */
package com.norreza.kubeijie.android.tasks;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.TaskDetailActivity;
import com.norreza.kubeijie.android.TaskMyTurnaroundActivity;

import org.json.JSONObject;
import org.junit.Test;

import stub.backend.User;

import static org.junit.Assert.*;

public class HandInTest extends TaskTestBase {

    /** A worker registered before the reward task started hands in a description and a photo. */
    @Test
    public void workIsHandedInWithAnAttachment() throws Exception {
        User worker = member("13800000002", "0");
        // pub_time is set to the store's current time after the worker was created, so the worker
        // counts as registered before the task started.
        task(member("13800000001", "0"), "设计一个标志", "1", "1", "500.00").put("pub_time", String.valueOf(server.store().now()));
        logIn(worker);
        TaskDetailActivity a = detail("设计一个标志");
        // The tab title carries the hand-in count, 0 before and 1 after.
        assertTrue(tabs(a).contains("稿件(0)"));
        click(a, R.id.btn_bottom);
        TaskMyTurnaroundActivity handIn = (TaskMyTurnaroundActivity) next(a);
        type(handIn, R.id.my_contact_Text, "标志初稿，咖啡杯造型");
        click(handIn, R.id.local_imgbtn);
        // After local_imgbtn, returnPicture feeds a picked image back to the hand-in screen, which
        // becomes the one entry in the stored files array.
        returnPicture(handIn);
        click(handIn, R.id.btn_ok);
        assertEquals("交稿成功", toast());
        // Passing the hand-in screen's result back makes the detail refresh its tabs and button.
        result(a, handIn);
        assertTrue(tabs(a), tabs(a).contains("稿件(1)"));
        JSONObject work = server.store().table("work", "work_id").get("1");
        assertEquals("标志初稿，咖啡杯造型", work.getString("work_desc"));
        assertEquals(1, work.getJSONArray("files").length());
        assertEquals("已交稿", text(a, R.id.btn_bottom));
    }

    /** Reward tasks refuse hand-ins from users registered after the task started. */
    @Test
    public void laterRegisteredWorkerCannotHandIn() throws Exception {
        task(member("13800000001", "0"), "设计一个标志", "1", "1", "500.00");
        logIn(member("13800000002", "0"));
        TaskDetailActivity a = detail("设计一个标志");
        click(a, R.id.btn_bottom);
        assertEquals(a.getString(R.string.unjoin), toast());
        // Besides the toast, no screen is started.
        assertNull(started(a));
    }
}
