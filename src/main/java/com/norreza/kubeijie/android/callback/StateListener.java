package com.norreza.kubeijie.android.callback;

/**
 * Start and complete hooks around an operation. Neither method carries a result.
 */
public interface StateListener {
	public void onStart();
	public void onComplete();
}
