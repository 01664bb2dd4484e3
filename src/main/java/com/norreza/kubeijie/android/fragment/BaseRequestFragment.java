/*
 * Sends POST requests through the RequestManager singleton and receives their results as a
 * registered callback, tagging each request with this instance's hash code. c(Bundle) must run
 * before any request method, because it assigns requestManager and registers the tag; until then
 * every request method throws NullPointerException. m() removes the callback again, and subclasses
 * supply onResponse.
 */
package com.norreza.kubeijie.android.fragment;

import android.os.Bundle;
import android.view.WindowManager;

import com.norreza.kubeijie.android.net.RequestManager;
import com.norreza.kubeijie.android.net.RequestTask;

import java.util.HashMap;

public abstract class BaseRequestFragment extends BaseDialogFragment implements RequestManager.RequestCallback {

    private RequestManager requestManager;
    private int requestTag;

    /**
     * Every request variant passes requestTag, the same value registered in c(Bundle).
     */
    public void request(String urlPath, HashMap<String, String> postParams) {
        requestManager.postWithCode(urlPath, postParams, requestTag);
    }

    public void requestWithExtra(String url, HashMap<String, String> headerParams, HashMap<String, String> postParams, int type) {
        requestManager.postWithHeaders(url, headerParams, postParams, type, requestTag);
    }

    public void requestWithType(String urlPath, HashMap<String, String> postParams, int returnType, RequestTask.LoadMode loadMode, String extra){
        requestManager.postWithMode(urlPath, postParams, returnType, loadMode, extra, requestTag);
    }

    public void sendRequest(String urlPath, HashMap<String, String> postParams, int returnType, RequestTask.LoadMode loadMode, String extra) {
        // Delegates to requestWithType with the same arguments.
        requestWithType(urlPath, postParams, returnType, loadMode, extra);
    }

    /**
     * Unlike requestWithType, loadMode here is a plain int, and it goes to postWithTag.
     */
    public void requestPage(String urlPath, HashMap<String, String> postParams, int returnType, int loadMode, String extra) {
        requestManager.postWithTag(urlPath, postParams, returnType, loadMode, extra, requestTag);
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        b().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Each fragment registers its callbacks under its own tag.
        requestTag = this.hashCode();
        requestManager = RequestManager.getInstance(b().getApplicationContext());
        requestManager.registerCallback(this, requestTag);
    }

    @Override
    public void k() {
        // Calls finish() on b() and does not call super.k().
        b().finish();
    }

    @Override
    public void m() {
        super.m();
        // The callback is removed after super.m() returns.
        requestManager.removeCallback(this);
    }
}
