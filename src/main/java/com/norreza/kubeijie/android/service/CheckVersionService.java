/*
 * Runs once per incoming intent on the IntentService worker thread. It builds a fresh
 * RequestManager and UserPrefs, makes a blocking version-check request and parses the JSON reply.
 * It stores several server flags in UserPrefs and records whether an update exists. When the
 * server version is newer, it posts to the handler, which sends a local "updata" broadcast with
 * the download url, update text and force flag. forceUpdate and updateContent are set on the
 * worker thread and read later by the handler.
 */
package com.norreza.kubeijie.android.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.norreza.kubeijie.android.net.RequestManager;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.util.AppUtils;
import com.norreza.kubeijie.android.util.LogUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class CheckVersionService extends IntentService {

    private RequestManager httpClient;
    UserPrefs userPrefs;

    private int forceUpdate = 0;//是否强制更新版本标志位
    private String updateContent;

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {

            super.handleMessage(msg);

            switch (msg.what) {

                case 1:
                    Intent intent = new Intent();
                    // Receivers only get this if they register for the "updata" action with
                    // LocalBroadcastManager.
                    intent.setAction("updata");
                    intent.putExtra("url", (String) msg.obj);
                    intent.putExtra("updataContent", updateContent);
                    intent.putExtra("force_update", forceUpdate);
                    LocalBroadcastManager.getInstance(CheckVersionService.this).sendBroadcast(intent);
                    break;
            }
        }
    };

    public CheckVersionService() {
        super("UpdateService");
    }

    private void checkVersion() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("view", "android");

        // The synchronous call is acceptable only because onHandleIntent runs off the main thread.
        RequestTask result = httpClient.requestSync("m.php?do=check_version", params, 0);
        handleResult(result);
    }

    private void handleResult(RequestTask result) {
        // Status 1 is the transport-level result; any other status leaves every preference
        // untouched.
        if (result.getStatus() == 1)
            handleVersionJson(result.getDecodedData());
    }

    private void handleVersionJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            int status = jsonObject.getInt("status");
            // The inner JSON status is separate from the request status checked in handleResult.
            if (status == 1) {
                JSONObject data = jsonObject.getJSONObject("data");
                String version = data.getString("version");//更新版本号
                String url = data.getString("url");//更新地址
                // Set before the message is sent so the handler reads this reply's values when it
                // builds the broadcast.
                forceUpdate = data.getInt("force_update");//是否强制更新
                updateContent = data.getString("update_content");//升级内容

                userPrefs.setIsLoagWeike(data.getString("is_wkb"));
                userPrefs.setIsLoagGuzhu(data.getString("is_gzb"));
                userPrefs.setVcOrganization(data.getString("ck_url"));

                // A positive comparison is taken to mean the server version is newer than the
                // installed one, and only then is the update flag set to true.
                if (AppUtils.compareVersion(version, AppUtils.getVersionName(this)) > 0) {
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    msg.obj = url;
                    handler.sendMessage(msg);
                    userPrefs.setUpdate(true);
                } else {
                    userPrefs.setUpdate(false);
                }
            }
        } catch (Exception e) {
            LogUtils.logError(this.getClass().getName(), e.toString());
            e.printStackTrace();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        httpClient = new RequestManager(this);
        userPrefs = UserPrefs.getInstance(this);
        checkVersion();
    }
}
