/*
 * Callbacks for success or failure with a code and text, a keyed onResult carrying a flag, and
 * onFinish.
 */
package com.norreza.kubeijie.android.callback;

public interface ResponseListener {

	void onSuccess(int resultCode , String data);

	void onResult(String key , String data , boolean flag);

	void onFailure(int errorCode , String msg);

	void onFinish();

}
