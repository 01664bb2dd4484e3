package com.norreza.kubeijie.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the "updata" broadcast that CheckVersionService sends when a newer app version exists,
 * and hands its extras to the listener.
 */
public class UpdateReceiver extends BroadcastReceiver {

    private UpdateListener listener;

    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.onUpdate(intent.getStringExtra("url"), intent.getIntExtra("force_update", 0),
                    intent.getStringExtra("updataContent"));
        }
    }

    public interface UpdateListener {
        void onUpdate(String appUrl, int forceUpdate, String content);
    }
}
