/*
 * Drives the success-case detail screen under Robolectric. The screen is opened with a Summary in
 * its "data" extra, and the test checks the title and description shown, the two picture views,
 * and which screen each tap starts.
 */
package com.norreza.kubeijie.android.cases;

import android.content.Intent;
import android.view.ViewGroup;

import com.norreza.kubeijie.android.LoginActivity;
import com.norreza.kubeijie.android.PhotowallActivity;
import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.SearchActivity;
import com.norreza.kubeijie.android.SuccessCaseDetailActivity;
import com.norreza.kubeijie.android.model.Summary;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

public class SuccessCaseTest extends CaseTestBase {

    /** Nothing in the app starts this screen: it is started with its "data" extra (title = art_id). */
    @Test
    public void anArticleShowsItsTextAndPicturesThenLeadsOn() {
        Summary article = new Summary();
        article.setTitle("1");
        article.setSummary("连锁餐饮品牌全案设计");
        SuccessCaseDetailActivity a = open(SuccessCaseDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SuccessCaseDetailActivity.class).putExtra("data", article));
        assertEquals("连锁餐饮品牌全案设计", text(a, R.id.nav_title));
        assertTrue(text(a, R.id.detail_desc_tv).contains("三天内收到四十余份稿件"));
        ViewGroup pictures = (ViewGroup) a.findViewById(R.id.linearList);
        // Two pictures are expected for this article, so the click below lands on the second one.
        assertEquals(2, pictures.getChildCount());
        pictures.getChildAt(1).performClick();
        Intent wall = nextStarted(a);
        assertEquals(PhotowallActivity.class.getName(), wall.getComponent().getClassName());
        // The photo wall gets the picture URLs in "imgurls", and index 1 must match the picture
        // clicked.
        assertEquals(server.store().url("img/case1_1.png"), wall.getStringArrayListExtra("imgurls").get(1));
        click(a, R.id.searchOrshare_btn);
        assertEquals(SearchActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        // No login happens in this test, so the edit button is expected to lead to the login
        // screen.
        click(a, R.id.edit_btn);
        assertEquals(LoginActivity.class.getName(), nextStarted(a).getComponent().getClassName());
    }
}
