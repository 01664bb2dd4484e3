/*
 * Lets a user set a new password by first requesting a verification code for an account and then
 * submitting that code together with the new password. setAccount must run before the view is
 * built, because bindViews and i() read accountType. Both requests first obtain a time from
 * TimeFetcher, encrypt the account (and the new password) with it, and post to "m.php?do=forget"
 * with request codes 1 and 2, which onResponse uses to pick the handler. The resend cooldown lives
 * in UserPrefs as a send time plus a time count, so refreshCodeButton can resume the countdown
 * whenever the view is recreated, while timerRunning blocks new code requests during it.
 */
package com.norreza.kubeijie.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norreza.kubeijie.android.BaseSlidingActivity;
import com.norreza.kubeijie.android.R;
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

public class SetPasswordFragment extends BaseRequestFragment implements android.view.View.OnClickListener, CountdownTimerWithListener.TickListener {

	/**
	 * Kept across view creations so the bound widgets and listeners are reused instead of rebuilt.
	 */
	private View rootView;

	private BaseSlidingActivity activity;

	private UserPrefs userSession;

	private TextView hintText;

	private EditText pwd1Edit;

	private EditText pwd2Edit;

	private EditText codeEdit;

	private Button codeButton;

	private CountdownTimerWithListener countDownTimer;

	private String account;

	/**
	 * "1" for an account that does not parse as a long (treated as mail), "2" for one that does;
	 * derived only in setAccount.
	 */
	private String accountType;

	private String newPassword;

	private String confirmPassword;

	private String code;

	/**
	 * While true, taps on the code button are ignored in onClick; cleared when the cooldown ends.
	 */
	private boolean timerRunning = false;

	/**
	 * 初始化会话对象
	 */
	private void initSession() {
		userSession = UserPrefs.getInstance(activity);
	}

	/**
	 * 初始化布局
	 */
	private void bindViews() {
		((TextView) rootView.findViewById(R.id.title)).setText(R.string.new_password_title);

		hintText = (TextView) rootView.findViewById(R.id.setpassword_hint);
		pwd1Edit = (EditText) rootView.findViewById(R.id.setpassword_pwd1);
		pwd2Edit = (EditText) rootView.findViewById(R.id.setpassword_pwd2);
		codeEdit = (EditText) rootView.findViewById(R.id.setpassword_code);
		codeButton = (Button) rootView.findViewById(R.id.setpassword_codebtn);

		codeButton.setOnClickListener(this);
		rootView.findViewById(R.id.setpassword_post).setOnClickListener(this);
		rootView.findViewById(R.id.btn_back).setOnClickListener(this);

		// set ui content
		if (accountType.equals("1")) {
			hintText.setText(a(R.string.forget_password_validate_mail, account));
		} else {
			hintText.setText(a(R.string.forget_password_validate_phone, account));
		}
	}

	/**
	 * 发送动态码
	 */
	private void sendCode() {
		showLoading();

		// The loading indicator shown above is hidden in onResponse, in the catch block, or in
		// onTimeFailed, so every path ends it.
		new TimeFetcher(activity, new TimeFetcher.TimeCallback() {

			@Override
			public void onTimeReceived(long currentTime) {

				try {
					HashMap<String, String> data = new HashMap<>();
					data.put("view", "password");
					data.put("accout_type", accountType);
					// The account is encrypted with the freshly fetched server time and the value
					// 60; if the time cannot be fetched, nothing is sent.
					data.put("text_str", PasswordEncryptor.getInstance(activity).encrypt(account,
						60, currentTime));

					// Request code 1 makes onResponse route the reply to handleSendCodeResult.
					requestWithType("m.php?do=forget", data, 1, null, "1");
				}
				catch (Exception e) {
					e.printStackTrace();
					hideLoading();
					ToastUtil.show(activity,
						activity.getString(R.string.unknow_error));
				}
			}

			@Override
			public void onTimeFailed() {
				hideLoading();
				ToastUtil.show(activity,
					SetPasswordFragment.this.a(R.string.conection_unavailable));
			}
		});
	}

