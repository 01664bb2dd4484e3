/*
 * Covers browsing tasks: the search screen after it is rebuilt, favouriting from the tasks tab and
 * from search results, and opening a task's detail from its row. Tasks are seeded straight into
 * the stub store. The screens are driven through TaskTestBase helpers. Favourite state is read
 * back from the store with HomeCalls.favorite. The star helper taps a row's star and waits for the
 * request, and each tap toggles, so a second tap undoes the first.
 */
package com.norreza.kubeijie.android.tasks;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norreza.kubeijie.android.HomeActivity;
import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.SearchActivity;
import com.norreza.kubeijie.android.TaskDetailActivity;
import com.norreza.kubeijie.android.fragment.TaskSearchFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import stub.backend.HomeCalls;
import stub.backend.User;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class BrowseTest extends TaskTestBase {

    /** Turned (the screen made again), the search screen searches its word again on the new pages. */
    @Test
    public void turnedSearchScreenSearchesAgain() throws Exception {
        // One seeded task contains the search word "网站", so the rebuilt screen has a row to show.
        task(member("13800000003", "0"), "开发一个网站", "2", "1", "800.00");
        logIn(member("13800000002", "0"));
        openHome(); // the search screen is opened from home
        // setup() takes the activity through create, start and resume. The word reaches the screen
        // only through the searchWord extra.
        ActivityController<SearchActivity> screen = Robolectric.buildActivity(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("searchWord", "网站")).setup();
        // recreate() destroys the activity and builds a new instance, as a configuration change
        // would. The search must then run again in the new fragments.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // its search starts 200 ms after opening
        // settle lets the delayed search's response reach the list before the rows are read.
        settle();
        // The fragments are read from screen.get(), which after recreate is the new instance. The
        // joined row text is also the failure message.
        String shown = rows(list(pick(screen.get().getSupportFragmentManager().getFragments(), TaskSearchFragment.class)));
        assertTrue(shown, shown.contains("开发一个网站"));
    }

    /**
     * After the click, settle waits for the favourite request so the following toast check sees
     * its result.
     */
    private void star(ListView list, String title) {
        row(list, title).findViewById(R.id.classify_item_img).performClick();
        settle();
    }

    /** The tasks tab's star favourites and unfavourites a task; its row opens the detail. */
    @Test
    public void marketTaskIsFavouritedAndOpened() throws Exception {
        task(member("13800000001", "0"), "设计一个标志", "1", "1", "500.00");
        User me = member("13800000002", "0");
        logIn(me);
        HomeActivity home = tasksTab();
        ListView list = taskList(home);
        star(list, "设计一个标志");
        assertEquals("收藏成功", toast());
        // Favourites are keyed by the user's uid and the task id. The only seeded task got id "1".
        assertNotNull(HomeCalls.favorite(server.store(), me.uid, "1"));
        star(list, "设计一个标志");
        assertEquals("已取消收藏", toast());
        assertNull(HomeCalls.favorite(server.store(), me.uid, "1"));
        tapItem(list, "设计一个标志");
        TaskDetailActivity a = (TaskDetailActivity) next(home);
        assertEquals("设计一个标志", text(a, R.id.task_detail_title_tv));
        // The viewer has no work row on this task, so the bottom button offers a hand-in.
        assertEquals("我要交稿", text(a, R.id.btn_bottom));
    }

    /** A search by keyword and the filter's mode; its result is favourited and opened. */
    @Test
    public void searchedTaskIsFavouritedAndOpened() throws Exception {
        // Seeded in order, the tasks get ids 1, 2 and 3. Task 1 lacks the word. Task 3 has the
        // word but differs in its fourth argument, so only the mode filter can exclude it.
        task(member("13800000001", "0"), "设计一个标志", "1", "1", "500.00");
        task(member("13800000003", "0"), "开发一个网站", "2", "1", "800.00");
        task(member("13800000004", "0"), "开发一个商城网站", "2", "2", "900.00");
        User me = member("13800000002", "0");
        logIn(me);
        HomeActivity home = tasksTab();
        click(home, R.id.head_right_search_btn);
        View menu = home.findViewById(R.id.fl_right_menu0);
        tap(menu, "任务模式");
        tap(menu, "单人悬赏");
        tap(menu, "确定");
        click(home, R.id.head_right_search_btn);
        ((TextView) menu.findViewById(R.id.slide_right_edit)).setText("网站");
        tap(menu, "搜索");
        // nextStarted(home) takes the intent the keyword search started, and open builds
        // SearchActivity from it.
        SearchActivity search = open(SearchActivity.class, nextStarted(home));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // its search starts 200 ms after opening
        settle();
        ListView list = list(pick(search.getSupportFragmentManager().getFragments(), TaskSearchFragment.class));
        String shown = rows(list);
        assertTrue(shown, shown.contains("开发一个网站") && !shown.contains("设计一个标志") && !shown.contains("商城"));
        star(list, "开发一个网站");
        assertEquals("收藏成功", toast());
        // The expected hit is the second seeded task, hence id "2".
        assertNotNull(HomeCalls.favorite(server.store(), me.uid, "2"));
        tapItem(list, "开发一个网站");
        TaskDetailActivity a = (TaskDetailActivity) next(search);
        assertEquals("开发一个网站", text(a, R.id.task_detail_title_tv));
    }
}
