package com.norreza.kubeijie.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the "resume updated" broadcast (see UpdateBroadcaster) and tells the listener, which
 * shows the new update time.
 */
public class TimeReceiver extends BroadcastReceiver {

    public static String updateTimeAction = "com.norreza.kubeijie.android.action.UPDATE_TIME";

    private TimeListener listener;

    public void setListener(TimeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null && updateTimeAction.equals(intent.getAction())) {
            listener.onUpdateTime();
        }
    }

    public interface TimeListener {
        void onUpdateTime();
    }
}
