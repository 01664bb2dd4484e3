/*
 * Base for services that talk to the server through the shared RequestManager, registered under
 * this instance's hash code as its request id. onCreate must run before download or request, since
 * both use the client and id set there. Replies to request arrive through the RequestCallback
 * methods, which subclasses implement as onResponse.
 */
package com.norreza.kubeijie.android.service;

import android.app.Service;

import com.norreza.kubeijie.android.net.RequestManager;
import com.norreza.kubeijie.android.net.RequestTask;

import java.util.HashMap;

public abstract class BaseDownloadService extends Service implements RequestManager.RequestCallback {

    private RequestManager httpClient;
    private int requestId;

    public void download(String downLoadUrl, String savePath, String fileName, String uri, RequestManager.UploadCallback callback) {
        httpClient.upload(downLoadUrl, savePath, fileName, uri, callback);
    }

    public void request(String url, HashMap<String, String> params, int isMode, RequestTask.LoadMode loadMode, String loadingMsg) {
        httpClient.postWithMode(url, params, isMode, loadMode, loadingMsg, requestId);
    }

    @Override
    public void k() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The hash code keys this service's callback registration, so each service instance gets
        // its own replies.
        requestId = hashCode();
        httpClient = RequestManager.getInstance(getApplicationContext());
        httpClient.registerCallback(this, requestId);
    }
}
