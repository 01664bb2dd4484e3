/*
 * Fetches the logged-in user's push-filter setting with the stored access token and saves it in
 * UserPrefs. It retries when the request or the server status fails, allowing at most five
 * attempts and pausing 500 ms before each retry. retryCount is shared across the request and
 * response cycle. Parse errors, an interrupted pause and running out of attempts all stop the
 * service.
 */
package com.norreza.kubeijie.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.UserPrefs;

import java.util.HashMap;

import org.json.JSONObject;

public class PushDataService extends BaseDownloadService {

    private UserPrefs userPrefs;
    private String accessToken;

    /**
     * Counts requests already sent.
     */
    private int retryCount = 0;

    private void requestPushFilter() {
        try {
            // Tracing it: the first call sees 0, so there is no pause and the count becomes 1.
            // Calls two to five pause first. A sixth call sees 5 and stops the service, so at most
            // five requests go out.
            if (retryCount < 5 && retryCount > 0)
                Thread.sleep(500);
            else if (retryCount >= 5) {
                stopSelf();
                return;
            }
        } catch (Exception e) {
            stopSelf();
            return;
        }
        ++retryCount;

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("view", "get_push_filter");
        params.put("device_type", "other");
        params.put("access_token", accessToken);

        request("m.php?do=user", params, 0, null, "");
    }

    private void handlePushFilter(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            int status = jsonObject.getInt("status");
            if (status == 1) {
                // The integer "data" value is stored as the push setting as it stands.
                int push = jsonObject.getInt("data");
                userPrefs.setPushSet(push);
                stopSelf();
            } else {
                requestPushFilter();
            }
        } catch (Exception e) {
            stopSelf();
        }
    }

    @Override
    public void onResponse(RequestTask result) {
        if (result.getStatus() == 1) {
            handlePushFilter(result.getDecodedData());
        } else {
            requestPushFilter();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        userPrefs = UserPrefs.getInstance(this);
        // Read once at creation, so a token that changes later is not seen until the service is
        // created again.
        accessToken = userPrefs.getUserAccessToken();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With an empty token no request is sent.
        if (!accessToken.equals("")) {
            requestPushFilter();
        }
        return Service.START_REDELIVER_INTENT;
    }
}
