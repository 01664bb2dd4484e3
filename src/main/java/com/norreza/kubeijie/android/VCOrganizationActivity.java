/*
 * Shows the page named by the "url" extra in a ProgressWebView, with scroll bars turned off and no
 * API requests, so onResponse does nothing. The web view is destroyed in onDestroy, guarded
 * against a null reference before calling super.onDestroy.
 */
package com.norreza.kubeijie.android;

import android.os.Bundle;

import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.widget.ProgressWebView;

public class VCOrganizationActivity extends ApiActivity {

    private ProgressWebView webView;

    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_vcoraganization);
        loadIntentData();
        initViews();
    }

    private void loadIntentData() {
        url = getIntent().getStringExtra("url");
    }

    private void initViews(){
        setNavTitle(getString(R.string.ctjg));
        webView = (ProgressWebView) findViewById(R.id.vc_web);
        webView.disableScrollBars();
        webView.loadUrl(url);
    }

    @Override
    public void onResponse(RequestTask requestTask) {

    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.destroyWebView();
        }
        super.onDestroy();
    }
}
