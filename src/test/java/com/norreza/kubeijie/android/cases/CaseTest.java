/*
 * Covers a shop owner's cases in two tests. One creates a case with a photo from the side menu and
 * sees it in the waterfall list, its detail, and the shop page's intro tab. The other filters by
 * category, renames a case and deletes it. Tests seed the stub backend's case and case_cate tables
 * directly, drive the screens through CaseTestBase helpers, and read results back from both the
 * list's cards and the stored rows. cards and shown pull out the list's cards and their visible
 * text so that assertions can match on it.
 */
package com.norreza.kubeijie.android.cases;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.norreza.kubeijie.android.CaseActivity;
import com.norreza.kubeijie.android.CaseManagementActivity;
import com.norreza.kubeijie.android.CaseManagementDetailActivity;
import com.norreza.kubeijie.android.CaseManagementEditActivity;
import com.norreza.kubeijie.android.HomeActivity;
import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.ShopDetailActivity;
import com.norreza.kubeijie.android.fragment.ShopIntroFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import stub.backend.User;

import static org.junit.Assert.*;

public class CaseTest extends CaseTestBase {

    /** The waterfall list's cards. */
    private static ViewGroup cards(CaseManagementActivity a) {
        // The cards sit inside the list view's first child, so card counts and texts are read one
        // level down.
        return (ViewGroup) ((ViewGroup) a.findViewById(R.id.list)).getChildAt(0);
    }

    /**
     * Gathers the text under v through texts, so that assertions can match a card's name and
     * category lines together.
     */
    private static String shown(View v) {
        StringBuilder b = new StringBuilder();
        texts(v, b);
        return b.toString();
    }

    /**
     * The shop has no category yet: the edit screen asks for one, then the case is saved with its
     * photo; it shows in the list, its detail, and on the shop's page and the portfolio full screen.
     */
    @Test
    public void aNewCaseIsSavedWithItsPhotoAndShown() throws Exception {
        User u = shopOwner();
        HomeActivity home = openHome();
        CaseManagementActivity list = (CaseManagementActivity) menu(home, 2);
        click(list, R.id.add_btn);
        CaseManagementEditActivity edit = (CaseManagementEditActivity) next(list);
        // The shop has no category yet, so opening the edit screen shows the category dialog.
        // Confirming 平面设计 creates the category the card later shows.
        confirm("平面设计");
        type(edit, R.id.case_nameET, "餐厅标志");
        type(edit, R.id.case_depictET, "为一家餐厅设计的标志");
        click(edit, R.id.case_okBtn);
        // Saving without any picture is refused, so the case is not stored until pickPhoto has
        // added one.
        assertEquals("请至少添加一张案例图片", toast());
        pickPhoto(edit, 2015);
        click(edit, R.id.case_okBtn);
        assertEquals("案例添加成功", toast());
        back(list, edit);
        // The list refreshes after a delay, so 100 ms of device time pass before the cards are
        // read.
        later(100);
        // The cards' text is also the failure message, so a failing run shows what the list held.
        assertTrue(shown(cards(list)), shown(cards(list)).contains("餐厅标志\n分类：平面设计"));
        JSONObject stored = server.store().table("case", "case_id").last("uid", u.uid);
        assertEquals(u.shopId, stored.getString("shop_id"));
        // The first of the stored pics is also the case_pic of the row.
        assertEquals(stored.getJSONArray("pics").getString(0), stored.getString("case_pic"));
        cards(list).getChildAt(0).performClick();
        CaseManagementDetailActivity detail = (CaseManagementDetailActivity) next(list);
        assertEquals("为一家餐厅设计的标志", text(detail, R.id.detail_textTV));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.vp_pager).getVisibility());
        ShopDetailActivity shop = (ShopDetailActivity) menu(home, 0);
        // The shop's intro-and-works tab lists the case. Tapping its name opens a screen whose
        // opusdetail_title is checked.
        tap(shop.findViewById(R.id.indicator), "简介&作品");
        tap(pick(shop.getSupportFragmentManager().getFragments(), ShopIntroFragment.class).getView(), "餐厅标志");
        assertEquals("餐厅标志", text(next(shop), R.id.opusdetail_title));
    }

    /** A category's cases only; one is renamed and then deleted. */
    @Test
    public void aCategorysCaseIsEditedAndDeleted() throws Exception {
        User u = shopOwner();
        String logo = category(u, "标志设计"), web = category(u, "网页设计");
        // One case in each of two categories: opening 标志设计 must show only its own case, so the
        // count is 1.
        server.store().table("case", "case_id").add(new JSONObject().put("uid", u.uid).put("shop_id", u.shopId)
                .put("cate_id", web).put("case_name", "企业官网").put("case_desc", "官网").put("pics", new JSONArray()));
        JSONObject k = server.store().table("case", "case_id").add(new JSONObject().put("uid", u.uid)
                .put("shop_id", u.shopId).put("cate_id", logo).put("case_name", "餐厅标志").put("case_desc", "标志")
                .put("pics", new JSONArray()));
        CaseActivity cates = (CaseActivity) menu(openHome(), 3);
        tapItem((ListView) cates.findViewById(R.id.case_list), "标志设计");
        CaseManagementActivity list = (CaseManagementActivity) next(cates);
        assertEquals(1, cards(list).getChildCount());
        assertTrue(shown(cards(list)).contains("餐厅标志\n分类：标志设计"));
        cards(list).getChildAt(0).findViewById(R.id.case_edit).performClick();
        CaseManagementEditActivity edit = (CaseManagementEditActivity) next(list);
        // Lets the edit screen load the case before its category button is read.
        settle();
        assertTrue(shown(edit.findViewById(R.id.channel_btn)).contains("标志设计"));
        type(edit, R.id.case_nameET, "快餐店标志");
        // A photo is added so that the save also fills case_pic on the stored row k.
        pickPhoto(edit, 2015);
        click(edit, R.id.case_okBtn);
        assertEquals("案例修改成功", toast());
        back(list, edit);
        later(100);
        assertTrue(shown(cards(list)).contains("快餐店标志\n分类：标志设计"));
        // k is read again after the save, so the store keeps updating the object add returned.
        assertFalse(k.getString("case_pic").isEmpty());
        cards(list).getChildAt(0).findViewById(R.id.case_delete).performClick();
        // The delete dialog takes no input. Confirming it removes the row from the store and the
        // card from the list.
        confirm(null);
        assertEquals("删除成功", toast());
        assertNull(server.store().table("case", "case_id").get(k.getString("case_id")));
        assertEquals(0, cards(list).getChildCount());
    }

    /**
     * Adds a case_cate row for u and returns its generated cate_id.
     */
    private String category(User u, String name) throws Exception {
        return server.store().table("case_cate", "cate_id").add(new JSONObject().put("uid", u.uid)
                .put("cate_name", name)).getString("cate_id");
    }
}
