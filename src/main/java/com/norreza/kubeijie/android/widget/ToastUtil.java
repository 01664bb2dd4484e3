/*
 * Shows long toasts through one reused Toast, so a new call replaces the text of the last one
 * instead of queueing another.
 */
package com.norreza.kubeijie.android.widget;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    private static Toast toast;

    /**
     * 显示Toast提示(统一入口)
     */
    public static void show(Context context, String text) {
        try {
            // Created once with the first context passed; later contexts are not used.
            if (toast == null) {
                toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
            }
            // Sets the text every time, because the first text is baked in only when the toast is
            // created.
            toast.setText(text);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
