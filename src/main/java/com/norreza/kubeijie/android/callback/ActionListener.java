package com.norreza.kubeijie.android.callback;

/**
 * Success, failure and cancel each carry an integer code and a message.
 */
public interface ActionListener {

	void onSuccess(int resultCode, String data);

	void onFailure(int failureCode, String msg);

	void onCancel(int cancelCode, String msg);

	void onFinish();
}
