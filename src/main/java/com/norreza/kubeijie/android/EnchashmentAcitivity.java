/*
 * Collects a withdrawal amount and SMS verification code and posts them, with the stored bank id
 * and phone, to the withdraw endpoint. Account details come from UserPrefs and are shown formatted
 * or masked; when launched with flag 1 the amount is taken from the "cash" extra and the field is
 * locked. Sending a code (request 0x02) stores the send time and a server-given count in
 * TimePrefs, and restoreCountdown turns those into a CountdownTimerWithListener whose ticks
 * relabel the code button, so a countdown resumes after the screen is recreated. A successful
 * withdrawal (request 0x00) subtracts the amount from the stored balance, zeroes the stored count,
 * sets result 100 and finishes.
 */
package com.norreza.kubeijie.android;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.TimePrefs;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.util.CountdownTimerWithListener;
import com.norreza.kubeijie.android.util.JsonWrapper;
import com.norreza.kubeijie.android.util.StringUtils;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EnchashmentAcitivity extends ApiActivity implements OnClickListener, CountdownTimerWithListener.TickListener {

	private String amount;
	private EditText amountInput;
	private ImageButton okButton;
	private UserPrefs userInfo;
	private TextView realNameView, bankNumView, phoneView;
	private TextView titleView, forgetView;
	private Button codeButton;
	/**
	 * When 1, the back button finishes directly instead of going through onBackPressed; set once a
	 * code is requested or a withdrawal succeeds.
	 */
	private int backAction = -1;
	private EditText codeInput;
	private String phone;
	private String code;
	private CountdownTimerWithListener countDownTimer;
	/**
	 * True while a countdown runs; blocks new code requests from the code button.
	 */
	private boolean isCounting = false;
	private TimePrefs codeStore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layoutenchashment_two);
		bindViews();

		initData();
		bindListeners();
		restoreCountdown();
	}

	private void bindViews() {
		bankNumView = (TextView) findViewById(R.id.bank_num);
		realNameView = (TextView) findViewById(R.id.realname);
		phoneView = (TextView) findViewById(R.id.phone);
		amountInput = (EditText) findViewById(R.id.tixian_jine);
		amountInput.setText("");
		codeInput = (EditText) findViewById(R.id.edit_code_withdraw);
		codeButton = (Button) findViewById(R.id.btn_code_withdraw);
		titleView = (TextView) findViewById(R.id.nav_title);
		titleView.setText(getString(R.string.tixian));
		okButton = (ImageButton) findViewById(R.id.ok_btn);
		forgetView = (TextView) findViewById(R.id.forget);

	}

	private void initData() {
		userInfo = UserPrefs.getInstance(this);
		codeStore = TimePrefs.getInstance(this);
		phone = userInfo.getUserPhone();
		String bankId = StringUtils.formatWithSpaces(userInfo.getBankAccount());
		bankNumView.setText(bankId);
		phoneView.setText(StringUtils.maskPhoneNumber(userInfo.getUserPhone()));
		// Only when the company flag is 0 is the name masked; otherwise it is shown in full.
		if (userInfo.getIsCompany() == 0) {
			realNameView.setText(StringUtils.maskName(userInfo.getUnkeyedValue()));
		} else {
			realNameView.setText(userInfo.getUnkeyedValue());
		}
		// The balance is wrapped in a font tag and rendered through Html.fromHtml so it appears
		// coloured inside the most_jine text.
		String str = "<font color='#f84e4e'>" + userInfo.getUserBalance() + "</font>";
		forgetView.setText(Html.fromHtml(getString(R.string.most_jine, str)));
		if (getIntent() != null && getIntent().getIntExtra("flag", 0) == 1) {
			amount = "\u00A5" + getIntent().getStringExtra("cash");
			amountInput.setText(amount);
			lockAmount();
		}
	}

	private void submitWithdraw() {
		showLoading();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", userInfo.getUserAccessToken());
		params.put("view", "sub");
		params.put("bank_id", userInfo.getBankId());
		params.put("withdraw_cash", amount);
		params.put("check_code", "1");
		params.put("code", code);
		params.put("mobile", phone);
		sendRequestWithMode("m.php?do=withdraw", params, 0x00, null, "");
	}

	private void lockAmount() {
		okButton.setVisibility(View.INVISIBLE);
		amountInput.setBackgroundResource(R.color.edit_bg);
		amountInput.setEnabled(false);
		String amount1 = amountInput.getText().subSequence(0, 1).toString();
		if (!amount1.equals("\u00A5")) amountInput.setText("\u00A5" + amountInput.getText());
		forgetView.setVisibility(View.GONE);

	}

	private void bindListeners() {
		okButton.setOnClickListener(this);
		findViewById(R.id.back_btn).setOnClickListener(this);
		codeButton.setOnClickListener(this);
	}


	private void restoreCountdown() {
		// Elapsed milliseconds since the last code was sent, compared against the stored count,
		// which is therefore treated as milliseconds: count 60000 sent 15000 ms ago gives a 45000
		// ms timer ticking every 1000 ms.
		long distance = System.currentTimeMillis() - codeStore.getWithdrawTime();
		int time = codeStore.getWithdrawCount();
		if (distance < time) {
			// An existing timer is left running rather than replaced.
			if (countDownTimer == null) {
				codeButton.setBackgroundResource(R.drawable.btn_time_down);
				codeButton.setTextColor(getResources().getColor(R.color.white));
				isCounting = true;
				countDownTimer = new CountdownTimerWithListener(time - distance, 1000, this);
				countDownTimer.start();
			}
		} else {
			if (countDownTimer != null) {
				countDownTimer.cancel();
			}
			isCounting = false;
		}
	}

	private void stopCountdown() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
	}

	private void handleCodeResponse(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			int status = jsonObject.getInt("status");
			ToastUtil.show(this, JsonWrapper.getMessage(jsonObject));
			if (status == 1) {
				// The server's "data" value becomes the stored countdown length; any parse failure
				// is caught and skips the countdown.
				int count = jsonObject.getInt("data");
				codeStore.setWithdrawTime(System.currentTimeMillis());
				codeStore.setWithdrawCount(count);
				codeStore.setAccPhone(phone);
				restoreCountdown();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onTick2(long millisUntilFinished) {
		// Integer division floors the remaining time, e.g. 45999 ms shows 45.
		codeButton.setText(getString(R.string.phone_sec, millisUntilFinished / 1000 + ""));
	}

	@Override
	public void onResponse(RequestTask requestTask) {
		hideLoading();
		int status = requestTask.getStatus();
		int requestCode = requestTask.getRequestCode();
		if (status == 1) {
			String json = requestTask.getDecodedData();
			switch (requestCode) {
			case 0x00:
				try {
					JSONObject jsonObject = new JSONObject(json);
					if (jsonObject.getInt("status") == 1) {
						// Balance and amount are parsed as doubles and subtracted as BigDecimal,
						// e.g. "100.5" minus "20" stores "80.5"; toPlainString keeps the stored
						// value free of exponent notation.
						BigDecimal before = BigDecimal.valueOf(Double.valueOf(userInfo.getUserBalance()));
						BigDecimal after = before.subtract(BigDecimal.valueOf(Double.valueOf(amount)));
						userInfo.setUserBalance(after.toPlainString());
						String msg = jsonObject.getString("msg");
						ToastUtil.show(EnchashmentAcitivity.this, msg);
						backAction = 1;
						lockAmount();
						// Zeroing the stored count makes the next restoreCountdown take the idle
						// branch.
						codeStore.setWithdrawCount(0);
						// Result 100 also tells Enchashment_Code_Activity to finish, so both
						// screens close together.
						setResult(100);
						finish();
					} else {
						String msg = jsonObject.getString("msg");
						ToastUtil.show(EnchashmentAcitivity.this, msg);
					}
				} catch (JSONException e) {
					ToastUtil.show(this, getString(R.string.conection_unavailable));
					e.printStackTrace();
				}
				break;
			case 0x02:
				handleCodeResponse(json);
				break;
			}
		}
	}

	public void sendCode(String number, int requTestCode) {
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("access_token", userInfo.getUserAccessToken());
			params.put("auth_type", "auth_mobile_sendcode");
			params.put("mobile", number);
			// The caller's request code decides routing in onResponse; 0x02 reaches
			// handleCodeResponse.
			sendRequestWithMode("m.php?do=sendcode", params, requTestCode, null, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFinish2() {
		codeButton.setText(getString(R.string.getvalidate));
		codeButton.setBackgroundResource(R.drawable.btn_red);
		codeButton.setTextColor(getResources().getColor(R.color.white));
		// Clearing the timer lets restoreCountdown start a fresh one after the next code request.
		countDownTimer = null;
		isCounting = false;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok_btn:
			code = codeInput.getText().toString().trim();

			// The code is checked before the amount, so an empty code is reported even if the
			// amount is also missing.
			if (code.equals("")) {
				ToastUtil.show(this, getString(R.string.forget_password_validate_error_value));
				return;
			}
			amount = amountInput.getText().toString().trim();
			if (!amount.isEmpty()) {
				float value;
				try {
					value = Float.valueOf(amount);
				} catch (NumberFormatException e) {
					ToastUtil.show(this, getString(R.string.release_money_null));
					return;
				}
				// Amounts below 10 are rejected, e.g. "9.5" is refused while "10" is submitted;
				// text that does not parse as a float is reported as a missing amount.
				if (value < 10) {
					ToastUtil.show(this, getString(R.string.release_money_10));
				} else {
					submitWithdraw();
				}
			} else {
				ToastUtil.show(this, getString(R.string.release_money_null));
			}
			break;
		case R.id.btn_code_withdraw:
			backAction = 1;
			if (!isCounting) {
				// The phone is re-read from preferences on each request so the code goes to the
				// current stored number.
				phone = userInfo.getUserPhone();
				if (phone.equals("")) {
					ToastUtil.show(this, getString(R.string.phone_num_null));
				} else {
					sendCode(phone, 0x02);
				}
			}
			break;
		case R.id.back_btn:
			if (backAction == 1) {
				finish();
			} else {
				onBackPressed();
			}
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the in-memory timer stops; the stored send time stays in TimePrefs, so reopening
		// resumes the countdown.
		stopCountdown();
	}

}
