/*
 * Shows a login form, sends the account and password to the server's login endpoint, and on
 * success stores the returned profile in UserPrefs and closes with result 1. onClick checks the
 * fields, then login asks TimeFetcher for a time value and only posts the form through
 * sendRequestWithMode once that value arrives. The reply comes back in onResponse, which hands
 * successful payloads to onLoginResult. UserPrefs is created in loadState and must exist before
 * initViews20 fills the form from the stored account and password.
 */
package com.norreza.kubeijie.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.EditText;

import com.norreza.kubeijie.android.app.WKApplication;
import com.norreza.kubeijie.android.listener.ListenerManager;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.util.JsonWrapper;
import com.norreza.kubeijie.android.util.LogUtils;
import com.norreza.kubeijie.android.util.Md5Utils;
import com.norreza.kubeijie.android.util.TimeFetcher;
import com.norreza.kubeijie.android.util.TimeFetcher.TimeCallback;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends ApiActivity implements OnClickListener {
	private UserPrefs userPrefs;
	private EditText accountText, passwordText;
	private CheckBox rememberCheckBox;
	/**
	 * Read from the "shops" extra, which defaults to true when absent, or from the saved bundle,
	 * and written back on save so it survives recreation.
	 */
	private boolean shopMode = false;
	
	/**
	 * A null bundle means a fresh start, so the intent is used instead of saved state; userPrefs
	 * is created here because initViews20 reads it.
	 */
	private void loadState(Bundle savedInstanceState) {
		userPrefs = UserPrefs.getInstance(this);
		if (savedInstanceState == null) {
			Intent intent = getIntent();
			shopMode = intent.getBooleanExtra("shops", true);
		} else {
			shopMode = savedInstanceState.getBoolean("shops");
		}
	}
	
	private void login(final String account, final String password) {
		// The indicator is hidden in onTimeFailed or, once the request finishes, in onResponse.
		showLoading();
		
		new TimeFetcher(this, new TimeCallback() {

			@Override
			public void onTimeFailed() {
				// No request is sent when the time cannot be fetched, so the user sees the
				// connection message and can tap login again.
				hideLoading();
				ToastUtil.show(LoginActivity.this, getString(R.string.conection_unavailable));
			}

			@Override
			public void onTimeReceived(long version) {
				HashMap<String, String> postParams = new HashMap<String, String>();
				Md5Utils.md5(password);
				postParams.put("txt_account", account);
				postParams.put("pwd_password", password);
				// Request code -1 and tag "1" go with the request; the reply arrives in
				// onResponse.
				sendRequestWithMode("m.php?do=login", postParams, -1, null, "1");
			}
			
		});
	}
	
	/**
	 * Any status other than 1 only shows the server's message. A reply that fails to parse or
	 * lacks a field that is read here falls into the catch and shows the generic login failure
	 * toast.
	 */
	private void onLoginResult(String result, String tag) {
		try {
			JSONObject jo = new JSONObject(result);
			String message = JsonWrapper.getMessage(jo);
			int status = jo.getInt("status");
			if(status != 1) {
				ToastUtil.show(this, message);
			}else{
				JSONObject jData = jo.getJSONObject("data");
				JsonWrapper jw = new JsonWrapper(jData);
				String uid = jw.getString2("uid");
				String username = jw.getString2("username");
				long reg_time = jw.getLong("reg_time");
				String email = jw.getString2("email");
				String phone = jw.getString2("phone");
				String qq = jw.getString2("qq");
				String balance = jw.getString2("balance");
				String pic = jw.getString2("pic");
				String g_pic = jw.getString2("g_pic");
				String w_pic = jw.getString2("w_pic");
				String shop_id = jw.getString2("shop_id");
				String bank_account = jw.getString2("bank_account");
				String bank_id = jw.getString2("bank_id");
				String realname = jw.getString2("realname");
				String city = jw.getString2("city");
				String area = jw.getString2("area");
				String province = jw.getString2("province");
				String city_id = jw.getString2("city_id");
				String area_id = jw.getString2("area_id");
				String province_id = jw.getString2("province_id");
				int is_vip = jw.getInt("isvip");
				int auth_realname = jw.getInt("auth_realname");
				int auth_email = jw.getInt("auth_email");
				int auth_mobile = jw.getInt("auth_mobile");
				int auth_bank = jw.getInt("auth_bank");
				int is_security_code = jw.getInt("is_security_code");
				String identity = jw.getString2("identity");
				int isCompany = 0;
				// identity becomes a 0/1 flag: "company" gives 1 and any other value gives 0.
				if(identity.equals("company")) {
					isCompany = 1;
				}
				String access_token = jw.getString2("access_token");
				String vip_name = jw.getString2("vipname");
				String vip_id = jw.getString2("vip_id");
				String alipay_img = jw.getString2("alipay_img");
				String alipay_title = jw.getString2("alipay_title");
				String alipay_desc = jw.getString2("alipay_desc");
				JSONArray cashcove_array = jw.getJsonArray("cash_cove_arr");
				// The avatar address is handed to the application-wide cacheManager before it is
				// stored as the user icon.
				WKApplication.cacheManager.add(pic);
				String enterprise_id = jw.getString2("enterprise_id");
				userPrefs.setEnterpriseId(enterprise_id);
				userPrefs.setCashCoveArr(cashcove_array.toString());
				// The typed password is kept only when the tag equals "1" and the remember box is
				// ticked. Otherwise an empty string is stored, which initViews20 reads as no saved
				// password.
				if(tag.equals("1") && rememberCheckBox.isChecked()) {
					String password = passwordText.getText().toString().trim();
					userPrefs.setUserPassword(password);
				} else {
					userPrefs.setUserPassword("");
				}
				
				userPrefs.setAlipayTitle(alipay_desc);
				userPrefs.setAlipayImg(alipay_img);
				userPrefs.setAlipayTitle(alipay_title);
				userPrefs.setUserAreaId(area_id);
				userPrefs.setUserCityId(city_id);
				userPrefs.setProvinceId(province_id);
				userPrefs.setUserArea(area);
				userPrefs.setUserCity(city);
				userPrefs.setUserProvince(province);
				userPrefs.setBankAccount(bank_account);
				userPrefs.setBankId(bank_id);
				userPrefs.setUnkeyedValue(realname);
				userPrefs.setShopId(shop_id);
				userPrefs.setUserAccount(username);
				userPrefs.setIsSecurityCode(String.valueOf(is_security_code));
				// Login time comes from the device clock, while registration time is the server's
				// reg_time value.
				userPrefs.setUserLoginTime(System.currentTimeMillis());
				userPrefs.setUserRegisterTime(reg_time);
				userPrefs.setUserId(uid);
				userPrefs.setUserEmail(email);
				userPrefs.setUserPhone(phone);
				userPrefs.setQq(qq);
				userPrefs.setUserBalance(balance);
				userPrefs.setUserIcon(pic);
				userPrefs.setGPic(g_pic);
				userPrefs.setWPic(w_pic);
				userPrefs.setVip(is_vip);
				userPrefs.setAuthRealname(auth_realname);
				userPrefs.setIsCompany(isCompany);
				userPrefs.setAuthEmail(auth_email);
				userPrefs.setAuthMobile(auth_mobile);
				userPrefs.setAuthBank(auth_bank);
				userPrefs.setUserAccessToken(access_token);
				userPrefs.setVipName(vip_name);
				userPrefs.setVipId(vip_id);
				// Marks the app as online and tells registered listeners to refresh before
				// returning result 1 to the caller.
				WKApplication.onlineMode = true;
				ListenerManager.getInstance().notifyRefresh();
				ToastUtil.show(this, message);
				setResult(1);
				this.finish();
			}
		}catch(Exception e) {
			e.printStackTrace();
			LogUtils.logError(getClass().getName(), e.toString());
			ToastUtil.show(this, getString(R.string.login_false));
		}
	}
	
	/**
	 * Wires the four buttons to this activity's onClick and fills the form. The stored account is
	 * always shown, the password only when a non-empty one was remembered.
	 */
	private void initViews20() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.btn_login_regist).setOnClickListener(this);
		findViewById(R.id.forget_pass).setOnClickListener(this);
		accountText = (EditText)findViewById(R.id.account_Text);
		passwordText = (EditText)findViewById(R.id.password_Text);
		rememberCheckBox = (CheckBox)findViewById(R.id.remember_pw_cb);
		String username = userPrefs.getUserAccount();
		String pwd = userPrefs.getUserPassword();
		accountText.setText(username);
		if(!pwd.equals("")) {
			passwordText.setText(pwd);
		}
	}

	@Override
	public void onResponse(RequestTask task) {
		hideLoading();
		int status = task.getStatus();
		String result = task.getDecodedData();
		if(status == 1) {
			onLoginResult(result, task.getUrl());
		}else{
			ToastUtil.show(this, getString(R.string.conection_unavailable));
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		// Both fields are trimmed before the check, so input made only of spaces counts as empty
		// and stops the login with a toast.
		case R.id.btn_login:
			String username = accountText.getText().toString().trim();
			String password = passwordText.getText().toString().trim();
			if(username.equals("")) {
				ToastUtil.show(this, getString(R.string.username_empty_value));  
				return ;
			}
			if(password.equals("")) {
				ToastUtil.show(this, getString(R.string.passwork_empty_value));
				return;
			}
			login(username, password);
			break;
			
		case R.id.forget_pass:
        	startActivity(new Intent(this, ForgetPasswordActivity.class));
			break;
			
		case R.id.btn_login_regist:
			// This screen closes before registration opens, so backing out of registration does
			// not return here.
			finish();
			startActivity(new Intent(this, RegisterActivity.class));
			break;
			
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_page_login);
		// loadState creates userPrefs, which initViews20 needs, so this order must be kept.
		loadState(savedInstanceState);
		initViews20();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under the same "shops" key that loadState reads on recreation.
		outState.putBoolean("shops", this.shopMode);
	}
}