	/**
	 * 提交新密码
	 */
	private void submitNewPassword() {
		showLoading();

		new TimeFetcher(activity, new TimeFetcher.TimeCallback() {

			@Override
			public void onTimeReceived(long currentTime) {

				try {
					HashMap<String, String> data = new HashMap<>();
					data.put("view", "updatepassword");
					data.put(
						"text_str",
						PasswordEncryptor.getInstance(activity).encrypt(account, 60,
							currentTime));
					data.put("accout_type", accountType);
					// newPassword and code were read from the inputs and validated in onClick
					// before this request was started.
					data.put("new_password", PasswordEncryptor.getInstance(
						activity).encrypt(newPassword, 60, currentTime));
					data.put("txt_code", code);

					// Request code 2 makes onResponse route the reply to handleSubmitResult.
					requestWithType("m.php?do=forget", data, 2, null, "1");
				}
				catch (Exception e) {
					e.printStackTrace();
					ToastUtil.show(activity,
						activity.getString(R.string.unknow_error));
					hideLoading();
				}

			}

			@Override
			public void onTimeFailed() {
				hideLoading();
				ToastUtil.show(activity,
					SetPasswordFragment.this.a(R.string.conection_unavailable));
			}
		});
	}

	/**
	 * 判断账号类型
	 * 
	 * @return 是否为邮箱：1代表邮箱地址，2代表为手机号
	 */
	private String detectAccountType() {
		String _accountType = "1";
		try {
			Long.valueOf(account);
			_accountType = "2";
		}
		catch (Exception e) {

		}

		return _accountType;
	}

	/**
	 * 刷新获取动态码按钮状态
	 */
	private void refreshCodeButton() {
		long submiteTime = userSession.getCodeTime();
		// Example: sent at T with a time count of 60000 and now T+15000 gives spacetime 15000, so
		// a countdown of 45000 with 1000 ticks starts.
		long spacetime = System.currentTimeMillis() - submiteTime;
		int timeCount = userSession.getTimeCount();

		if (spacetime < timeCount) {
			// A running timer is left alone, so the call from every view creation does not stack a
			// second countdown.
			if (countDownTimer == null) {
				codeButton
					.setBackgroundResource(R.drawable.btn_time_down);

				timerRunning = true;

				countDownTimer = new CountdownTimerWithListener(
					timeCount - spacetime, 1000, this);

				countDownTimer.start();
			}
		}
		else {
			// Cooldown over: drop any leftover timer and restore the normal button look and text.
			if (countDownTimer != null) {
				countDownTimer.cancel();
				countDownTimer = null;
			}

			codeButton.setBackgroundDrawable(c().getDrawable(
				R.drawable.login_button_select));
			codeButton.setText(R.string.new_password_getcode);

			timerRunning = false;
		}
	}

	/**
	 * 重置改密页面数据
	 */
	private void resetInputs() {
		// Only the local timer and the inputs are cleared; the stored send time stays in
		// UserPrefs, so refreshCodeButton can restart the countdown later.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		pwd1Edit.setText("");
		pwd2Edit.setText("");
		codeEdit.setText("");
	}

