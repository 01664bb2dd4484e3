/*
 * Callbacks for success and failure with a code and message, a flagged success carrying a refresh
 * flag, and onFinish.
 */
package com.norreza.kubeijie.android.callback;

public interface ResultListener {

	void onSuccess(int resultCode, String msg);

	void onFlaggedSuccess(int flag, String result, boolean isRefresh);

	void onFailure(int failureCode, String msg);

	void onFinish();
}
