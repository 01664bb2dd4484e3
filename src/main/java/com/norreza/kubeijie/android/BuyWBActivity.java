/*
 * Tops up the account balance through Alipay with an amount the user types. The pay button checks
 * that the field is not empty and asks PayHelper to check the Alipay account. On success it
 * re-reads the trimmed amount and requests an order from the server. The returned order string
 * goes to PayHelper.pay2, and onPaySuccess adds the same amount to the stored balance and clears
 * the field.
 */
package com.norreza.kubeijie.android;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norreza.kubeijie.android.app.WKApplication;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.util.JsonWrapper;
import com.norreza.kubeijie.android.util.PayHelper;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONObject;

// 支付宝充值
public class BuyWBActivity extends ApiActivity implements View.OnClickListener, PayHelper.PayCallback {

	private PayHelper payHelper;
	private UserPrefs userInfo;
	
	private TextView payTitle;
	private ImageView payIcon;
	private EditText amountInput;
	
	/**
	 * Set in onAccountChecked and read again in onPaySuccess, so it holds the amount sent in the
	 * last order request.
	 */
	private String amount = "";
	
	private void initData() {
		userInfo = UserPrefs.getInstance(this);
		payHelper = new PayHelper(this);
	}

	private void initView() {
		this.setNavTitle(this.getString(R.string.pay_title));
		amountInput = (EditText) findViewById(R.id.pay_money);
		payIcon = (ImageView) findViewById(R.id.alipay_img);
		payTitle = (TextView) findViewById(R.id.alipay_title);
		payTitle.setText(userInfo.getAlipayTitle());
		WKApplication.cacheManager.displayImage(userInfo.getAlipayImg(),payIcon,R.drawable.zhifubao);
		findViewById(R.id.alipay_btn).setOnClickListener(this);
		amountInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				// When the whole text becomes exactly "0" from index 0, it is cleared, so a lone
				// zero never stays in the field.
				if (arg1 == 0 && arg0.toString().equals("0")) {
					amountInput.setText("");
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
	}

	/**
	 * 获取支付信息，生成订单号
	 */
	private void requestRecharge() {
		showLoading();
		HashMap<String,String> params = new HashMap<String, String>();
		params.put("view", "aplipay");
		// ".00" is appended to the typed text, so "50" is sent as "50.00".
		params.put("charge_cash", amount + ".00");
		params.put("access_token", userInfo.getUserAccessToken());
		sendRequest("m.php?do=pay", params);
	}

	private void handlePayResult(String data) {
		try {
			JSONObject json = new JSONObject(data);
			if (json.getInt("status") != 1) {
				ToastUtil.show(this, JsonWrapper.getMessage(json));
				return;
			}
			// The data field is the order string; the outcome arrives through the PayCallback
			// methods below.
			payHelper.pay2(this, json.getString("data"));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onResponse(RequestTask task) {
		hideLoading();
		// A task status other than 1 shows the generic network message rather than a server msg.
		if (task.getStatus() == 1) {// 成功
			handlePayResult(task.getDecodedData());
		} else {
			ToastUtil.show(this, getString(R.string.net_ungelivable));
		}
	}
	
	@Override
	public void onAccountChecked(boolean success) {
		if (success) {
			amount = amountInput.getText().toString().trim();
			if (amount.equals("")) {
				ToastUtil.show(this, getString(R.string.pay_hit));
				return;
			}

			requestRecharge();
		} else {
			ToastUtil.show(this, getString(R.string.check_alipay));
		}
	}

	@Override
	public void onPaySuccess() {
		try {
			amountInput.setText("");
			// Example: a balance of "100" plus an amount of "50" is stored as "150.0". If either
			// value is not numeric, the catch shows the pay_toast message instead.
			BigDecimal syB = BigDecimal.valueOf(Double.valueOf(userInfo.getUserBalance()));
			userInfo.setUserBalance(syB.add(BigDecimal.valueOf(Double.valueOf(amount))).toPlainString());
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.show(this, getString(R.string.pay_toast));
		}
	}

	@Override
	public void onPayCancel() {/** 交易取消 */
	}

	/** 交易失败 */
	@Override
	public void onPayFail() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.alipay_btn:
				// This check uses the untrimmed text. onAccountChecked trims and checks again, so
				// input of only spaces passes here and is stopped there.
				if (amountInput.getText().toString().equals("")) {
					ToastUtil.show(this, getString(R.string.pay_hit));
					return;
				}
				payHelper.checkAccount(this);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_buywb);
        initData();
        initView();
	}

}
