/*
 * Shows the bid-restriction explanation page in a web view with a back button. onCreate reads the
 * user and model preferences, builds the page URL from them, then inflates the views and loads
 * that URL.
 */
package com.norreza.kubeijie.android;

import android.os.Bundle;
import android.view.View;

import com.norreza.kubeijie.android.prefs.ModelPrefs;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.util.LogUtils;
import com.norreza.kubeijie.android.widget.ProgressWebView;

// 投标限制
public class Bid_RestrictionActivity extends BaseActivity implements View.OnClickListener {

	private ModelPrefs config;
	private UserPrefs userInfo;
	private String url;

	private ProgressWebView webView;
    
    private void initView() {
    	findViewById(R.id.back_btn).setOnClickListener(this);
    	this.setNavTitle(getString(R.string.tbxz_note));
    	webView = (ProgressWebView) findViewById(R.id.restriction_web);
    	webView.disableScrollBars();
    	webView.loadUrl(url);
    }
    
    private void initData() {
    	userInfo = UserPrefs.getInstance(this);
    	config = ModelPrefs.getInstance(this);
    	// 组装url
    	buildUrl();
    }
    
    /**
     * Builds url as the root URL plus "m.php?do=limit_explain&ver=<version>&access_token=<token>".
     * It adds "&debug=1" only when the config is both in debug mode and online, and the logged
     * string stops before the token.
     */
    private void buildUrl() {
		String query = "m.php?do=limit_explain" +
				  "&ver=" + getString(R.string.url_version);
		String path = query + "&access_token=" + userInfo.getUserAccessToken();

		if (config.isDebug() && config.isOnline()) {
			path += "&debug=1";
		}

		url = config.getRootUrl() + path;
		
		// 日志中不输出access_token
		LogUtils.logError(config.getRootUrl() + query);
	}

	@Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.back_btn:
            finish();
            break;
        default:
            break;
        }
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bid_restriction);
        // initData must run first because initView loads the url field that buildUrl fills in.
        initData();
        initView();
    }

}
