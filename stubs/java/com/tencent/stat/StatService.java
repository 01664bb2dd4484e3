// Stand-in for StatService of the Tencent MTA analytics SDK (com.tencent.stat): analytics are not
// rebuilt; the calls are accepted and nothing is sent.
package com.tencent.stat;

import android.content.Context;

import java.util.Properties;

public class StatService {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void trackCustomKVEvent(Context context, String event, Properties properties) {
    }

    public static void trackCustomBeginKVEvent(Context context, String event, Properties properties) {
    }

    public static void trackCustomEndKVEvent(Context context, String event, Properties properties) {
    }
}
