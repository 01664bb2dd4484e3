/*
 * Hides or toggles the soft keyboard through an InputMethodManager cached in a static field. The
 * manager is fetched from whichever context calls first.
 */
package com.norreza.kubeijie.android.util;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * 描述：键盘的工具类
 */
public class KeyboardUtils {

	private static InputMethodManager imm;
	
	public static void hideKeyboard(Activity activity) {
		try {
			if (imm == null) {
				imm = (InputMethodManager) activity.getSystemService(
						Activity.INPUT_METHOD_SERVICE);
			}
			// With no focused view, getCurrentFocus returns null. The resulting exception is
			// swallowed and the keyboard stays as it is.
			imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
		} catch(Exception e) {
			//do nothing
		}
	}

	public static void toggleKeyboard(Context context) {
		if (imm == null) {
            imm = (InputMethodManager) context.getSystemService(
            		Activity.INPUT_METHOD_SERVICE);
        }
        // Toggling shows the keyboard if it is hidden and hides it if it is shown.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
