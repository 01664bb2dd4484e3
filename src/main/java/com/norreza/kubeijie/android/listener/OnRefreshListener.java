/*
 * Parameterless callback that ListenerManager invokes on each registered listener.
 */
package com.norreza.kubeijie.android.listener;

public interface OnRefreshListener {
	void onRefresh();
}
