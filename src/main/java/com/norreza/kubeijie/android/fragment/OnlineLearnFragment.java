/*
 * Shows a training page in a WebView behind a load layout. On first creation, initData runs, the
 * WebView is set up, and request code 1 asks the server for the site index. onResponse then marks
 * success, and loadTrainingPage reads data.training and loads that URL. onPageFinished hides the
 * loading state. A failed request or a parse error switches the layout to its error state, and its
 * retry listener sends the request again. Each call of c(true) also prompts to open another app.
 */
package com.norreza.kubeijie.android.fragment;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norreza.kubeijie.android.HomeActivity;
import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.util.AppUtils;
import com.norreza.kubeijie.android.util.JsonWrapper;
import com.norreza.kubeijie.android.widget.RKLoadLayout;
import com.norreza.kubeijie.android.widget.RKLoadLayout.OnRetryListener;

import java.util.HashMap;

import org.json.JSONObject;

public class OnlineLearnFragment extends BaseRequestFragment {
    private HomeActivity activity;
    private View rootView;
    private RKLoadLayout loadLayout;
    private WebView webView;
    private UserPrefs userInfo;
    private String loadingText;
    private String url;

    public static OnlineLearnFragment newInstance() {
	return new OnlineLearnFragment();
    }

    /**
     * Runs before initViews64 because the load layout is first shown with loadingText there.
     */
    private void initData() {
	activity = HomeActivity.showMainMenu();
	loadingText = c().getString(
		R.string.loading_value);
	userInfo = UserPrefs.getInstance(b());
    }

    private void initViews64() {
	loadLayout = (RKLoadLayout) rootView.findViewById(R.id.rkLoadLayout);
	loadLayout.showLoadingMessage(loadingText);
	loadLayout.setRKRetryListener(new OnRetryListener() {

	    @Override
	    public void onRetry() {
		loadLayout.showLoadingMessage(loadingText);
		requestSiteIndex();
	    }
	});

	webView = (WebView) rootView.findViewById(R.id.webview);
	webView.setSaveEnabled(false);
	WebSettings settings = webView.getSettings();
	settings.setBlockNetworkImage(false);
	settings.setLoadWithOverviewMode(true);
	settings.setUseWideViewPort(true);
	settings.setSupportZoom(true);
	settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
	// Single-column layout applies on every model except the one named here. The same model also
	// skips the error view in onReceivedError.
	if (!Build.MODEL.equals("X9077")) {
	    settings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
	}
	webView.setWebViewClient(new WebViewClient() {

	    @Override
	    public void onPageStarted(WebView view, String url, Bitmap favicon) {
	    }

	    @Override
	    public void onPageFinished(WebView view, String url) {
		hideLoading();
	    }

	    @Override
	    public void onReceivedError(WebView view, int errorCode,
		    String description, String failingUrl) {
		if (!Build.MODEL.equals("X9077")) {
		    loadLayout.showError(false);
		}

		hideLoading();
	    }

	});

	// JavaScript is enabled before the first request goes out, so the page that loadTrainingPage
	// loads later runs with it on.
	webView.getSettings().setJavaScriptEnabled(true);
	requestSiteIndex();
    }

    private void requestSiteIndex() {
	HashMap<String, String> requestData = new HashMap<String, String>();
	requestData.put("view", "get_site_index");
	// onResponse matches request code 1. The retry listener calls this method again, so each retry
	// repeats the same request.
	sendRequest("m.php?do=public", requestData,
		1, null, "");
    }

    private void loadTrainingPage(String result) {
	try {
	    JSONObject mJsonObject = new JSONObject(result);
	    // Only a body status of 1 loads a page. Any other value leaves the success state that
	    // onResponse set. A missing data object makes getJSONObject throw, which shows the error
	    // view.
	    if (mJsonObject.getInt("status") == 1) {
		JSONObject data = mJsonObject.getJSONObject("data");
		JsonWrapper json = new JsonWrapper(data);
		url = json.getString2("training");
		webView.loadUrl(url);
	    }
	} catch (Exception e) {
	    loadLayout.showError(false);
	    e.printStackTrace();
	}
    }

    @Override
    public View a(LayoutInflater i, ViewGroup c, Bundle s) {

	if (rootView == null) {
	    rootView = i.inflate(R.layout.layout_onlinelearn,
		    null);
	    initData();
	    initViews64();
	} else {
	    ViewGroup vg = (ViewGroup) rootView.getParent();
	    if (vg != null) {
		vg.removeView(rootView);
	    }
	}
	return rootView;
    }

    @Override
    public void onResponse(RequestTask task) {
	try {
	    int requestCode = task.getRequestCode();
	    int status = task.getStatus();
	    String result = task.getDecodedData();
	    task.getLoadMode();
	    // The task's own status is checked here, before loadTrainingPage checks the status field
	    // inside the body. showSuccess runs before parsing, so a bad body can still flip the
	    // layout to error afterwards.
	    if (status == 1) {
		switch (requestCode) {
		case 1:
		    loadLayout.showSuccess(false);
		    loadTrainingPage(result);
		    break;
		}
	    } else {
		switch (requestCode) {
		case 1:
		    loadLayout.showError(false);
		    break;
		}
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    @Override
    public void c(boolean isVisibleToUser) {
	super.c(isVisibleToUser);
	// Each call with true repeats the prompt. A false call only reaches super.
	if (isVisibleToUser == true) {
	    AppUtils.promptOpenApp(HomeActivity.showMainMenu(), "com.nova.youthsaid");
	}
    }
}
