/*
 * Checks a shop owner's certificate tab on the profile screen. A slot whose name has no picture
 * blocks the submit. A slot with a gallery picture is uploaded, and its stored URL serves bytes.
 * On reopening, the saved name is locked and its button opens the picture full screen. The profile
 * is reached from the home screen's side-menu picture each time, so the second visit loads what
 * the back end stored.
 */
package com.norreza.kubeijie.android.resume;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.norreza.kubeijie.android.HomeActivity;
import com.norreza.kubeijie.android.PersonalprofileActivity;
import com.norreza.kubeijie.android.PhotowallActivity;
import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.fragment.PersonalCertificateFragment;

import org.json.JSONObject;
import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import stub.backend.User;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class CertificatePicturesTest extends ResumeTestBase {

    /** The certificates tab of the profile screen the side menu's picture opens for a shop owner. */
    private View certificates(HomeActivity home) {
        click(home, R.id.title_img);
        PersonalprofileActivity a = (PersonalprofileActivity) next(home);
        // The certificates tab is picked by tapping its title text anywhere in the window.
        tap(a.getWindow().getDecorView(), a.getString(R.string.personal_certificate_string));
        return pick(a.getSupportFragmentManager().getFragments(), PersonalCertificateFragment.class).getView();
    }

    /** A named slot needs a picture; a picture from the gallery is uploaded, then shown and opened full screen. */
    @Test
    public void certificatePictureIsUploadedAndShownAgain() throws Exception {
        User me = loggedInUser(PHONE, "secret1");
        prefs().setShopId(shop(me, "张三设计", "1").getString("shop_id"));
        HomeActivity home = openHome();
        View tab = certificates(home);
        Activity a = (Activity) tab.getContext();
        tab.findViewById(R.id.certificate_one_btn).performClick();
        returnPicture(a);
        type(a, R.id.certificate_one, "设计师证");
        // Slot two gets a name but no picture, which the submit refuses with a message.
        type(a, R.id.certificate_two, "无图证书");
        tab.findViewById(R.id.tijiao).performClick();
        settle();
        assertEquals(a.getString(R.string.personal_certificate_is_null), toast());
        // Clearing slot two's name leaves only the complete slot, which then submits.
        type(a, R.id.certificate_two, "");
        tab.findViewById(R.id.tijiao).performClick();
        settle();
        assertEquals(a.getString(R.string.personal_certificate_upload_success), toast());
        List<JSONObject> stored = server.store().table("cert", "cert_id").where("uid", me.uid);
        assertEquals(1, stored.size());
        try (InputStream served = new URL(stored.get(0).getString("cert_pic")).openStream()) {
            assertTrue(served.readAllBytes().length > 0);
        }
        tab = certificates(home);
        a = (Activity) tab.getContext();
        assertEquals("设计师证", text(a, R.id.certificate_one));
        // A saved certificate's name field is disabled, so the slot cannot be renamed.
        assertFalse(a.findViewById(R.id.certificate_one).isEnabled());
        tab.findViewById(R.id.certificate_one_btn).performClick();
        // Peeking leaves the intent queued, so next(a) can still open the pager it asks for.
        Intent wall = shadowOf(a).peekNextStartedActivity();
        assertEquals(Collections.singletonList(stored.get(0).getString("cert_pic")), wall.getStringArrayListExtra("imgurls"));
        assertTrue(next(a) instanceof PhotowallActivity);
    }
}
