/*
 * Callback that receives a submitted text string.
 */
package com.norreza.kubeijie.android.listener;

public interface OnTextListener {
	void onTextSubmit(String text);
}
