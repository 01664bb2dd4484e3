/*
 * Shows the user's own vip page in a web view, with a URL built from the position given to
 * newInstance, the url_version string and the access token from UserPrefs. A debug flag is added
 * when ModelPrefs reports both debug and online. The URL is built and loaded once, when a(...)
 * first inflates the view. position is saved in f(Bundle) and restored on that first build, and
 * m() destroys the web view before the base class removes its callback.
 */
package com.norreza.kubeijie.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.ModelPrefs;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.widget.ProgressWebView;

public class VipMyWebFragment extends BaseRequestFragment {
    private View rootView;
    private ProgressWebView webView;
    private int position = 0;
    private String url;
    private UserPrefs sessionManager;
    private ModelPrefs appConfig;

    public static VipMyWebFragment newInstance(int position) {
        VipMyWebFragment f = new VipMyWebFragment();
        // Negative positions are clamped, so newInstance(-1) gives position 0.
        if (position < 0) {
            f.position = 0;
        } else {
            f.position = position;
        }
        return f;
    }

    private void initData(Bundle savedInstanceState) {
        // Both prefs must be set before buildUrl, which reads each of them.
        appConfig = ModelPrefs.getInstance(b());
        sessionManager = UserPrefs.getInstance(b());
        if (savedInstanceState != null) {
            this.position = savedInstanceState.getInt("position");
        }
        buildUrl();
    }

    private void buildUrl() {
        // The token is read only when the URL is built, so a later change to it is not seen until
        // this view is built again.
        String param = "m.php?do=vip&view=my&top="+position+"&ver="+a(R.string.url_version)+"&access_token="+sessionManager.getUserAccessToken();
        // Both flags must be true for "&debug=1" to be added.
        if (appConfig.isDebug() && appConfig.isOnline()) {
            param = param+"&debug=1";
        }
        url = appConfig.getRootUrl() + param;
    }

    private void initWebView() {
        webView = (ProgressWebView) rootView.findViewById(R.id.vip_web);
        webView.disableScrollBars();
        webView.loadUrl(url);
    }

    // The view is inflated once and reused on later calls.
    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call reads savedInstanceState; later calls reuse the page already loaded.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.layout_vip, null);
            initData(savedInstanceState);
            initWebView();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onResponse(RequestTask requestTask) {

    }

    @Override
    public void f(Bundle outState) {
        super.f(outState);
        outState.putInt("position", position);
    }

    @Override
    public void m() {
        // webView is still null if the view was never built.
        if (webView != null) {
            webView.destroyWebView();
        }
        super.m();
    }
}
