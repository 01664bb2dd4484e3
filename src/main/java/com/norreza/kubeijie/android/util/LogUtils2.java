package com.norreza.kubeijie.android.util;

import android.util.Log;

public class LogUtils2 {

	public static void logError(String log) {
		// Error level, with the brand plus "-lutest" as the tag.
		Log.e(AppUtils.getBrand()+"-lutest", log);
	}
}
