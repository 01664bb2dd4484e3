/*
 * Checks the three web tabs of the VIP screen for a user holding an active level-2 VIP with a
 * shop. For each tab it taps the title, finds the WebView inside that tab's fragment, and checks
 * the URL it loaded, the HTML the back end serves for that URL, and the page's "vip" JavaScript
 * bridge. Robolectric's WebView records URLs and registered interfaces but runs no script, so the
 * test fetches each page itself with page() and calls the bridge by hand.
 */
package com.norreza.kubeijie.android.cases;

import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.norreza.kubeijie.android.BuyVipActivity;
import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.VipActivity;
import com.norreza.kubeijie.android.fragment.VipCompareWebFragment;
import com.norreza.kubeijie.android.fragment.VipMyWebFragment;
import com.norreza.kubeijie.android.fragment.VipTuoWebFragment;
import com.norreza.kubeijie.android.widget.ProgressWebView;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stub.backend.User;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class VipPagesTest extends CaseTestBase {

    /** The page the web view was given, as the back end serves it. */
    private static String page(WebView web) throws Exception {
        // Reopens the recorded URL with java.net.URL, so the back end must answer on that URL.
        // Try-with-resources closes the stream.
        try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The host's web view runs no pages: the URL each tab loads, the page served for it, and its "vip" bridge. */
    @Test
    public void theThreeTabsLoadTheUsersPagesAndTheirButtonBuys() throws Exception {
        User u = user(PHONE);
        u.vipLevel = "2";
        u.vipName = "旗舰版";
        u.vipStart = server.store().now();
        // The VIP period runs one year from the store's clock: 365 days of 86400 seconds each, so
        // both values are in seconds.
        u.vipEnd = u.vipStart + 365 * 86400L;
        shop(u, "小王设计工作室", "1");
        logIn(PHONE);
        VipActivity a = (VipActivity) menu(openHome(), 15);
        String[] titles = {"旗舰版", "我的VIP", "版本对比"};
        Class<?>[] tabs = {VipTuoWebFragment.class, VipMyWebFragment.class, VipCompareWebFragment.class};
        // Only the query up to "ver=" is checked, so any version value passes. The my tab carries
        // top=2 and the compare tab top=0.
        String[] urls = {"view=tuo&ver=", "view=my&top=2&ver=", "view=compare&top=0&ver="};
        String[] shows = {"白金版 ¥2400/年", "会员版本：旗舰版", "旗舰版</td><td>¥1200"};
        for (int i = 0; i < 3; i++) {
            tap(a.findViewById(R.id.indicator), titles[i]);
            // pick finds the fragment of the tab's class among those the support fragment manager
            // holds, and find searches its view for the WebView.
            WebView web = find(((Fragment) pick(a.getSupportFragmentManager().getFragments(), tabs[i])).getView(), WebView.class);
            assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains(urls[i]));
            String html = page(web);
            // The page must show the tab's content and call vip.startFunction(), the hook that the
            // next line invokes directly.
            assertTrue(html, html.contains(shows[i]) && html.contains("vip.startFunction()"));
            ((ProgressWebView.VipJsInterface) shadowOf(web).getJavascriptInterface("vip")).startFunction();
            assertEquals(BuyVipActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        }
    }
}
