/*
 * Callback passing the new integer position whenever a position changes.
 */
package com.norreza.kubeijie.android.listener;

public interface OnPositionChangeListener {
	void onPositionChanged(int position);
}
