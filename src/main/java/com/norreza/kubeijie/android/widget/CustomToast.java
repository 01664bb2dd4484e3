package com.norreza.kubeijie.android.widget;

/**
 * The name RegisterFragment uses for ToastUtil's single reused toast (show(Context, String)).
 */
public class CustomToast extends ToastUtil {
}
