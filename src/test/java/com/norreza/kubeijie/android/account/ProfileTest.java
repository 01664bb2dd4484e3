/*
 * Tests three profile screens for a logged-in user. The first saves personal info, with an area
 * picked from a three-level popup and a cropped avatar. The second switches push categories, and
 * the third loads the bidding-rules web page. Assertions check the backend User fields and the
 * device preferences. For the avatar and the web page, the test reads the served content back over
 * HTTP from the URL the app holds.
 */
package com.norreza.kubeijie.android.account;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ToggleButton;

import com.norreza.kubeijie.android.Bid_RestrictionActivity;
import com.norreza.kubeijie.android.PersonBaseDataAvitvity;
import com.norreza.kubeijie.android.PushSettingActivity;
import com.norreza.kubeijie.android.R;

import org.junit.Test;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;

import stub.backend.User;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AccountTestBase {

    /**
     * QQ, e-mail, area from the picker and a cropped avatar; the avatar comes back by URL. The
     * bound phone, shown masked, stays stored in full.
     */
    @Test
    public void personalInfoIsSavedWithTheAvatar() throws Exception {
        User u = loggedInUser(PHONE, "secret1");
        prefs().setAuthMobile(1);
        PersonBaseDataAvitvity a = open(PersonBaseDataAvitvity.class);
        type(a, R.id.edit_userQQ, "10001");
        type(a, R.id.edit_userEmail, "zhang@example.com");
        type(a, R.id.isuseradd_editText, "科技园1号");
        a.findViewById(R.id.selctarea_btn).performClick();
        PopupWindow picker = shadowOf(a.getApplication()).getLatestPopupWindow();
        ViewGroup content = (ViewGroup) picker.getContentView();
        // The popup's child 0 is the button row and child 1 holds the three lists, one per level.
        ViewGroup lists = (ViewGroup) content.getChildAt(1);
        int[] rows = {2, 1, 0}; // 广东省, 深圳市, 南山区 in assets/area.csv
        // Levels are clicked in order 0 to 2, so each lower level is chosen after its parent.
        for (int level = 0; level < 3; level++) {
            ((ListView) lists.getChildAt(level)).performItemClick(null, rows[level], 0);
        }
        ((ViewGroup) content.getChildAt(0)).getChildAt(2).performClick();
        // Clicking the third child of the button row confirmed the choice; the label joins the
        // three names with hyphens.
        assertEquals("广东省-深圳市-南山区", text(a, R.id.selectarea));
        pickPhoto(a, R.id.user_head_img);
        // Picking a photo makes the activity start a crop intent for a result; its EXTRA_OUTPUT
        // URI names the file the crop result is read from.
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        // The test writes known bytes to that file itself, then delivers RESULT_OK, so the upload
        // carries exactly these bytes.
        Files.write(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(),
                "cropped avatar".getBytes("UTF-8"));
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent());
        click(a, R.id.tijiao);
        assertEquals(a.getString(R.string.base_setting_success_pass), toast());
        assertEquals(10100, shadowOf(a).getResultCode());
        assertEquals("10001", prefs().getQq());
        assertEquals(PHONE, prefs().getUserPhone());
        assertEquals("zhang@example.com", u.email);
        // The store keeps ids, not names: 20, 24 and 25 belong to the three rows picked above.
        assertEquals("20/24/25", u.provinceId + "/" + u.cityId + "/" + u.areaId);
        assertEquals(u.pic, prefs().getUserIcon());
        // Fetching u.pic proves the server stored and serves the uploaded bytes; the \A delimiter
        // makes next() return the whole stream.
        try (Scanner served = new Scanner(new URL(u.pic).openStream(), "UTF-8")) {
            assertEquals("cropped avatar", served.useDelimiter("\\A").next());
        }
    }

    /** The screen shows the filter the server keeps, and a toggle saves the new one there. */
    @Test
    public void pushKindsAreSwitched() {
        User u = loggedInUser(PHONE, "secret1");
        u.pushFilter = 1; // personal messages only
        PushSettingActivity a = open(PushSettingActivity.class);
        assertTrue(((ToggleButton) a.findViewById(R.id.pesonal_info_btn)).isChecked());
        assertFalse(((ToggleButton) a.findViewById(R.id.system_info_btn)).isChecked());
        // Switching system messages on, alongside personal ones, makes the server's filter 0, and
        // the preferences mirror it.
        click(a, R.id.system_info_btn);
        assertEquals(0, u.pushFilter);
        assertEquals(0, prefs().getPushSet());
    }

    /** The rules page is the server's, for the logged-in user (the token rides in the URL). */
    @Test
    public void biddingRulesPageIsShownForTheUser() throws Exception {
        loggedInUser(PHONE, "secret1");
        Bid_RestrictionActivity a = open(Bid_RestrictionActivity.class);
        ViewGroup web = (ViewGroup) a.findViewById(R.id.restriction_web);
        String url = null;
        // Keeps the last-loaded URL of any WebView child; other children leave url unchanged, and
        // it stays null if there is none.
        for (int i = 0; i < web.getChildCount(); i++) {
            url = web.getChildAt(i) instanceof WebView ? shadowOf((WebView) web.getChildAt(i)).getLastLoadedUrl() : url;
        }
        try (Scanner page = new Scanner(new URL(url).openStream(), "UTF-8")) {
            assertTrue(page.useDelimiter("\\A").next().contains("您当前的会员版本：普通版"));
        }
    }
}
