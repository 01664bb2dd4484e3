/*
 * Tests the case category list opened from the side menu. The first test adds, renames and deletes
 * categories through the add button and each row's swipe menu. The second checks paging by ten and
 * the refusal of duplicate names. Results are checked against both the list rows and the stub
 * backend's case_cate table.
 */
package com.norreza.kubeijie.android.cases;

import android.widget.ListView;

import com.norreza.kubeijie.android.CaseActivity;
import com.norreza.kubeijie.android.R;

import org.json.JSONObject;
import org.junit.Test;

import stub.backend.User;

import static org.junit.Assert.*;

public class CategoryTest extends CaseTestBase {

    @Test
    public void categoriesAreAddedRenamedAndDeletedBySwipe() throws Exception {
        User u = shopOwner();
        CaseActivity a = (CaseActivity) menu(openHome(), 3);
        ListView list = (ListView) a.findViewById(R.id.case_list);
        click(a, R.id.add_btn);
        // A name made only of spaces is refused as empty.
        confirm("  ");
        assertEquals("分类名称不能为空", toast());
        click(a, R.id.add_btn);
        confirm("平面设计");
        assertEquals("添加成功", toast());
        later(1000); // the list refreshes itself a second later
        assertTrue(rows(list).contains("平面设计"));
        // In the swipe menu, item 0 renames the row and item 1 deletes it.
        swipeMenu(list, "平面设计", 0);
        confirm("品牌设计");
        assertEquals("修改成功", toast());
        assertTrue(rows(list).contains("品牌设计"));
        assertEquals("品牌设计", server.store().table("case_cate", "cate_id").last("uid", u.uid).getString("cate_name"));
        swipeMenu(list, "品牌设计", 1);
        confirm(null);
        assertEquals("删除成功", toast());
        // After the delete, u has no case_cate row left, so last returns null.
        assertNull(server.store().table("case_cate", "cate_id").last("uid", u.uid));
    }

    /** Ten a page; a name is not given twice, adding or renaming. */
    @Test
    public void categoriesPageByTenAndKeepTheirNamesApart() throws Exception {
        User u = shopOwner();
        // Eleven categories: ten fill the first page, so 分类11 appears only after the load-more
        // footer is tapped.
        for (int i = 1; i <= 11; i++) {
            server.store().table("case_cate", "cate_id").add(new JSONObject().put("uid", u.uid).put("cate_name", "分类" + i));
        }
        CaseActivity a = open(CaseActivity.class);
        ListView list = (ListView) a.findViewById(R.id.case_list);
        assertFalse(rows(list).contains("分类11"));
        // Lays the list out tall enough for the footer row to exist as a child that can be tapped.
        layOut(list, 4000);
        tap(list, "点击或上拉加载更多");
        assertTrue(rows(list).contains("分类11"));
        click(a, R.id.add_btn);
        confirm("分类1");
        assertEquals("该分类已存在", toast());
        // Renaming 分类2 to a name already taken fails and leaves the row as it was.
        swipeMenu(list, "分类2", 0);
        confirm("分类3");
        assertEquals("该分类已存在", toast());
        assertTrue(rows(list).contains("分类2"));
    }
}
