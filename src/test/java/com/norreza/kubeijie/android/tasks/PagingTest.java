/*
 * Checks that My tasks lists an employer's tasks ten at a time and that tapping the list's footer
 * loads the rest. Twelve tasks are made first, so a second page exists.
 */
package com.norreza.kubeijie.android.tasks;

import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.norreza.kubeijie.android.MyTaskActvity;
import com.norreza.kubeijie.android.R;

import org.junit.Test;

import stub.backend.User;

import static org.junit.Assert.*;

public class PagingTest extends TaskTestBase {

    /** My tasks come ten a page, newest first; the footer loads the rest. */
    @Test
    public void myTasksComeTenAPage() throws Exception {
        User boss = member("13800000001", "0");
        for (int i = 1; i <= 12; i++) {
            task(boss, "任务" + i, "1", "1", "100.00");
        }
        logIn(boss);
        MyTaskActvity mine = (MyTaskActvity) menu(openHome(), 5);
        ListView list = (ListView) mine.findViewById(R.id.require_listV);
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        assertEquals(10, adapter.getWrappedAdapter().getCount());
        // Newest first, the first page holds 任务12 down to 任务3, so 任务2 can only arrive with the
        // second page.
        assertFalse(rows(list).contains("任务2\n"));
        // The last position of the HeaderViewListAdapter is the footer view, while the wrapped
        // adapter's count leaves it out.
        adapter.getView(adapter.getCount() - 1, null, list).performClick(); // the load-more footer
        settle();
        assertEquals(12, adapter.getWrappedAdapter().getCount());
        assertTrue(rows(list).contains("任务2\n"));
    }
}
