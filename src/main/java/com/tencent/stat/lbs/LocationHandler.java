/*
 * Runs StatLbsClient work on the given looper's thread, routing each message by its what code to
 * one client call.
 */
package com.tencent.stat.lbs;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

class LocationHandler extends Handler {
    final StatLbsClient client;

    public LocationHandler(StatLbsClient statLbsClient, Looper looper) {
        super(looper);
        this.client = statLbsClient;
    }

    @Override
    public void handleMessage(Message message) {
        StatLbsClient.g.d("LocationHandler>>handleMessage msg:" + message);
        switch (message.what) {
            case 0:
                client.a((StatLbsClearOption) message.obj);
                return;
            case 1:
                // Code 1 carries a JSONObject. Its user entry is required, since get throws
                // JSONException when it is absent, while opt leaves option null if it is missing.
                JSONObject jsonobject = (JSONObject) message.obj;
                try {
                    StatUser statUser = (StatUser) jsonobject.get("user");
                    StatLbsRegisterOption statLbsRegisterOption = (StatLbsRegisterOption) jsonobject.opt("option");
                    client.a(statUser, statLbsRegisterOption);
                    return;
                } catch (JSONException e) {
                    // A missing user is only logged, and no client call is made.
                    StatLbsClient.g.w(e);
                    return;
                }
            case 2:
                client.a((StatLbsRequestOption) message.obj);
                return;
            case 3:
                client.g();
                return;
            case 4:
                client.j();
                return;
            default:
                // Unrecognised codes go to Handler's default handling.
                super.handleMessage(message);
               return;
        }
    }
}
