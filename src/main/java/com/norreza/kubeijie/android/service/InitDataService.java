/*
 * Keeps the local industry list current. Each start command sends the stored industry version to
 * the server, and the reply comes back through onResponse. On success the returned data is saved
 * together with the integer "msg" flag, and the service then stops itself.
 */
package com.norreza.kubeijie.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.norreza.kubeijie.android.database.IndustryDao;
import com.norreza.kubeijie.android.net.RequestTask;

import java.util.HashMap;

import org.json.JSONObject;

public class InitDataService extends BaseDownloadService {

    private IndustryDao industryStore;

    private void requestIndustries() {
        HashMap<String, String> params = new HashMap<String, String>();
        // Sending the local version lets the server decide whether the stored list is new enough.
        params.put("v", String.valueOf(industryStore.getVersion()));

        request("m.php?do=get_indus", params, 0, null, "");
    }

    private void handleIndustries(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            int status = jsonObject.getInt("status");
            if (status == 1) {
                // Stays 0 when "msg" is missing or not an integer, because the inner catch
                // swallows that failure.
                int isnew = 0;
                try {
                    isnew = jsonObject.getInt("msg");
                } catch (Exception e) {
                }

                String industry = jsonObject.getString("data");
                // An empty data string skips the save, so the stored list is kept.
                if (!"".equals(industry))
                    industryStore.saveIndustry(industry, isnew);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached whether parsing succeeded or threw, so one successful response always ends the
        // service.
        stopSelf();
    }

    @Override
    public void onResponse(RequestTask result) {
        if (result.getStatus() == 1) {
            handleIndustries(result.getEncodedData());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        industryStore = new IndustryDao(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        requestIndustries();
        // Asks the system to restart the service and redeliver the intent if the process is killed
        // before stopSelf.
        return Service.START_REDELIVER_INTENT;
    }
}
