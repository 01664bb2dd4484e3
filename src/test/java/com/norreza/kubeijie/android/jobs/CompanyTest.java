package com.norreza.kubeijie.android.jobs;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.norreza.kubeijie.android.JobDetailActivity;
import com.norreza.kubeijie.android.PositionsActivity;
import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.ReleseJobActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.User;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A company's jobs: post and edit jobs, manage them, the company profile, its talents. */
public class CompanyTest extends JobTestBase {

    /** The popup the last tap opened. */
    private static View popup(Activity a) {
        return shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void postsAJobFromMyJobsThenEditsIt() throws Exception {
        User boss = boss();
        PositionsActivity positions = (PositionsActivity) menu(openHome(), 20);
        click(positions, R.id.add_btn);
        ReleseJobActivity post = (ReleseJobActivity) next(positions);
        type(post, R.id.job_name, "安卓工程师");
        type(post, R.id.job_renshu, "3");
        type(post, R.id.job_tianshu, "30");
        type(post, R.id.job_zhize, "负责安卓客户端开发");
        click(post, R.id.lin_job_gongzi);
        tap(popup(post), "10000元以上");
        click(post, R.id.lin_job_address);
        ViewGroup picker = (ViewGroup) popup(post);
        int[] rows = {2, 1, 0}; // 广东省, 深圳市, 南山区 in assets/area.csv
        for (int level = 0; level < 3; level++) {
            ((ListView) ((ViewGroup) picker.getChildAt(1)).getChildAt(level)).performItemClick(null, rows[level], 0);
        }
        ((ViewGroup) picker.getChildAt(0)).getChildAt(2).performClick();
        click(post, R.id.relese_btn);
        assertEquals("发布成功", toast());
        JSONObject job = server.store().table("job", "position_id").last("uid", boss.uid);
        assertEquals("7|广东省,深圳市,南山区|0|5", job.getString("wages") + "|" + job.getString("area") + "|"
                + job.getString("nature") + "|" + job.getString("eduction"));
        JobDetailActivity detail = (JobDetailActivity) next(post);
        assertEquals("修改职位", text(detail, R.id.fastjob_btn));
        click(detail, R.id.fastjob_btn);
        ReleseJobActivity edit = (ReleseJobActivity) next(detail);
        assertEquals("10000元以上", text(edit, R.id.job_gongzi));
        type(edit, R.id.job_name, "高级安卓工程师");
        click(edit, R.id.relese_btn);
        assertEquals("修改成功", toast());
        assertEquals("高级安卓工程师|7|广东省,深圳市,南山区",
                job.getString("name") + "|" + job.getString("wages") + "|" + job.getString("area"));
        shadowOf(positions).receiveResult(post.getIntent(), Activity.RESULT_CANCELED, null);
        settle();
        assertTrue(rows(positions.findViewById(R.id.position_list)).contains("高级安卓工程师"));
    }

    @Test
    public void myJobsListOpensAndDeletesJobs() throws Exception {
        User boss = boss();
        job(boss, "安卓工程师");
        String director = job(boss, "技术总监").getString("position_id");
        PositionsActivity positions = (PositionsActivity) menu(openHome(), 20);
        ListView list = (ListView) positions.findViewById(R.id.position_list);
        tapItem(list, "技术总监");
        assertEquals(director, nextStarted(positions).getStringExtra("pos_id"));
        list.getOnItemLongClickListener().onItemLongClick(list, null, list.getHeaderViewsCount() + 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        settle();
        assertEquals("删除成功", toast());
        String shown = rows(list);
        assertTrue(shown, shown.contains("技术总监") && !shown.contains("安卓工程师"));
        assertEquals(1, server.store().table("job", "position_id").all().size());
    }
}
