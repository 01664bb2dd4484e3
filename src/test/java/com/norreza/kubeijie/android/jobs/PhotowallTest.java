/*
 * Checks the full-screen picture pager. It opens on the picture whose button was tapped, swipes to
 * another, and saves the shown one under the device's external storage, or reports that there is
 * no storage. The storage state is forced through ShadowEnvironment first, since saving depends on
 * it.
 */
package com.norreza.kubeijie.android.jobs;

import android.content.Intent;
import android.os.Environment;

import com.norreza.kubeijie.android.PersonalprofileActivity;
import com.norreza.kubeijie.android.PhotowallActivity;
import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.fragment.PersonalCertificateFragment;
import com.norreza.kubeijie.android.widget.WKViewPager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

import stub.backend.User;

import static org.junit.Assert.*;

/** Pictures full screen: opened from a screen's pictures, swiped, one saved to the device's storage. */
public class PhotowallTest extends JobTestBase {

    @Test
    public void certificatePicturesOpenFullScreenSwipeAndSaveOne() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the device's storage
        User u = loggedInUser("13800000001", "secret1");
        // Two certificate rows with served picture URLs give the pager two pages.
        String[] pics = {server.store().url("img/banner1.png"), server.store().url("img/banner2.png")};
        for (String pic : pics) {
            server.store().table("cert", "cert_id").add(new JSONObject().put("uid", u.uid)
                    .put("cert_name", "证书").put("cert_pic", pic));
        }
        PersonalprofileActivity profile = open(PersonalprofileActivity.class);
        pick(profile.getSupportFragmentManager().getFragments(), PersonalCertificateFragment.class)
                .getView().findViewById(R.id.certificate_two_btn).performClick();
        PhotowallActivity wall = (PhotowallActivity) next(profile);
        WKViewPager pager = (WKViewPager) wall.findViewById(R.id.vp_pager);
        // The second certificate's button opens the pager on index 1, its own picture.
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        settle();
        click(wall, R.id.save_pic);
        // The file name is the picture's URL encoded, so its slashes and colon become escapes and
        // it stays a single name inside demoapp.
        File saved = new File(Environment.getExternalStorageDirectory(), "demoapp/" + URLEncoder.encode(pics[0]));
        // The toast names the folder, which is the saved file's parent.
        assertEquals(wall.getString(R.string.save_success, saved.getParent()), toast());
        assertTrue(saved.length() > 0);
    }

    @Test
    public void savingWithoutStorageSaysSo() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        ArrayList<String> pics = new ArrayList<String>(Arrays.asList(server.store().url("img/banner1.png")));
        // Opened straight from an imgurls extra, with no profile behind it.
        PhotowallActivity wall = open(PhotowallActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PhotowallActivity.class).putExtra("imgurls", pics));
        click(wall, R.id.save_pic);
        assertEquals(wall.getString(R.string.sdcard_unkonw), toast());
    }
}
