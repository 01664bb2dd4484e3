package com.norreza.kubeijie.android.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Builds the app's full-screen popups: focusable, dismissed by a touch outside, with a
 * transparent background (the popup layouts draw their own dimmed root).
 */
public class PopupHelper {

    public static PopupWindow createPopup(Context context, View view) {
        PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setOutsideTouchable(true);
        return popup;
    }

    public static PopupWindow createPopupWindow(Context context, View view) {
        return createPopup(context, view);
    }

    public static PopupWindow create(Context context, View view) {
        return createPopup(context, view);
    }
}
