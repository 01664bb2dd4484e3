/*
 * Callbacks for success, failure or timeout, each passing an int code and a string, plus onFinish.
 */
package com.norreza.kubeijie.android.callback;

public interface ProgressListener {
	public void onSuccess(int resultCode , String data);
	public void onFailure(int errorCode , String msg);
	public void onTimeout(int timeoutCode , String msg);
	public void onFinish();
}
