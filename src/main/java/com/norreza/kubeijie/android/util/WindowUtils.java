/*
 * Shows a view as an extra window through the WindowManager and removes it again 800 ms later.
 */
package com.norreza.kubeijie.android.util;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

public class WindowUtils {

    public static void showViewTemporarily(Context context, final View view,
            WindowManager.LayoutParams layoutParams) {
        final WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(view, layoutParams);
        view.postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    // Any exception from removal is swallowed, so a view that was already removed
                    // does not crash the delayed task.
                    windowManager.removeView(view);
                } catch (Exception e) {

                }
            }
        }, 800);
    }

}
