package com.norreza.kubeijie.android.receiver;

import android.content.Context;
import android.content.Intent;

/**
 * Tells the resume screen that a resume section was saved. The screens call it by four names.
 */
public class UpdateBroadcaster {

    public static void broadcast(Context context) {
        context.sendBroadcast(new Intent(TimeReceiver.updateTimeAction));
    }

    public static void sendUpdate(Context context) {
        broadcast(context);
    }

    public static void notifyUpdate(Context context) {
        broadcast(context);
    }

    public static void register(Context context) {
        broadcast(context);
    }
}
