package com.norreza.kubeijie.android.shops;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.tasks.TaskTestBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.User;

import static org.robolectric.Shadows.shadowOf;

/** The works and shops tests: records as the account, task and case screens store them. */
public abstract class ShopTestBase extends TaskTestBase {

    /** A real-name record of u that the reviewer passed (identity personal or company). */
    protected JSONObject realName(User u, String identity, String name) throws Exception {
        prefs().setAuthRealname(1);
        return server.store().table("realauth", "auth_id").add(new JSONObject().put("uid", u.uid)
                .put("identity", identity).put("realname", name).put("id_card", "110101199001011234")
                .put("leader", identity.equals("company") ? "张三" : "").put("zone", "19")
                .put("id_pic", "").put("id_pic_back", "").put("auth_status", "1").put("time", "0"));
    }

    /** Types into the field of a fragment's (or dialog's) view. */
    protected static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** Taps the row of the list (laid out or not, as the user scrolls to it) that shows the text. */
    protected void tapRow(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            StringBuilder shown = new StringBuilder();
            texts(list.getAdapter().getView(i, null, list), shown);
            if (shown.toString().contains(text)) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                settle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A work handed in (or a bid) on the task, as the hand-in screen stores it; files {name, path}. */
    protected JSONObject work(JSONObject task, User worker, String desc, JSONArray files) throws Exception {
        return server.store().table("work", "work_id").add(new JSONObject().put("task_id", task.getString("task_id"))
                .put("uid", worker.uid).put("username", worker.username).put("work_desc", desc)
                .put("work_time", String.valueOf(server.store().now())).put("work_status", "0").put("hide_work", "0")
                .put("files", files == null ? new JSONArray() : files));
    }

    /** Confirms the dialog showing now. */
    protected void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        settle();
    }

    /** Types into the comment popup showing now and sends it. */
    protected void send(Activity a, String text) {
        View popup = shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
        type(popup, R.id.task_detail_edit, text);
        popup.findViewById(R.id.task_detail_send_btn).performClick();
        settle();
    }
}
