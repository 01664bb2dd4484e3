/*
 * Collects a feedback message and a contact number and posts them together with the stored account
 * name and user id. onCreate reads those two stored values from UserPrefs. onClick checks the
 * message and calls submitFeedback, and onResponse passes a successful reply to handleResponse,
 * which closes the screen only when the server status is 1.
 */
package com.norreza.kubeijie.android;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.util.LogUtils;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class FeedbackActivity extends ApiActivity implements View.OnClickListener {

	private EditText nameEdit, emailEdit;
	private UserPrefs userManager;
	private String uid, commentName, content, phone;

	private void handleResponse(String data) {

		try {
			JSONObject json = new JSONObject(data);
			if (json.getInt("status") == 1) {
				ToastUtil.show(this, getString(R.string.main_right_mymsm_sendseccess));
				finish();
			}else {
				ToastUtil.show(this, getString(R.string.service_busyness));
			}
		} catch (Exception e) {
			ToastUtil.show(this, getString(R.string.net_ungelivable));
			LogUtils.logError(getClass().getName(), e.toString());
			e.printStackTrace();
		}
	}

	private void initViews() {
		setNavTitle(getString(R.string.more_setting_feedback));
		nameEdit = (EditText) findViewById(R.id.feedback_context_name_et);
		emailEdit = (EditText) findViewById(R.id.feedback_context_email_et);
		findViewById(R.id.btn_ok).setOnClickListener(this);
	}

	private void submitFeedback() {

		showLoadingWithMessage(getString(R.string.loading_value));
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("comment_name", commentName);
		params.put("content", content);
		params.put("phone", phone);
		params.put("uid", uid);
		// onResponse checks no request code, since this is the only request the screen sends.
		sendRequest("m.php?do=review", params);
	}

	@Override
	public void onResponse(RequestTask task) {

		hideLoading();
		if (task.getStatus() == 1) {
			String data = task.getDecodedData();
			handleResponse(data);

		} else {
			ToastUtil.show(this, getString(R.string.net_ungelivable));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			// The message comes from nameEdit and the phone from emailEdit; only the message must
			// be non-empty after trimming, and the phone may be empty.
			content = nameEdit.getText().toString().trim();
			phone = emailEdit.getText().toString().trim();
			if (content.equals("")) {
				ToastUtil.show(this, getString(R.string.empty_content_value));
				return;
			}
			submitFeedback();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_feedback);
		userManager = UserPrefs.getInstance(this);
		commentName = userManager.getUserAccount();
		uid = userManager.getUserId();
		initViews();
	}
}