	private void handleSendCodeResult(String response) {
		try {
			JSONObject result = new JSONObject(response);
			int status = result.getInt("status");
			String msg = JsonWrapper.getMessage(result);
			JSONObject data = result.getJSONObject("data");
			// data.spacetime is read before the toast, so a reply without it throws and shows no
			// message at all.
			int spacetime = data.getInt("spacetime");

			ToastUtil.show(activity, msg);

			if (status == 1) {
				// The send time and count must be stored first, because refreshCodeButton reads
				// them back to start the countdown.
				userSession.setCodeTime(System.currentTimeMillis());
				userSession.setTimeCount(spacetime);

				refreshCodeButton();
			}

		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void handleSubmitResult(String response) {
		try {
			JSONObject data = new JSONObject(response);
			int status = data.getInt("status");
			String msg = JsonWrapper.getMessage(data);

			// Only on success are the inputs cleared and the home menu shown; the server message
			// is toasted in either case.
			if (status == 1) {
				resetInputs();

				activity.showHomeMenu();
			}

			ToastUtil.show(activity, msg);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public View a(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {

		// First call inflates and binds; later calls detach the kept view from its old parent so
		// it can be attached again.
		if (rootView == null) {
			activity = (BaseSlidingActivity) b();

			rootView = inflater.inflate(
				R.layout.layout_slidemenu_setpassword, null);

			initSession();
			bindViews();
		}
		else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}

		// Runs on every view creation so a cooldown started earlier resumes with its remaining
		// time.
		refreshCodeButton();

		return rootView;
	}

	@Override
	public void onTick2(long millisUntilFinished) {
		// Whole seconds left, truncated: 45999 ms shows as "45".
		codeButton.setText(activity.getString(
			R.string.new_password_getcode_time, ""
				+ millisUntilFinished / 1000));
	}

	@Override
	public void k() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				resetInputs();
				activity.showSettingsMenu();
				break;
			case R.id.setpassword_codebtn:
				if (!timerRunning) {
					sendCode();
				}
				break;
			case R.id.setpassword_post:
				newPassword = pwd1Edit.getText().toString().trim();
				confirmPassword = pwd2Edit.getText().toString().trim();
				code = codeEdit.getText().toString().trim();

				// Checks run in order: an empty password field, then an empty code, then a
				// mismatch; only input passing all three is submitted.
				if (newPassword.equals("") || confirmPassword.equals("")) {
					ToastUtil.show(activity,
						a(R.string.passwork_empty_value));
				}
				else if (code.equals("")) {
					ToastUtil.show(
						activity,
						a(R.string.forget_password_validate_error_value));
				}
				else {
					if (!newPassword.equals(confirmPassword)) {
						ToastUtil.show(
							activity,
							a(R.string.error_pwd_value));
					}
					else {
						submitNewPassword();
					}
				}
				break;
		}
	}

	@Override
	public void onResponse(RequestTask task) {
		hideLoading();
		int status = task.getStatus();
		int requestCode = task.getRequestCode();

		// Any status other than 1 shows the connection message; a success with an unknown request
		// code is ignored.
		if (status == 1) {
			String response = task.getDecodedData();

			switch (requestCode) {
				case 1:
					handleSendCodeResult(response);
					break;
				case 2:
					handleSubmitResult(response);
					break;
			}
		}
		else {
			ToastUtil.show(activity,
				a(R.string.conection_unavailable));
		}
	}

	public void setAccount(String _account) {
		// The type is recomputed from each new account, so the hint and the requests always match
		// the last account set.
		account = _account;

		accountType = detectAccountType();
	}

	@Override
	public void onFinish2() {
		codeButton.setBackgroundDrawable(c().getDrawable(
			R.drawable.login_button_select));
		codeButton.setText(R.string.new_password_getcode);

		// Resetting the flag re-enables sending, and clearing the timer lets refreshCodeButton
		// create a fresh one.
		timerRunning = false;
		countDownTimer = null;
	}

	@Override
	public void i() {
		super.i();

		// With a non-empty access token, the inputs are reset and restoreMenus(true) is called;
		// the hint is then refreshed, so an account set after the view was built is shown.
		if (!userSession.getUserAccessToken().equals("")) {
			resetInputs();

			activity.restoreMenus(true);
		}

		// set ui content
		if (accountType.equals("1")) {
			hintText.setText(a(R.string.forget_password_validate_mail, account));
		} else {
			hintText.setText(a(R.string.forget_password_validate_phone, account));
		}
	}
}
