/*
 * Covers the comment thread on a task's detail: posting, replying to another user's comment and
 * deleting one's own. One comment by another user is seeded first, so there is something to reply
 * to. Text goes in through the popup edit box, found via the latest popup window. Each step is
 * checked by toast, by the count label and by the store's comment table.
 */
package com.norreza.kubeijie.android.tasks;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.TaskDetailActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.Table;
import stub.backend.User;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class CommentTest extends TaskTestBase {

    /**
     * The latest popup window is the input box opened either by head_showEdit or by tapping a
     * comment. settle lets the toast and the reloaded list appear.
     */
    private void send(TaskDetailActivity a, String text) {
        View box = shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
        ((TextView) box.findViewById(R.id.task_detail_edit)).setText(text);
        box.findViewById(R.id.task_detail_send_btn).performClick();
        settle();
    }

    /** Rows 0-2 of the list are its headers; comment i is row i + 3. */
    private void tapComment(TaskDetailActivity a, int index) {
        ((ListView) a.findViewById(R.id.task_detail_list)).performItemClick(null, index + 3, 0);
        settle();
    }

    /** A user with a bound phone comments, replies to another's comment and deletes their own. */
    @Test
    public void commentsAreAddedRepliedToAndDeleted() throws Exception {
        task(member("13800000001", "0"), "设计一个标志", "1", "1", "500.00");
        User other = user("13800000003");
        Table comments = server.store().table("comment", "comment_id");
        // pid "0" and root "0" make the seeded comment a top-level one. As the first row it gets
        // comment_id 1.
        comments.add(new JSONObject().put("task_id", "1").put("uid", other.uid).put("username", other.username)
                .put("pid", "0").put("root", "0").put("p_username", "").put("content", "预算可以再高一点吗")
                .put("on_time", server.store().now()));
        logIn(member("13800000002", "0"));
        TaskDetailActivity a = detail("设计一个标志");
        click(a, R.id.head_showEdit);
        send(a, "什么时候需要交稿？");
        assertEquals("留言成功", toast());
        // The count is the seeded comment plus the new one.
        assertEquals("(2)", text(a, R.id.task_ly_num));
        // Index 1 is the seeded comment, which means the new comment is listed first. The reply's
        // pid is therefore 1, the seeded comment's id.
        tapComment(a, 1);
        send(a, "预算已经不低了");
        assertEquals("回复成功", toast());
        assertEquals("1", comments.last("content", "预算已经不低了").getString("pid"));
        // Index 0 is the user's own new comment. Its dialog offers delete, which is then confirmed
        // in a second dialog.
        tapComment(a, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.del_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        settle();
        assertEquals("删除成功", toast());
        assertNull(comments.last("content", "什么时候需要交稿？"));
        assertEquals("(1)", text(a, R.id.task_ly_num));
    }
}
