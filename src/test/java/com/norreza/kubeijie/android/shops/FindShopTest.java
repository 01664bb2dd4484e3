/*
 * Finds shops from the home screen's talents tab in two ways. The first test filters the listed
 * shops by guarantee and then by the side menu's category. The second searches by keyword on the
 * search screen, with a guarantee filter chosen first. The private shop helper seeds one owner per
 * shop: a tag row whose indus_id the category filter matches on, and the shop's comma-separated
 * integrity_ids that the guarantee filter matches on.
 */
package com.norreza.kubeijie.android.shops;

import android.view.View;
import android.widget.ListView;

import com.norreza.kubeijie.android.HomeActivity;
import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.SearchActivity;
import com.norreza.kubeijie.android.ShopDetailActivity;
import com.norreza.kubeijie.android.fragment.ShopSearchFragment;
import com.norreza.kubeijie.android.fragment.SuperiorFragment;

import org.json.JSONObject;
import org.junit.Test;

import stub.backend.User;

import static org.junit.Assert.*;

public class FindShopTest extends ShopTestBase {

    /** A shop of a new user with a skill tag (indus_id) and the guarantees it joined. */
    private JSONObject shop(String phone, String name, String indusId, String guarantees) throws Exception {
        User owner = user(phone);
        // The tag row ties the owner's uid to a skill code; a shop is found by category only
        // through this row.
        server.store().table("tag", "tag_id").add(new JSONObject().put("uid", owner.uid).put("indus_id", indusId));
        // integrity_ids lists guarantee codes separated by commas; an empty string means the shop
        // joined none.
        return shop(owner, name, "1").put("integrity_ids", guarantees);
    }

    /** The talents tab by the side menu's category, then narrowed by the right menu's filter. */
    @Test
    public void talentsTabListsShopsByCategoryAndFilter() throws Exception {
        shop("13800000002", "标志设计店", "30", "1");
        shop("13800000003", "网站开发店", "34", "1,2");
        shop("13800000004", "商城开发店", "35", "");
        HomeActivity home = openHome();
        tap(home.findViewById(R.id.content).findViewById(R.id.indicator), "找人才");
        ListView list = list(tab(home, SuperiorFragment.class));
        click(home, R.id.head_right_search_btn);
        View menu = home.findViewById(R.id.fl_right_menu1);
        tapItem((ListView) menu.findViewById(R.id.slide_right), "保证完成");
        tap(menu, "确定");
        String shown = rows(list);
        // The guarantee filter keeps the two shops with guarantee codes and drops the one with
        // none.
        assertTrue(shown, shown.contains("标志设计店") && shown.contains("网站开发店") && !shown.contains("商城开发店"));
        click(home, R.id.head_right_nav_btn);
        // After the category is chosen, the web development shop stays and the logo design shop is
        // gone.
        tapItem((ListView) home.findViewById(R.id.expandable_ListView), "开发");
        shown = rows(list);
        assertTrue(shown, shown.contains("网站开发店") && !shown.contains("标志设计店"));
    }

    /** The right menu's keyword search with its filter, on the search screen's talents tab; a row opens the shop. */
    @Test
    public void searchFindsShopsByKeywordAndFilter() throws Exception {
        shop("13800000002", "网站开发店", "34", "1,2");
        shop("13800000003", "商城开发店", "35", "1");
        HomeActivity home = openHome();
        tap(home.findViewById(R.id.content).findViewById(R.id.indicator), "找人才");
        click(home, R.id.head_right_search_btn);
        View menu = home.findViewById(R.id.fl_right_menu1);
        // The filter is chosen before the keyword search, and it is applied there together with
        // the keyword.
        tapItem((ListView) menu.findViewById(R.id.slide_right), "售后保障");
        SearchActivity search = search(home, menu, "开发");
        ListView found = list(pick(search.getSupportFragmentManager().getFragments(), ShopSearchFragment.class));
        String shown = rows(found);
        // Both shop names match the keyword, so only the filter can drop the second shop; it
        // joined guarantee 1 alone, the first joined 1 and 2.
        assertTrue(shown, shown.contains("网站开发店") && !shown.contains("商城开发店"));
        tapRow(found, "网站开发店");
        // Tapping the found row opens the shop's detail with its name.
        assertEquals("网站开发店", text(next(search), R.id.shopname));
    }
}
