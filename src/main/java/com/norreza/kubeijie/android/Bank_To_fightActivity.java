/*
 * Shows an existing bank card record read-only and lets the user confirm it by entering an amount
 * in the bank_tip field. onCreate binds views, fills the autocomplete list and user name, and
 * parseBankInfo loads the record from the intent's "json" extra, keeping its bank_a_id. Pressing
 * OK calls submitWithdraw, which posts confirm_pay with that id and the amount; onResponse stores
 * or clears the verified bank account in UserPrefs, refreshes the side menu and closes the screen.
 */
package com.norreza.kubeijie.android;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norreza.kubeijie.android.fragment.LeftMenuFragment;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.util.AppUtils;
import com.norreza.kubeijie.android.util.StringUtils;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Bank_To_fightActivity extends ApiActivity implements View.OnClickListener {
	
	private String userNameValue = "";
	private String cardNumValue = "";
	private String[] bankNames = null;
	/**
	 * Record id from data.bank_a_id, sent back with the confirmation; set only by parseBankInfo.
	 */
	private String bankAId;
	private EditText cardNumInput;
	private AutoCompleteTextView bankNameInput;
	private EditText subBankInput;
	private TextView provinceText;
	private TextView cityText;
	private TextView areaText;
	private View provinceButton;
	private View cityButton;
	private View areaButton; 
	private ImageButton okButton;
	private UserPrefs userManager;
	private TextView usernameText;
	private ImageView bankChoseIcon;
	private TextView titleText;
	private EditText bankTipInput;
	/**
	 * Full card number from the record; the input shows it masked by StringUtils.maskLongNumber.
	 */
	private String cardNum;
	private TextView statusText;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dakuan);
		initViews7();
		initData();
		bindListeners();
	}


	private void initViews7() {
		titleText = (TextView) findViewById(R.id.nav_title);
		okButton = (ImageButton) findViewById(R.id.ok_btn);
		bankChoseIcon = (ImageView) findViewById(R.id.bank_chose);
		bankNameInput = (AutoCompleteTextView) findViewById(R.id.bank_name);
		cardNumInput = (EditText) findViewById(R.id.bank_card_num);
		subBankInput = (EditText) findViewById(R.id.createbank_name);
		provinceButton = findViewById(R.id.select_province_btn);
		cityButton = findViewById(R.id.select_city_btn);
		areaButton = findViewById(R.id.select_area_btn);
		provinceText = (TextView) findViewById(R.id.select_province);
		cityText = (TextView) findViewById(R.id.select_city);
		areaText = (TextView) findViewById(R.id.select_area);
		usernameText = (TextView) findViewById(R.id.text_username);
		statusText = (TextView) findViewById(R.id.text);
		bankTipInput = (EditText) findViewById(R.id.bank_tip);
	}


	private void initData() {
		userManager = UserPrefs.getInstance(this);
		bankNames = AppUtils.getBankNames(this);
		ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line,
				bankNames);
		bankNameInput.setAdapter(stringArrayAdapter);
		// Personal accounts (isCompany 0) see the stored name masked; other accounts see it as
		// stored.
		if (userManager.getIsCompany() == 0) {
			usernameText.setText(StringUtils.maskName(userManager.getUnkeyedValue()));
		} else {
			String realName = userManager.getUnkeyedValue();
			usernameText.setText(realName);
		}
		titleText.setText(getString(R.string.bankcardauthentication));
		String bankinfo = getIntent().getStringExtra("json");
		if (bankinfo != null) {
			parseBankInfo(bankinfo);
		}
	}

	private void bindListeners() {
		provinceButton.setOnClickListener(this);
		cityButton.setOnClickListener(this);
		findViewById(R.id.back_btn).setOnClickListener(this);
		okButton.setOnClickListener(this);
		areaButton.setOnClickListener(this);
		bankChoseIcon.setOnClickListener(this);
	}

	
	/**
	 * Only status 1 fills the form; every card field and region button is then disabled whatever
	 * the record's state, while OK stays visible so the amount can be submitted. A JSONException
	 * is only printed.
	 */
	private void parseBankInfo(String bankinfo) {
		try {
			JSONObject jsonObject = new JSONObject(bankinfo);
			if (jsonObject.getInt("status") == 1) {
				
				JSONObject json = jsonObject.getJSONObject("data");
				cardNum = json.getString("card_num");
				String areaAname = json.getString("area_aname");
				String bankName = json.getString("bank_name");
				String areaPname = json.getString("area_pname");
				String bankSubName = json.getString("bank_sub_name");
				String areaCname = json.getString("area_cname");
				bankAId = json.getString("bank_a_id");
				// The server may send the literal text "null" for bank_name; it is shown as empty.
				if (bankName.equals("null")) {
					bankName = "";
				}
				bankNameInput.setText(bankName);
				String cardNum = this.cardNum;
				cardNumInput.setText(StringUtils.maskLongNumber(cardNum));
				subBankInput.setText(bankSubName);
				provinceText.setText(areaPname);
				cityText.setText(areaCname);
				areaText.setText(areaAname);
				
				okButton.setVisibility(View.VISIBLE);
				cardNumInput.setEnabled(false);
				bankChoseIcon.setEnabled(false);
				cardNumInput.setTextColor(getResources().getColor(R.color.ab));
				bankNameInput.setEnabled(false);
				bankNameInput.setTextColor(getResources().getColor(R.color.ab));
				subBankInput.setEnabled(false);
				subBankInput.setTextColor(getResources().getColor(R.color.ab));
				areaButton.setEnabled(false);
				cityButton.setEnabled(false);
				provinceButton.setEnabled(false);
				statusText.setText(getString(R.string.bank_dakuan));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 确认打款金额
	 */
	private void submitWithdraw() {
		// The loading indicator is shown first and hidden again when the amount is empty, in which
		// case nothing is sent; otherwise the amount text goes out as entered.
		showLoadingWithMessage(getString(R.string.loading_value));
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", userManager.getUserAccessToken());
		params.put("view", "confirm_pay");
		params.put("bank_a_id", bankAId);
		if(bankTipInput.getText().toString().isEmpty()){
			hideLoading();
			ToastUtil.show(this, getString(R.string.bank_dakuan_null));
		}else{
			params.put("user_get_cash", bankTipInput.getText().toString());
			// Request code 2 matches the case handled in onResponse.
			sendRequestWithMode("m.php?do=bank", params, 2, null, "");
		}
	}
	
	
	
	@Override
	public void onResponse(RequestTask requestTask) {
		hideLoading();
		int status = requestTask.getStatus();
		switch (requestTask.getRequestCode()) {
		case 2:
			if (status == 1) {
				try {
					JSONObject jsonObject = new JSONObject(requestTask.getDecodedData());
					// JSON status 1 stores card_num from the reply as the verified account; any
					// other status clears the verified flag and account. Both paths refresh the
					// side menu and close the screen, while a transport failure or parse error
					// only shows a toast and keeps it open.
					if (jsonObject.getInt("status") == 1) {
						JSONObject json = jsonObject.getJSONObject("data");
						userManager.setAuthBank(1);
						userManager.setBankAccount(json.getString("card_num"));
						LeftMenuFragment.getInstance().refreshShopMenuData();
						ToastUtil.show(this, getString(R.string.bank_pass));
						finish();
					} else {
						userManager.setAuthBank(0);
						userManager.setBankAccount("");
						LeftMenuFragment.getInstance().refreshShopMenuData();
						ToastUtil.show(this, jsonObject.getString("msg"));
						finish();
					}
				} catch (Exception e) {
					ToastUtil.show(this, getString(R.string.net_ungelivable));
				}
			} else {
				ToastUtil.show(this, getString(R.string.net_ungelivable));
			}
			break;
		}
	}

	@Override
	public void onClick(View arg0) {
		int id = arg0.getId();
		// Only the back and OK buttons have cases here.
		switch (id) {
		case R.id.back_btn:
			onBackPressed();
			break;
		case R.id.ok_btn:
			submitWithdraw();

		}
	}
}
