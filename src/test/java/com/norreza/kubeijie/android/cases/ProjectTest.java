/*
 * Tests a user's projects from side menu entry 23. The first test adds a project with a photo and
 * finds it in the user's list, its detail and the home find-project tab. The second edits a
 * project from its page and deletes it with a long press. tapPicture lays out the form's photo row
 * so that its tiles exist, then taps one; returnPicture, from the base, hands a picture back to
 * the form. Results are checked both on the screens and in the stub backend's project table.
 */
package com.norreza.kubeijie.android.cases;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.norreza.kubeijie.android.AddBusinessActivity;
import com.norreza.kubeijie.android.HomeActivity;
import com.norreza.kubeijie.android.ProjectActivity;
import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.StartBusinessActivity;
import com.norreza.kubeijie.android.fragment.FindProjectFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import stub.backend.User;

import static org.junit.Assert.*;

public class ProjectTest extends CaseTestBase {

    /** Taps the picture (or the add tile) at position of the project form's photo row. */
    private void tapPicture(AddBusinessActivity a, int position) {
        RecyclerView pics = (RecyclerView) a.findViewById(R.id.pic_list);
        // A RecyclerView creates its child tiles only during layout, so it is laid out before
        // getChildAt is used.
        layOut(pics, 200);
        pics.getChildAt(position).findViewById(R.id.item).performClick();
    }

    @Test
    public void aProjectIsAddedWithAPhotoAndListedEverywhere() throws Exception {
        User u = user(PHONE);
        logIn(PHONE);
        HomeActivity home = openHome();
        StartBusinessActivity mine = (StartBusinessActivity) menu(home, 23);
        click(mine, R.id.add_btn);
        AddBusinessActivity add = (AddBusinessActivity) next(mine);
        // An empty form is refused with a request for the project name.
        click(add, R.id.btn_save);
        assertEquals("请输入项目名称", toast());
        type(add, R.id.tv_prj_name, "社区团购");
        // The finishtime field takes the team name: the list row and the detail's tv_team both
        // show this value.
        type(add, R.id.finishtime, "邻里团队");
        type(add, R.id.professional, "5");
        type(add, R.id.describe, "社区团购平台");
        // With no pictures yet, position 0 is the add tile. Tapping it and then returning a
        // picture adds one file.
        tapPicture(add, 0);
        returnPicture(add);
        click(add, R.id.btn_save);
        assertEquals("项目添加成功", toast());
        back(mine, add);
        ListView list = (ListView) mine.findViewById(R.id.position_list);
        assertTrue(rows(list).contains("社区团购\n邻里团队"));
        tapItem(list, "社区团购");
        ProjectActivity detail = (ProjectActivity) next(mine);
        // The detail joins the team name and the member count, two spaces apart, with 人 appended.
        assertEquals("邻里团队  5人", text(detail, R.id.tv_team));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_r2).getVisibility());
        JSONObject stored = server.store().table("project", "e_id").last("uid", u.uid);
        assertEquals(1, stored.getJSONArray("files").length());
        tap(home.findViewById(R.id.content).findViewById(R.id.indicator), "找项目");
        assertTrue(rows(list(tab(home, FindProjectFragment.class))).contains("社区团购"));
    }

    /** Editing from the project's page: the photo wall shows the tapped picture; then it is deleted. */
    @Test
    public void aProjectIsEditedFromItsPageThenDeleted() throws Exception {
        User u = user(PHONE);
        // Seeds the project with one file row. files is attached to the project object so that the
        // screens see the existing picture.
        JSONObject p = server.store().table("project", "e_id").add(new JSONObject().put("uid", u.uid)
                .put("e_name", "社区团购").put("team_name", "邻里团队").put("team_member", "5")
                .put("e_intro", "社区团购平台").put("add_time", "2026-01-01"));
        String photo = server.store().url("img/banner1.png");
        JSONObject file = server.store().table("project_file", "file_id").add(new JSONObject()
                .put("e_id", p.getString("e_id")).put("save_name", photo));
        p.put("files", new JSONArray().put(file));
        logIn(PHONE);
        StartBusinessActivity mine = (StartBusinessActivity) menu(openHome(), 23);
        ListView list = (ListView) mine.findViewById(R.id.position_list);
        tapItem(list, "社区团购");
        ProjectActivity detail = (ProjectActivity) next(mine);
        click(detail, R.id.btn_r2);
        AddBusinessActivity edit = (AddBusinessActivity) next(detail);
        // With one existing picture, position 1 is the add tile. Position 0, tapped next, opens
        // the photo wall instead.
        tapPicture(edit, 1);
        returnPicture(edit);
        tapPicture(edit, 0);
        Intent wall = nextStarted(edit);
        // The wall intent carries every picture URL and the tapped position. The URL at that
        // position must be the seeded photo.
        assertEquals(photo, wall.getStringArrayListExtra("imgurls").get(wall.getIntExtra("position", -1)));
        type(edit, R.id.professional, "8");
        click(edit, R.id.btn_save);
        assertEquals("项目修改成功", toast());
        // Saving keeps the seeded file and adds the returned one, so p now lists two.
        assertEquals(2, p.getJSONArray("files").length());
        back(detail, edit);
        // Handing the edit's result back makes the detail show the new count of 8.
        assertEquals("邻里团队  8人", text(detail, R.id.tv_team));
        // The long-click listener is called directly for child 2 of the list, which opens the
        // delete dialog.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(2), 2, 0);
        confirm(null);
        assertEquals("删除成功", toast());
        assertFalse(rows(list).contains("社区团购"));
        assertNull(server.store().table("project", "e_id").get(p.getString("e_id")));
    }
}
