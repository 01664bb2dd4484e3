/*
 * Shows the tuo vip page in a web view, with a URL built from the url_version string and the
 * access token from UserPrefs, plus a debug flag when ModelPrefs reports both debug and online.
 * The URL is built and loaded once, when a(...) first inflates the view. No position or saved
 * state is kept, and m() destroys the web view before the base class removes its callback.
 */
package com.norreza.kubeijie.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.prefs.ModelPrefs;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.widget.ProgressWebView;

public class VipTuoWebFragment extends BaseRequestFragment {
    private View rootView;
    private ProgressWebView webView;
    private String url;
    private UserPrefs sessionManager;
    private ModelPrefs appConfig;

    private void initDependencies() {
        sessionManager = UserPrefs.getInstance(b());
        // Both prefs must be set before buildUrl, which reads each of them.
        appConfig = ModelPrefs.getInstance(b());
        buildUrl();
    }

    private void buildUrl() {
        // The token is read once here, so a later change to it is not seen by a page already
        // loaded.
        String param = "m.php?do=vip&view=tuo&ver="+a(R.string.url_version)+"&access_token="+sessionManager.getUserAccessToken();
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
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.layout_vip, null);
            initDependencies();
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
    public void m() {
        // webView is still null if the view was never built.
        if (webView != null) {
            webView.destroyWebView();
        }
        super.m();
    }
}
