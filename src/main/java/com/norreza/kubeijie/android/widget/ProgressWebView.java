/*
 * Stacks a WebView, an inflated error layout and a progress layout in one frame and switches their
 * visibility as a page loads. The progress layout shows first, then either the page or the error
 * layout once loading finishes. The loadFailed flag is set by the client's error callback and
 * cleared by loadUrl or the reload button, and it decides which of the two onPageFinished shows.
 * failedUrl holds the address the reload button loads again. A JavaScript object registered under
 * the name "vip" lets page scripts open BuyVipActivity.
 */
package com.norreza.kubeijie.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norreza.kubeijie.android.BuyVipActivity;
import com.norreza.kubeijie.android.R;

public class ProgressWebView extends FrameLayout {

    private WebView webView;
    private View progressView;
    private View errorView;
    private Button reloadButton;
    private String failedUrl;
    private Context context;
    /**
     * Set in onReceivedError and read in onPageFinished; it has to be cleared before each new
     * load, which loadUrl and the reload button both do, otherwise a good page would still be
     * covered by the error layout.
     */
    private boolean loadFailed = false;


    public ProgressWebView(Context context)
    {
        this(context, null);
    }

    public ProgressWebView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }

    @SuppressLint("NewApi")
    public ProgressWebView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initView(context);
    }

    @SuppressLint("JavascriptInterface")
    private void initView(Context context)
    {
        this.context = context;
        webView = new WebView(context);
        errorView = View.inflate(context, R.layout.layout_web_error, null);
        reloadButton = (Button) errorView.findViewById(R.id.web_reload);
        reloadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFailed = false;
                webView.loadUrl(failedUrl);
            }
        });
        progressView = View.inflate(context, R.layout.layout_rkloadlayout_progress, null);
        TextView tv = (TextView) progressView.findViewById(R.id.pb_text);
        tv.setText(R.string.loading_value);
        addView(webView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(errorView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Added last so the progress layout is drawn above the other two; this class only ever
        // hides it, in onPageFinished, and does not show it again.
        addView(progressView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        errorView.setVisibility(View.INVISIBLE);
        // The WebView starts hidden and is revealed only in onPageFinished when no error was
        // recorded for the load.
        webView.setVisibility(View.INVISIBLE);
        setJavaScriptEnabled(true);
        webView.setSaveEnabled(false);
        // Page scripts can reach VipJsInterface as the global object vip and call
        // vip.startFunction().
        webView.addJavascriptInterface(new VipJsInterface(), "vip");
        setupClient();
    }



    private void setupClient()
    {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progressView.setVisibility(INVISIBLE);
                if (loadFailed) {
                    webView.setVisibility(INVISIBLE);
                    errorView.setVisibility(VISIBLE);
                }else {
                    webView.setVisibility(VISIBLE);
                    errorView.setVisibility(INVISIBLE);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Recording the failure here, ahead of onPageFinished for the same load, is what
                // makes onPageFinished keep the error layout up instead of showing the page.
                loadFailed = true;
                failedUrl = failingUrl;
                webView.setVisibility(INVISIBLE);
                errorView.setVisibility(VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded in this same WebView and true is returned, so navigation
                // stays inside this view rather than being handed to another app.
                view.loadUrl(url);
                return true;
            }
        });
    }

    public void disableScrollBars()
    {
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
    }

    public void loadUrl(String url)
    {
        loadFailed = false;
        webView.loadUrl(url);
    }

    public void destroyWebView() {
        webView.destroy();
    }

    public WebSettings getSettings() {
        return webView.getSettings();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void setJavaScriptEnabled(boolean enabled) {
        webView.getSettings().setJavaScriptEnabled(enabled);
    }

    public void setWebViewClient(WebViewClient client) {
        // Replaces the client installed by setupClient, so the progress and error layouts are no
        // longer switched unless the new client does that itself.
        webView.setWebViewClient(client);
    }

    public class VipJsInterface {

        @JavascriptInterface
        public void startFunction() {
            System.out.println("click");
            // Starts BuyVipActivity from the context this view was constructed with.
            Intent intent = new Intent(context, BuyVipActivity.class);
            context.startActivity(intent);
        }

    }

}
