/*
 * Base activity for screens that talk to the server through the shared RequestManager. onCreate
 * tags this activity with its own hash code and registers it as the callback for that tag, and
 * every send method passes the same tag with its request. onDestroy removes the callback again.
 * Subclasses supply onResponse and the rest of the callback interface.
 */
package com.norreza.kubeijie.android;

import android.os.Bundle;

import com.norreza.kubeijie.android.net.RequestManager;
import com.norreza.kubeijie.android.net.RequestTask;

import java.util.HashMap;

/**
 * Api 父类
 */
public abstract class ApiActivity extends BaseActivity implements RequestManager.RequestCallback {


    /**
     * Set from hashCode() in onCreate and passed with every request this activity sends.
     */
    private int requestTag;
    /**
     * Null until onCreate has run, so none of the send methods can be called before then.
     */
    private RequestManager requestManager;

    /**
     * 发送请求
     *
     * @param url    请求的url
     * @param params 参数
     */
    public void sendRequest(String url, HashMap<String, String> params) {
        requestManager.postWithCode(url, params, requestTag);
    }

    public void sendRequestWithType(String url, HashMap<String, String> params, int method, int requestCode, String tag) {
        requestManager.postWithTag(url, params, method, requestCode, tag, requestTag);
    }

    public void sendRequestWithMode(String url, HashMap<String, String> params, int method, RequestTask.LoadMode loadMode, String tag) {
        requestManager.postWithMode(url, params, method, loadMode, tag, requestTag);
    }

    public void sendRequestWithExtras(String url, HashMap<String, String> params, HashMap<String, String> header, int requestCode) {
        requestManager.postWithHeaders(url, params, header, requestCode, requestTag);
    }

    /**
     * The RequestCallback k call (session expired) closes this activity by default.
     */
    @Override
    public void k() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Ties requests to this instance; the same value is given to registerCallback just below.
        requestTag = hashCode();
        requestManager = RequestManager.getInstance(getApplicationContext());
        requestManager.registerCallback(this, requestTag);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate, so the two lifecycle calls stay paired.
        requestManager.removeCallback(this);
    }
}
