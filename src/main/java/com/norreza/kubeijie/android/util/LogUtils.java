/*
 * Writes error-level log lines, either under a caller's tag or under a tag built from
 * AppUtils.getBrand() plus a fixed suffix.
 */
package com.norreza.kubeijie.android.util;

import android.util.Log;

public class LogUtils {

    public static void logError(String tag, String msg) {
        try {
            Log.e(tag, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	public static void logError(String log) {
		Log.e(AppUtils.getBrand()+"-lutest", log);
	}
}
