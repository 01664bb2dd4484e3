package com.norreza.kubeijie.android.shops;

import android.view.View;
import android.widget.ListView;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.ShopDetailActivity;
import com.norreza.kubeijie.android.TaskDetailActivity;
import com.norreza.kubeijie.android.fragment.WorkListFragment;

import org.json.JSONObject;
import org.junit.Test;

import stub.backend.User;

import static org.junit.Assert.*;

public class WorksTest extends ShopTestBase {

    /** The works tab of a task: sorted, filtered, a like, the submitter's shop. */
    @Test
    public void worksTabListsSortsFiltersLikesAndOpensAShop() throws Exception {
        User boss = member("13800000001", "0");
        JSONObject task = task(boss, "设计一个标志", "1", "1", "500").put("rw_num", "2").put("trust_cash", "500.00");
        User credited = user("13800000002"), plain = user("13800000003");
        shop(credited, "小陈设计", "1");
        server.store().table("mark", "mark_id").add(new JSONObject().put("to_uid", credited.uid).put("mark_status", "1"));
        work(task, credited, "手绘风格的标志", null).put("work_status", "2");
        work(task, plain, "简洁的咖啡杯标志", null);
        logIn(boss);
        TaskDetailActivity detail = detail("设计一个标志");
        tap(detail.findViewById(R.id.indicator), "稿件(2)");
        View tab = pick(detail.getSupportFragmentManager().getFragments(), WorkListFragment.class).getView();
        ListView list = (ListView) tab.findViewById(R.id.manuscript_listV);
        String shown = rows(list);
        assertTrue(shown, shown.indexOf("手绘风格") > shown.indexOf("简洁的咖啡杯")); // newest first
        choose(tab, R.id.head_paixu_layout, "诚信度");
        shown = rows(list);
        assertTrue(shown, shown.indexOf("手绘风格") < shown.indexOf("简洁的咖啡杯"));
        choose(tab, R.id.head_shaixuan_layout, "入围");
        shown = rows(list);
        assertTrue(shown, shown.contains("手绘风格") && !shown.contains("简洁的咖啡杯"));
        row(list, "手绘风格").findViewById(R.id.dianzan).performClick();
        settle();
        assertEquals("点赞成功", toast());
        assertEquals("(1)", text(row(list, "手绘风格"), R.id.dianzan_num));
        row(list, "手绘风格").findViewById(R.id.task_detail_employ_title_tv).performClick();
        settle();
        assertEquals("小陈设计", text(next(detail), R.id.shopname));
    }

    /** Opens the sort or filter panel of the works tab and picks the option. */
    private void choose(View tab, int panel, String option) {
        tab.findViewById(panel).performClick();
        tapRow((ListView) tab.findViewById(R.id.head_list), option);
    }
}
