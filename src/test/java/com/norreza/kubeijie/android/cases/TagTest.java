/*
 * Tests the tag screens against the back-end store. Tags are chosen per industry group in
 * TagManagerActivity, listed and re-saved in MyTagActivity, and stored as rows of the "tag" table
 * keyed by uid. The helpers read the stored indus_id values back and check which side-menu
 * category lists the owner's shop, so a saved tag is seen to change the talents tab. The second
 * test seeds a full set of ten to check the limit and the unchanged-set case.
 */
package com.norreza.kubeijie.android.cases;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.norreza.kubeijie.android.HomeActivity;
import com.norreza.kubeijie.android.MyTagActivity;
import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.TagManagerActivity;
import com.norreza.kubeijie.android.fragment.SuperiorFragment;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import stub.backend.User;

import static org.junit.Assert.*;

public class TagTest extends CaseTestBase {

    /**
     * Collects the indus_id of each tag row stored for u, in table order; an empty list means no
     * tag is saved.
     */
    private List<String> tags(User u) {
        List<String> ids = new ArrayList<String>();
        for (org.json.JSONObject t : server.store().table("tag", "tag_id").where("uid", u.uid)) {
            ids.add(t.optString("indus_id"));
        }
        return ids;
    }

    /** The shop's talents row under a category of the side list (the talents tab). */
    private boolean listedUnder(HomeActivity home, String category) {
        // Opens the side menu on each call, so the helper can run twice in a row for two
        // categories.
        click(home, R.id.head_right_nav_btn);
        tapItem((ListView) home.findViewById(R.id.expandable_ListView), category);
        ListView shops = list(tab(home, SuperiorFragment.class));
        return shops.isShown() && rows(shops).contains("小王设计工作室");
    }

    @Test
    public void tagsChosenByIndustryAreSavedShownAndDeleted() throws Exception {
        User u = shopOwner();
        HomeActivity home = openHome();
        MyTagActivity mine = (MyTagActivity) menu(home, 1);
        click(mine, R.id.add_btn);
        TagManagerActivity choose = (TagManagerActivity) next(mine);
        // Confirming with nothing selected must be refused with the "choose at least one tag"
        // toast.
        click(choose, R.id.ok_btn);
        assertEquals("请至少选择一个标签", toast());
        ExpandableListView groups = (ExpandableListView) choose.findViewById(R.id.exp_listv);
        groups.expandGroup(0);
        // Gives the list a height of 2000 so the expanded group's children are laid out as rows
        // that tapItem can find.
        layOut(groups, 2000);
        tapItem(groups, "LOGO设计");
        tapItem(groups, "海报设计");
        click(choose, R.id.ok_btn);
        assertEquals("标签已保存", toast());
        back(mine, choose);
        View shown = mine.findViewById(R.id.groupList);
        layOut(shown, 400);
        // Tapping LOGO设计 here and saving leaves exactly one stored id, "31", so the set went from
        // two tags to one.
        tap(shown, "LOGO设计");
        click(mine, R.id.mytag_btn);
        assertEquals("标签已保存", toast());
        assertEquals(java.util.Arrays.asList("31"), tags(u));
        tap(home.findViewById(R.id.content).findViewById(R.id.indicator), "找人才");
        // The remaining tag puts the shop under the design category of the side menu but not under
        // development.
        assertTrue(listedUnder(home, "设计"));
        assertFalse(listedUnder(home, "开发"));
    }

    /** The saved set reads back checked; an eleventh tag is refused, an unchanged set not sent. */
    @Test
    public void theSavedSetReadsBackAndHoldsTenAtMost() throws Exception {
        User u = shopOwner();
        // Seeds exactly ten tag rows for the owner, so the screen opens already at the limit.
        for (String id : "30,31,32,33,34,35,36,37,38,39".split(",")) {
            server.store().table("tag", "tag_id").add(new org.json.JSONObject().put("uid", u.uid).put("indus_id", id));
        }
        TagManagerActivity choose = open(TagManagerActivity.class);
        ExpandableListView groups = (ExpandableListView) choose.findViewById(R.id.exp_listv);
        groups.expandGroup(5);
        layOut(groups, 2000);
        tapItem(groups, "英语翻译");
        assertEquals("最多只能选择10个标签", toast());
        click(choose, R.id.ok_btn);
        // The checked set equals what was loaded, so ok reports "tags unchanged", and the store
        // still holds ten rows.
        assertEquals("标签没有变化", toast());
        assertEquals(10, tags(u).size());
    }
}
