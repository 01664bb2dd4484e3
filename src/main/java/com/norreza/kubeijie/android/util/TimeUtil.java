package com.norreza.kubeijie.android.util;

/**
 * The current time in ms, used to name new photo and recording files.
 */
public class TimeUtil {

    public static long now() {
        return System.currentTimeMillis();
    }

    public static long getTimestamp() {
        return now();
    }

    public static long getTimeStamp() {
        return now();
    }

    public static long getCurrentTime() {
        return now();
    }
}
