/*
 * Shows a web page whose address comes from the launching intent's "url" extra. onCreate inflates
 * the layout, puts the load layout into its loading state and hands off to initWebView.
 * initWebView configures the WebView, starts the load and installs a client. That client opens
 * tel: links in the dialer, drives the loading dialog from page start, error and finish events,
 * and reveals the content once a page finishes.
 */
package com.norreza.kubeijie.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norreza.kubeijie.android.widget.RKLoadLayout;
import com.norreza.kubeijie.android.widget.ToastUtil;

/**
 * web界面
 */
public class WebActivity extends BaseActivity {

    private WebView webView;
    private RKLoadLayout loadingLayout;
    private String url;

    private void initWebView() {
        // An absent or empty extra shows a toast and closes the screen before any loading starts.
        url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            ToastUtil.show(this, "数据异常");
            finish();
        } else {
            // Keeps the WebView's own state out of the saved-instance bundle.
            webView.setSaveEnabled(false);
            webView.getSettings().setBlockNetworkImage(false);
            //默认网页没有JavaScript支持,添加才能支持；
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            // Wide viewport together with overview mode lays pages out at their full width, zoomed
            // out to fit the screen.
            webView.getSettings().setUseWideViewPort(true);
            // 设置可以支持缩放
            webView.getSettings().setSupportZoom(true);
            // Always loads from the network, never from the cache.
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            // The mixed-content setting exists only from API 21, hence the version check.
            if (Build.VERSION.SDK_INT >= 21) {
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            webView.loadUrl(url);
            webView.setWebViewClient(new WebViewClient() {

                // tel: 链接交给系统拨号界面处理
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    boolean invokeApp = false;
                    // Only tel: links are intercepted; returning true stops the WebView from
                    // loading them, while every other URL returns false so the WebView loads it
                    // itself.
                    if (url.startsWith("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        startActivity(intent);
                        invokeApp = true;
                    }
                    return invokeApp;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    showLoading();
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // An error hides the dialog but does not call showSuccess on the load layout.
                    hideLoading();
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // Cancelling rejects the page on any certificate error, so such a page does
                    // not load.
                    handler.cancel();
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    hideLoading();
                    // Swaps the load layout to its content view; this runs on every finished page,
                    // including later navigations.
                    loadingLayout.showSuccess(false);
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        webView = (WebView) findViewById(R.id.webview);
        loadingLayout = (RKLoadLayout) findViewById(R.id.loading_layout);
        loadingLayout.showLoading();
        initWebView();
    }
}
