package com.norreza.kubeijie.android.util;

import android.content.Context;

/**
 * dp to px conversion; every name hands on to AppUtils.dpToPx.
 */
public class DensityUtil {

    public static int dpToPx(Context context, float dp) {
        return AppUtils.dpToPx(context, dp);
    }

    public static int dp2px(Context context, int dp) {
        return AppUtils.dpToPx(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return AppUtils.dpToPx(context, dp);
    }
}
