package com.norreza.kubeijie.android.util;

import android.util.Log;

public class LogUtils {

    /**
     * An exception thrown by Log.e is printed here rather than passed to the caller.
     */
    public static void logError(String tag, String msg) {
        try {
            Log.e(tag, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
