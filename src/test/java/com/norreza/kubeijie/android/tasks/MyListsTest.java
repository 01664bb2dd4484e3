/*
 * Covers the personal lists opened from home's menu by position: 5 for published, 6 for joined and
 * 7 for favourites. The first test filters the published list by model and status in a popup and
 * checks the rows before and after. The second favourites a joined task from its row star and
 * removes it again from the favourites list. Each result is confirmed in the store through
 * HomeCalls.favorite.
 */
package com.norreza.kubeijie.android.tasks;

import android.view.View;
import android.widget.RadioButton;

import com.norreza.kubeijie.android.MyFavoriteActivity;
import com.norreza.kubeijie.android.MyJoinActivity;
import com.norreza.kubeijie.android.MyTaskActvity;
import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.widget.TaskChoiceView;

import org.json.JSONObject;
import org.junit.Test;

import stub.backend.HomeCalls;
import stub.backend.User;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MyListsTest extends TaskTestBase {

    /** My published tasks, then only the bidding ones still open (model and status picked in the filter). */
    @Test
    public void publishedTasksAreFilteredByModelAndStatus() throws Exception {
        User boss = member("13800000001", "0");
        task(boss, "设计一个标志", "1", "1", "500.00");
        biddingTask(boss, "开发一个网站", "1", "0");
        // A task published by another user must never appear in the boss's list.
        task(user("13800000002"), "别人的任务", "1", "1", "300.00");
        logIn(boss);
        MyTaskActvity mine = (MyTaskActvity) menu(openHome(), 5);
        View list = mine.findViewById(R.id.require_listV);
        String shown = rows(list);
        assertTrue(shown, shown.contains("设计一个标志") && shown.contains("开发一个网站") && !shown.contains("别人的任务"));
        tap(mine.findViewById(R.id.choiceheadview), "任务模式 ▼");
        // Tapping the header opens the filter as a popup window, so its content is taken from the
        // latest popup.
        View filter = shadowOf(mine.getApplication()).getLatestPopupWindow().getContentView();
        tap(filter, "招标");
        // The TaskChoiceView's child 1 holds the status radio buttons. find returns the first one,
        // which is checked by default.
        View statuses = find(filter, TaskChoiceView.class).getChildAt(1);
        assertEquals(0xFF1E88E5, find(statuses, RadioButton.class).getCurrentTextColor()); // the checked first status's colour
        tap(filter, "进行中");
        // Closing the popup applies the filter. settle waits for the reloaded list.
        filter.findViewById(R.id.head_close_pop).performClick();
        settle();
        shown = rows(list);
        assertTrue(shown, shown.contains("开发一个网站") && !shown.contains("设计一个标志"));
    }

    /** A task I joined is favourited from My joined tasks and unfavourited in My favourites. */
    @Test
    public void joinedTaskIsFavouritedThenUnfavourited() throws Exception {
        JSONObject task = task(member("13800000001", "0"), "设计一个标志", "1", "1", "500.00");
        User worker = member("13800000002", "0");
        // A work row makes the worker a participant, so the task appears in the joined list.
        server.store().table("work", "work_id").add(new JSONObject().put("task_id", "1").put("uid", worker.uid)
                .put("username", worker.username).put("work_status", "0"));
        logIn(worker);
        MyJoinActivity joined = (MyJoinActivity) menu(openHome(), 6);
        row(joined.<android.widget.ListView>findViewById(R.id.require_listV), "设计一个标志")
                .findViewById(R.id.classify_item_img).performClick();
        settle();
        assertEquals("收藏成功", toast());
        assertNotNull(HomeCalls.favorite(server.store(), worker.uid, task.getString("task_id")));
        // Home is opened again to reach the favourites entry from its menu.
        MyFavoriteActivity favourites = (MyFavoriteActivity) menu(openHome(), 7);
        row(favourites.<android.widget.ListView>findViewById(R.id.require_listV), "设计一个标志")
                .findViewById(R.id.classify_item_img).performClick();
        settle();
        assertEquals("已取消收藏", toast());
        assertNull(HomeCalls.favorite(server.store(), worker.uid, task.getString("task_id")));
    }
}
