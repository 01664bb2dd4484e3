/*
 * Sets or clears FLAG_KEEP_SCREEN_ON on an activity's window, which keeps the screen awake only
 * while that window is visible.
 */
package com.norreza.kubeijie.android.util;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

public class WindowFlags {
    public static void keepScreenOn(Activity activity) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public static void allowScreenOff(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
