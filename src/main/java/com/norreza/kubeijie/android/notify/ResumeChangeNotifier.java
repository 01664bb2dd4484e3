package com.norreza.kubeijie.android.notify;

import android.content.Context;

import com.norreza.kubeijie.android.receiver.UpdateBroadcaster;

/**
 * Tells the resume screen that a resume section was saved (see UpdateBroadcaster).
 */
public class ResumeChangeNotifier {

    public static void notifyChanged(Context context) {
        UpdateBroadcaster.broadcast(context);
    }
}
