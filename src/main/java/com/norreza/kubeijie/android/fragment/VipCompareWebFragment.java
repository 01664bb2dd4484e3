/*
 * Shows a web page for the compare view, whose URL carries the position given to newInstance and
 * the url_version string, plus a debug flag when ModelPrefs reports both debug and online. The URL
 * is built and loaded once, when a(...) first inflates the view. position is saved in f(Bundle)
 * and read back from the saved state during that first build. m() destroys the web view before the
 * base class removes its request callback.
 */
package com.norreza.kubeijie.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.ModelPrefs;
import com.norreza.kubeijie.android.widget.ProgressWebView;

public class VipCompareWebFragment extends BaseRequestFragment {
    private int position = 0;
    private View rootView;
    private ProgressWebView webView;
    private String url;
    private ModelPrefs appConfig;

    public static VipCompareWebFragment newInstance(int position) {
        VipCompareWebFragment f = new VipCompareWebFragment();
        // Negative positions are clamped, so newInstance(-3) gives position 0.
        if (position < 0) {
            f.position = 0;
        } else {
            f.position = position;
        }
        return f;
    }

    private void initData(Bundle savedInstanceState) {
        // A saved "position" overrides the value set by newInstance.
        if (savedInstanceState != null) {
            this.position = savedInstanceState.getInt("position");
        }
        appConfig = ModelPrefs.getInstance(b());
        buildUrl();
    }

    private void buildUrl() {
        // For position 1 this starts with "m.php?do=vip&view=compare&top=1&ver=", followed by the
        // url_version string.
        String param = "m.php?do=vip&view=compare&top="+position+"&ver="+a(R.string.url_version);
        // Both flags must be true for "&debug=1" to be added.
        if (appConfig.isDebug() && appConfig.isOnline()) {
            param = param+"&debug=1";
        }
        // The root URL from ModelPrefs is put in front of the relative path.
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
