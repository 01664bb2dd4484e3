/*
 * Forwards page, lifecycle and custom key-value events to Tencent's StatService. trackPage records
 * a "tableview" event whose "page" property is the page name. onResume and onPause are used as a
 * pair, and so are beginEvent and endEvent with the same id.
 */
package com.norreza.kubeijie.android.util;

import android.content.Context;

import com.tencent.stat.StatService;

import java.util.Properties;

public class StatHelper {
    public static void onResume(Context context) {
        StatService.onResume(context);
    }

    public static void trackPage(Context context, String pageName) {
        Properties prop = new Properties();
        prop.put("page", pageName);
        StatService.trackCustomKVEvent(context, "tableview", prop);
    }

    public static void beginEvent(Context context, String id, Properties prop) {
        StatService.trackCustomBeginKVEvent(context, id, prop);
    }

    public static void onPause(Context context) {
        StatService.onPause(context);
    }

    public static void endEvent(Context context, String id, Properties prop) {
        StatService.trackCustomEndKVEvent(context, id, prop);
    }

    public static void trackEvent(Context context, String id, Properties prop) {
        StatService.trackCustomKVEvent(context, id, prop);
    }
}
