/*
 * Shows a static about page by setting the navigation title and loading a bundled HTML asset into
 * a web view, with UTF-8 as the default text encoding.
 */
package com.norreza.kubeijie.android;

import android.os.Bundle;
import android.webkit.WebView;

public class AboutActivity extends BaseActivity {
	private WebView webView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_about);
		initView();
	}
	private void initView(){
		setNavTitle(getString(R.string.about_we));
		webView=(WebView) findViewById(R.id.webView1);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.loadUrl("file:///android_asset/about_dalu.html");
	}
}
