/*
 * Edits a free-text self-evaluation: the text arrives through the intent, is shown in an edit box
 * with a live character counter, and is saved with one request. A successful save broadcasts an
 * update and closes the screen. Leaving by back always asks for confirmation first.
 */
package com.norreza.kubeijie.android;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.receiver.UpdateBroadcaster;
import com.norreza.kubeijie.android.util.JsonWrapper;
import com.norreza.kubeijie.android.widget.ConfirmDialog;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SelfEvaluationActivity extends ApiActivity implements OnClickListener{
	private EditText evaluationEdit;
	private TextView wordCountView;
	private UserPrefs userSession;
	/**
	 * Initial text taken from the "evalucation" intent extra.
	 */
	private String evaluationText;
	
	private void initData(){
		userSession = UserPrefs.getInstance(this);
		evaluationText=getIntent().getStringExtra("evalucation");
	}
	
	private void initViews45(){
		setNavTitle(getString(R.string.selfevaluation));
		findViewById(R.id.btn_save).setOnClickListener(this);
		
		evaluationEdit = (EditText) findViewById(R.id.eva_edit);	
		wordCountView= (TextView) findViewById(R.id.edit_num);
		
		evaluationEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// The counter only changes for lengths 0 to 200. Going past 200
			// leaves the last count shown.
			@Override
			public void afterTextChanged(Editable arg0) {
				int length = arg0.length();
				if (length <= 200) {
					wordCountView.setText(length + "/200");
				}
			}
		});
		// Set after the watcher is attached so the counter reflects the initial text right away.
		evaluationEdit.setText(evaluationText);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_selfevaluation);
		
		initData();
		initViews45();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btn_save:
				String evaluation = evaluationEdit.getText().toString();
				// Text under five characters is rejected before any request; spaces count, since
				// it is not trimmed.
				if (evaluation.length() < 5) {
					ToastUtil.show(this, getString(R.string.selfevaluation_err));
					return;
				}
				this.showLoading();
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("view", "set_my_info");
				params.put("access_token",
						userSession.getUserAccessToken());
				// Request code 1 here is the only one onResponse acts on; a success
				// broadcasts an update and closes the screen.
				params.put("mod_type", "4");
				params.put("evaluation", evaluation);
				this.sendRequestWithMode(
						"m.php?do=resume", params, 1,
						null, "");
				break;
		}
	}

	@Override
	public void onResponse(RequestTask task) {
		this.hideLoading();
		int status = task.getStatus();
		// Read before the status check, but parsed only when the transport status is 1.
		String  p = task.getDecodedData();
		if (status == 1) {
			try {
				JSONObject root = new JSONObject(p);
				String message= JsonWrapper.getMessage(root);
				// A server status other than 1 toasts the message and keeps the screen open. A
				// body that fails to parse is only logged, with no toast.
				if (root.getInt("status") == 1) {
					switch (task.getRequestCode()) {
						case 1:
							//提交成功
							ToastUtil.show(SelfEvaluationActivity.this, message);
							UpdateBroadcaster.notifyUpdate(SelfEvaluationActivity.this);
							SelfEvaluationActivity.this.finish();
							break;
					}
				} else {
					ToastUtil.show(SelfEvaluationActivity.this, message);
				}

			}catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			ToastUtil.show(SelfEvaluationActivity.this, getString(R.string.conection_unavailable));
		}
	}

	@Override
	public void onBackPressed() {
		// Back never closes the screen directly: onOk finishes it and onCancel leaves it as is.
		ConfirmDialog dialog = new ConfirmDialog(this, 1,
				getString(R.string.job_fail_edit),
				getString(R.string.job_fail),
				getString(R.string.job_fail_edit_con),
				new ConfirmDialog.ConfirmListener() {
					@Override
					public void onOk() {
						SelfEvaluationActivity.this.finish();
					}

					@Override
					public void onCancel() {

					}
				});
		dialog.show();
	}
}
