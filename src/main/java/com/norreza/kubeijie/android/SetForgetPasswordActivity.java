/*
 * Resets a forgotten password in two server steps. The account comes from UserPrefs and is classed
 * as phone or mail, which picks the hint text and is sent as "accout_type". sendCode asks for a
 * verification code, and resetPassword sends the new password with that code. Each first fetches a
 * time value with TimeFetcher and encrypts with PasswordEncryptor using it. Replies arrive in
 * onResponse and are routed by request code 1 or 2. The resend cooldown is kept in UserPrefs as a
 * send time and a duration, so updateCodeButton can resume the countdown when the screen is
 * reopened.
 */
package com.norreza.kubeijie.android;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norreza.kubeijie.android.crypto.PasswordEncryptor;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.util.CountdownTimerWithListener;
import com.norreza.kubeijie.android.util.JsonWrapper;
import com.norreza.kubeijie.android.util.TimeFetcher;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SetForgetPasswordActivity extends ApiActivity implements OnClickListener, CountdownTimerWithListener.TickListener {
	private TextView titleView, hintView;
	private EditText newPasswordEdit, confirmPasswordEdit, codeEdit;
	private Button sendCodeButton;
	private String account, accountType;
	private CountdownTimerWithListener countDownTimer;
	/**
	 * True while a cooldown countdown runs; onClick ignores the send-code button during that time.
	 */
	private boolean counting = false;
	private String newPassword, confirmPassword, verifyCode;
	private UserPrefs userSession;

	private void initUserSession(Bundle savedInstanceState) {
		userSession = UserPrefs.getInstance(this);
		account = userSession.getSetAccount();
		// Must run before initViews46, which reads accountType and the stored cooldown.
		accountType = detectAccountType();
	}

	private void initViews46() {
		findViewById(R.id.forget_back).setOnClickListener(this);
		findViewById(R.id.setpassword_post).setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(getString(R.string.new_password_title));
		hintView = (TextView) findViewById(R.id.setpassword_hint);
		newPasswordEdit = (EditText) findViewById(R.id.setpassword_pwd1);
		confirmPasswordEdit = (EditText) findViewById(R.id.setpassword_pwd2);
		codeEdit = (EditText) findViewById(R.id.setpassword_code);
		sendCodeButton = (Button) findViewById(R.id.setpassword_codebtn);
		sendCodeButton.setOnClickListener(this);

		if (accountType.equals("1"))
			hintView.setText(getString(R.string.forget_password_validate_mail, account));
		else
			hintView.setText(getString(R.string.forget_password_validate_phone, account));

		updateCodeButton();
	}

	private void sendCode() {
		this.showLoading();
		new TimeFetcher(this, new TimeFetcher.TimeCallback() {
			@Override
			public void onTimeReceived(long time) {
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("view", "password");
					params.put("accout_type", accountType);
					PasswordEncryptor m = PasswordEncryptor.getInstance(SetForgetPasswordActivity.this);
					// The account is encrypted with the time just fetched. If encryption or
					// request setup throws, the loading state is cleared and a generic error is
					// shown.
					String text_str = m.encrypt(account, 60, time);
					params.put("text_str", text_str);
					sendRequestWithMode("m.php?do=forget", params, 1, null, "1");
				} catch (Exception e) {
					e.printStackTrace();
					hideLoading();
					ToastUtil.show(SetForgetPasswordActivity.this, getString(R.string.unknow_error));
				}
			}

			@Override
			public void onTimeFailed() {
				hideLoading();
				ToastUtil.show(SetForgetPasswordActivity.this, getString(R.string.conection_unavailable));
			}
		});
	}

	private void resetPassword() {
		this.showLoading();
		new TimeFetcher(this, new TimeFetcher.TimeCallback() {
			@Override
			public void onTimeReceived(long time) {
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("view", "updatepassword");

					PasswordEncryptor m = PasswordEncryptor.getInstance(SetForgetPasswordActivity.this);
					String text_str = m.encrypt(account, 60, time);
					params.put("text_str", text_str);

					params.put("accout_type", accountType);
					// The account and the new password are encrypted with the same fetched time,
					// while the verification code is sent as typed.
					String new_md5 = PasswordEncryptor.getInstance(SetForgetPasswordActivity.this).encrypt(newPassword, 60, time);
					params.put("new_password", new_md5);

					params.put("txt_code", verifyCode);
					sendRequestWithMode("m.php?do=forget", params, 2, null, "1");
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.show(SetForgetPasswordActivity.this, getString(R.string.unknow_error));
					hideLoading();
				}
			}

			@Override
			public void onTimeFailed() {
				hideLoading();
				ToastUtil.show(SetForgetPasswordActivity.this, getString(R.string.conection_unavailable));
			}
		});
	}

	private void updateCodeButton() {
		// The cooldown check is in milliseconds. Example: a code sent 10,000 ms ago with a stored
		// count of 60,000 starts a 50,000 ms countdown that ticks every 1000 ms. A timer that is
		// already running is left alone, so repeated calls never stack timers.
		long lastSentTime = userSession.getCodeTime();
		long passedTime = System.currentTimeMillis() - lastSentTime;
		int timeCount = userSession.getTimeCount();
		if (passedTime < timeCount) {
			if (countDownTimer == null) {
				sendCodeButton.setBackgroundResource(R.drawable.btn_time_down);
				counting = true;
				countDownTimer = new CountdownTimerWithListener(timeCount - passedTime, 1000L, this);
				countDownTimer.start();
			}
		} else {
			// Once the cooldown has passed, any leftover timer is cancelled and the button returns
			// to its ready look and text.
			if (countDownTimer != null) {
				countDownTimer.cancel();
				countDownTimer = null;
			}
			sendCodeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_button_select));
			sendCodeButton.setText(getString(R.string.new_password_getcode));
			counting = false;
		}
	}

	private void resetInputs() {
		// Also cancels the countdown, so no tick updates the button after a successful reset.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		newPasswordEdit.setText("");
		confirmPasswordEdit.setText("");
		codeEdit.setText("");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_setpassword);
		initUserSession(savedInstanceState);
		initViews46();
	}

	/** * 自动判断账户类型 */
	private String detectAccountType() {
		String accountType = "";
		try {
			java.lang.Long.valueOf(account);
			accountType = "2";
		} catch (Exception e) {
			accountType = "1";
		}
		return accountType;
	}

	@Override
	public void onTick2(long millisUntilFinished) {
		// Shows whole seconds, truncated: 49,500 ms left shows 49.
		sendCodeButton.setText(getString(R.string.new_password_getcode_time, (millisUntilFinished / 1000) + ""));
	}

	@Override
	public void onResponse(RequestTask task) {
		this.hideLoading();
		int status = task.getStatus();
		int requestCode = task.getRequestCode();
		if (status == 1) {
			String p = task.getDecodedData();
			switch (requestCode) {
				case 1:
					handleSendCodeResult(p);
					break;
				case 2:
					handleResetResult(p);
					break;
			}
		} else {
			ToastUtil.show(this, getString(R.string.conection_unavailable));
		}
	}

	private void handleSendCodeResult(String p) {
		try {
			JSONObject obj = new JSONObject(p);
			int status = obj.getInt("status");
			String message= JsonWrapper.getMessage(obj);
			// "spacetime" is read before the status check, so a reply without it throws
			// JSONException, shows no toast and starts no countdown. On status 1 the send time and
			// this duration are stored, then updateCodeButton starts the countdown.
			JSONObject data = obj.getJSONObject("data");
			int time = data.getInt("spacetime");
			ToastUtil.show(this, message);
			if (status == 1) {
				userSession.setCodeTime(System.currentTimeMillis());
				userSession.setTimeCount(time);
				updateCodeButton();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void handleResetResult(String p) {
		try {
			JSONObject obj = new JSONObject(p);
			int status = obj.getInt("status");
			String message= JsonWrapper.getMessage(obj);
			// On success the inputs are cleared, result code 101 is set for the caller and the
			// screen closes; the server message is toasted either way.
			if (status == 1) {
				resetInputs();
				setResult(101);
				finish();
			}
			ToastUtil.show(this, message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops any running countdown before the activity is torn down.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		super.onDestroy();
	}

	@Override
	public void onFinish2() {
		sendCodeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_button_select));
		sendCodeButton.setText(getString(R.string.new_password_getcode));
		counting = false;
		// Clearing the timer lets the next updateCodeButton call start a new one.
		countDownTimer = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.forget_back:
				finish();
				break;
			case R.id.setpassword_codebtn:
				if (!counting)
					sendCode();
				break;
			case R.id.setpassword_post:
				newPassword = newPasswordEdit.getText().toString().trim();
				confirmPassword = confirmPasswordEdit.getText().toString().trim();
				verifyCode = codeEdit.getText().toString().trim();
				// The checks run in order: both password fields filled, code filled, then the two
				// passwords equal. No length rule is applied before resetPassword.
				if (newPassword.equals("") || confirmPassword.equals("")) {
					ToastUtil.show(this, getString(R.string.passwork_empty_value));
					return;
				}
				if (verifyCode.equals("")) {
					ToastUtil.show(this, getString(R.string.forget_password_validate_error_value));
					return;
				}
				if (!newPassword.equals(confirmPassword)) {
					ToastUtil.show(this, getString(R.string.error_pwd_value));
					return;
				} else {
					resetPassword();
				}
				break;
		}
	}
}
