/*
 * Lets the signed-in user bind or verify a phone number in two steps: request an SMS code with the
 * account password and a phone number, then submit the code. Server replies come through
 * onResponse and are routed by request code: 100 to handleAuthResponse (which startup also calls
 * with an intent "json" extra), 1 to handleSendCodeResponse, and 2 to handleBindResponse. The
 * resend cooldown is stored in TimePrefs as send time, limit, password and phone. restoreCountDown
 * can therefore resume the timer and refill the inputs after the activity is recreated. The
 * countingDown flag blocks new code requests while a timer runs, and codeSent gates submitting a
 * code.
 */
package com.norreza.kubeijie.android;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norreza.kubeijie.android.crypto.PasswordEncryptor;
import com.norreza.kubeijie.android.fragment.LeftMenuFragment;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.TimePrefs;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.util.AppUtils;
import com.norreza.kubeijie.android.util.CountdownTimerWithListener;
import com.norreza.kubeijie.android.util.JsonWrapper;
import com.norreza.kubeijie.android.util.Md5Utils;
import com.norreza.kubeijie.android.util.StringUtils;
import com.norreza.kubeijie.android.util.TimeFetcher;
import com.norreza.kubeijie.android.widget.ConfirmDialog;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class PhoneAccActivity extends ApiActivity implements
		View.OnClickListener, CountdownTimerWithListener.TickListener {
	private EditText pwdEdit;

	private EditText numEdit;

	private EditText msgEdit;

	private Button getCodeButton;

	private TextView tipText;

	private TextView statusText;

	private ImageButton okButton;

	private PasswordEncryptor encryptor;

	private UserPrefs userStore;

	private TimePrefs sendCodeCache;

	private String password;

	private String phone;

	private String validateCode;

	/**
	 * Holds the server's auth_status: 1 switches the screen to a read-only verified state, and 2
	 * is forwarded by submitVerify in the verify request.
	 */
	private int authStatus;

	/**
	 * True while a cooldown timer is live; onClick ignores the get-code button while it is set.
	 */
	private boolean countingDown = false;

	/**
	 * Starts at 0 in each new instance and only handleSendCodeResponse sets it to 1, so restoring
	 * a countdown from prefs does not by itself allow the OK button to submit.
	 */
	private int codeSent;

	private CountdownTimerWithListener countDownTimer;

	/**
	 * Only the password and phone fields are toggled; the code field and the buttons keep their
	 * state.
	 */
	private void setInputsEnabled(boolean enabled) {
		pwdEdit.setEnabled(enabled);
		numEdit.setEnabled(enabled);
	}

	/**
	 * Only a reply with status 1 changes anything: auth_status 1 stores the phone and the auth
	 * flag in UserPrefs, refreshes the left menu, shows the masked number and hides every input
	 * and button, while any other auth_status only shows the failure text. A parse error shows a
	 * toast.
	 */
	private void handleAuthResponse(String json) {
		try {
			JSONObject responseObject = new JSONObject(json);
			int code = responseObject.getInt("status");
			if (code == 1) {
				JSONObject data = responseObject.getJSONObject("data");
				authStatus = data.getInt("auth_status");
				if (authStatus == 1) {
					statusText.setText(getString(R.string.auth_success));
					data.getString("mobile");
					userStore.setUserPhone(data.getString("mobile"));
					userStore.setAuthMobile(1);
					LeftMenuFragment.getInstance().refreshShopMenuData();
					statusText.setVisibility(View.VISIBLE);
					numEdit.setText(StringUtils.maskPhoneNumber(data
							.getString("mobile")));
					numEdit.setEnabled(false);
					pwdEdit.setVisibility(View.GONE);
					msgEdit.setVisibility(View.GONE);
					numEdit.setTextColor(getResources().getColor(R.color.ab));
					okButton.setVisibility(View.INVISIBLE);
					tipText.setVisibility(View.VISIBLE);
					getCodeButton.setEnabled(false);
					getCodeButton.setVisibility(View.GONE);
				} else {
					statusText.setText(getString(R.string.auth_fail));
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.show(this,
					getString(R.string.main_right_mymsm_soucang_faile));
		}

	}

	/**
	 * The server message is toasted whatever the status. On status 1 the prefs are written before
	 * restoreCountDown, because it reads them back. For example, a spacetime of 60000 gives
	 * passedMillis near 0, which starts a timer of about 60000 ms ticking once per second.
	 */
	private void handleSendCodeResponse(String json) {
		try {
			JSONObject responseObject = new JSONObject(json);
			int code = responseObject.getInt("status");
			String message = JsonWrapper.getMessage(responseObject);
			ToastUtil.show(this, message);
			if (code == 1) {
				JSONObject data = responseObject.getJSONObject("data");
				int limitMillis = data.getInt("spacetime");
				sendCodeCache.setCodeTime(System.currentTimeMillis());
				sendCodeCache.setAccTimeCount(limitMillis);
				sendCodeCache.setAccPwd(password);
				sendCodeCache.setAccPhone(phone);
				restoreCountDown();
				codeSent = 1;

			}

		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.show(this,
					getString(R.string.main_right_mymsm_soucang_faile));
		}

	}

	/**
	 * On status 1 the phone saved in UserPrefs is the one captured when the code was requested,
	 * not the field's current text, and the activity then closes.
	 */
	private void handleBindResponse(String json) {
		try {
			JSONObject responseObject = new JSONObject(json);
			String message = JsonWrapper.getMessage(responseObject);
			ToastUtil.show(this, message);
			int code = responseObject.getInt("status");
			if (code == 1) {
				userStore.setAuthMobile(1);
				userStore.setUserPhone(phone);
				LeftMenuFragment.getInstance().refreshShopMenuData();
				finish();
			}

		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.show(this,
					getString(R.string.main_right_mymsm_soucang_faile));
		}

	}

	@Override
	public void onTick2(long millisUntilFinished) {
		getCodeButton.setText(getString(R.string.phone_sec, millisUntilFinished
				/ 1000 + ""));
	}

	@Override
	public void onFinish2() {
		getCodeButton.setText(getString(R.string.getvalidate));
		getCodeButton.setBackgroundResource(R.drawable.btn_red);
		getCodeButton.setTextColor(getResources().getColor(R.color.white));
		countDownTimer = null;
		countingDown = false;
		setInputsEnabled(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_phone_acc);
		// Helpers must exist first, because initViews31 calls restoreCountDown and reads
		// userStore.
		initHelpers();
		initViews31();

	}

	private void initHelpers() {
		encryptor = PasswordEncryptor.getInstance(this);
		userStore = UserPrefs.getInstance(this);
		sendCodeCache = TimePrefs.getInstance(this);
	}

	private void initViews31() {
		setNavTitle(getString(R.string.phone_acc));
		pwdEdit = (EditText) findViewById(R.id.phone_acc_pwd);
		numEdit = (EditText) findViewById(R.id.phone_acc_num);
		msgEdit = (EditText) findViewById(R.id.phone_acc_msg);
		getCodeButton = (Button) findViewById(R.id.phone_acc_btn);
		tipText = (TextView) findViewById(R.id.phone_acc_tishi);
		String str = getString(R.string.modif_renzheng) + "<font color='#0c81d3'>"
				+ getString(R.string.modif_renzheng_text) + "</font>";
		tipText.setText(Html.fromHtml(str));
		tipText.setOnClickListener(this);
		getCodeButton.setOnClickListener(this);
		statusText = (TextView) findViewById(R.id.loading);
		okButton = (ImageButton) findViewById(R.id.ok_btn);
		okButton.setOnClickListener(this);
		restoreCountDown();
		// Runs after restoreCountDown, so the phone saved in UserPrefs takes precedence over the
		// cached one.
		numEdit.setText(userStore.getUserPhone());
		// An auth reply passed in the intent lets the screen open already in its verified or
		// failed state without sending a request.
		String json = getIntent().getStringExtra("json");
		if (json != null) {
			handleAuthResponse(json);
		}
	}

	/**
	 * Fetches a time value first. The password is then MD5-hashed, and that hash and the phone are
	 * each encrypted with 60 and the fetched time before being sent as request code 1. If fetching
	 * the time fails, the loading view is hidden and a connection toast is shown.
	 */
	private void requestCode() {
		showLoading();
		TimeFetcher fetcher = new TimeFetcher(this, new TimeFetcher.TimeCallback() {

			@Override
			public void onTimeReceived(long time) {
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("view", "rephone");
					String encrypted = Md5Utils.md5(password);
					String pwdCode = encryptor.encrypt(encrypted, 60,
							time);
					String phoneCode = encryptor.encrypt(phone, 60,
							time);
					params.put("password", pwdCode);
					params.put("phone", phoneCode);
					params.put("access_token", userStore.getUserAccessToken());
					sendRequestWithMode("m.php?do=phone", params, 1, null, "");

				} catch (Exception e) {
					e.printStackTrace();
					hideLoading();
					ToastUtil
							.show(PhoneAccActivity.this,
									getString(R.string.unknow_error));
				}

			}

			@Override
			public void onTimeFailed() {
				hideLoading();
				ToastUtil.show(PhoneAccActivity.this, getString(R.string.conection_unavailable));

			}
		});

	}

	@Override
	public void onResponse(RequestTask task) {
		hideLoading();
		int status = task.getStatus();
		int requestCode = task.getRequestCode();
		if (status == 1) {
			String decodedData = task.getDecodedData();
			switch (requestCode) {
			case 100:
				handleAuthResponse(decodedData);
				break;
			case 1:
				handleSendCodeResponse(decodedData);
				break;
			case 2:
				handleBindResponse(decodedData);
				break;
			default:
				break;
			}

		} else {
			ToastUtil.show(this, getString(R.string.net_ungelivable));
		}

	}

	/**
	 * Sends the typed code with the plain phone taken from the last code request, as request code
	 * 2; auth_status is added only when it is 2.
	 */
	private void submitVerify() {
		showLoading();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", userStore.getUserAccessToken());
		params.put("view", "verify");
		if (authStatus == 2) {
			params.put("auth_status", authStatus + "");
		}
		params.put("phone_code", validateCode);
		params.put("phone", phone);
		sendRequestWithMode("m.php?do=phone", params, 2, null, "");
	}

	/**
	 * Called from onDestroy so the timer stops calling back into views that are gone.
	 */
	private void cancelCountDown() {

		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
	}

	/**
	 * Resumes from the saved send time. For example, a code sent 20000 ms ago with a 60000 ms
	 * limit gives a new 40000 ms timer. An already running timer is left alone, and an expired
	 * window cancels any timer and clears the flag.
	 */
	private void restoreCountDown() {
		long codeSendTime = sendCodeCache.getCodeTime();
		long passedMillis = System.currentTimeMillis() - codeSendTime;
		int limitMillis = sendCodeCache.getAccTimeCount();
		if (passedMillis < limitMillis) {
			if (countDownTimer == null) {
				getCodeButton.setBackgroundResource(R.drawable.btn_time_down);
				getCodeButton.setTextColor(getResources().getColor(
						R.color.white));
				// Refills the inputs with the values the pending code was sent for, then disables
				// them so they cannot diverge.
				pwdEdit.setText(sendCodeCache.getAccPwd());
				numEdit.setText(sendCodeCache.getAccPhone());
				setInputsEnabled(false);
				countingDown = true;
				countDownTimer = new CountdownTimerWithListener(limitMillis
						- passedMillis, 1000, this);
				countDownTimer.start();
			}
		} else {
			if (countDownTimer != null) {
				countDownTimer.cancel();
				countDownTimer = null;
			}
			countingDown = false;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok_btn:
			// Empty input and "no code sent yet" are each rejected with a toast before anything is
			// sent.
			validateCode = msgEdit.getText().toString().trim();

			if (validateCode.equals("")) {
				ToastUtil.show(this,
						getString(R.string.forget_password_validate_error_value));
			} else {
				if (codeSent == 0) {
					ToastUtil.show(this, getString(R.string.huoqu_yzm));
				} else {
					submitVerify();
				}

			}
			break;
		case R.id.phone_acc_btn:
			// Checks run in order: empty password, password not matching the stored one, empty
			// phone, invalid mobile format. The first failing check shows its toast, and only if
			// all pass is a code requested.
			if (!countingDown) {
				password = pwdEdit.getText().toString().trim();
				phone = numEdit.getText().toString().trim();
				if (password.equals("")) {
					ToastUtil.show(this,
							getString(R.string.passwork_empty_value));
				} else if (!userStore.getUserPassword().equals(password)) {
					ToastUtil.show(this,
							getString(R.string.pwd_error));
				} else if (phone.equals("")) {
					ToastUtil.show(this, getString(R.string.phone_num_null));
				} else if (!StringUtils.isValidMobile(phone)) {
					ToastUtil.show(this, getString(R.string.phone_error));
				} else {
					requestCode();
				}
			}
			break;
		case R.id.phone_acc_tishi:
			// Confirming dials the number in the service_phone_num resource; cancel does nothing.
			ConfirmDialog dialog = new ConfirmDialog(this,
					"是否拨打客服电话",
					"400-000-0000", "确定", new ConfirmDialog.ConfirmListener(){

				@Override
				public void onOk() {
					AppUtils.callPhone(PhoneAccActivity.this, null, getString(R.string.service_phone_num));
				}

				@Override
				public void onCancel() {

				}
				
			});
			dialog.show();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown after the base class has been destroyed.
		cancelCountDown();
	}

}
