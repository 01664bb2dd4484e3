package com.norreza.kubeijie.android.callback;

/**
 * Outcome of an operation: onSucceed when it worked, onFailed when it did not.
 */
public interface StateListener {
	public void onSucceed();
	public void onFailed();
}
