/*
 * Checks the user's security code before the withdrawal screen opens. The input stays masked until
 * the eye button toggles it, the next button is enabled only once the trimmed text reaches 6
 * characters, and text is cut to 20 characters. Next posts the code to the withdraw endpoint as
 * view "secode" with request 0x00; a server status of 1 opens EnchashmentAcitivity for request
 * 100, and its result 100, sent after a successful withdrawal, finishes this screen as well. The
 * forget link opens FindSafetyCodeActivity.
 */
package com.norreza.kubeijie.android;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Enchashment_Code_Activity extends ApiActivity implements OnClickListener {

	private String code;
	private EditText codeInput;// 加密文本框
	private Button nextButton;
	private int passwordVisibility = 0;// 密码显示隐藏:0为隐藏，1为显示
	private ImageButton eyeButton;// 显示图片
	private UserPrefs userInfo;
	private TextView forgetView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layoutenchashment);
		initViews13();
		initUserInfo();
		bindListeners();
	}

	private void initViews13() {
		setNavTitle(getString(R.string.tixian));
		eyeButton = (ImageButton) findViewById(R.id.safe_shows);
		forgetView = (TextView) findViewById(R.id.forget);
		codeInput = (EditText) findViewById(R.id.safety_code);
		codeInput.setSingleLine();
		codeInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		nextButton = (Button) findViewById(R.id.next);
		codeInput.addTextChangedListener(new TextWatcher() {

			@Override
			@SuppressLint("NewApi")
			@TargetApi(16)
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String editable = s.toString().trim();
				// Length is measured after trimming, so "12345 " counts as 5 and keeps the button
				// disabled.
				if ((editable.length() >= 6)) {
					nextButton
							.setBackground(Enchashment_Code_Activity.this.getResources().getDrawable(R.drawable.btn_red));
					nextButton.setEnabled(true);
				} else {
					nextButton.setBackground(Enchashment_Code_Activity.this.getResources().getDrawable(
							R.drawable.btn_time_down));
					nextButton.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				String code = arg0.toString();
				// Text over 20 characters is replaced by its first 20; the setText call re-enters
				// this watcher with exactly 20, which does not exceed the limit, so it stops
				// there.
				if (code.length() > 20) {
					code = arg0.subSequence(0, 20).toString();
					codeInput.setText(code);
					// setText leaves the cursor at the start, so it is moved back to the end.
					codeInput.setSelection(code.length());
					ToastUtil.show(Enchashment_Code_Activity.this, getString(R.string.right_pwd));
				}
			}
		});
	}


	private void initUserInfo() {
		userInfo = UserPrefs.getInstance(this);
	}

	private void submitCode() {
		showLoading();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", userInfo.getUserAccessToken());
		params.put("view", "secode");
		params.put("sec_code", code);
		sendRequestWithMode("m.php?do=withdraw", params, 0x00, null, "");
	}

	private void bindListeners() {
		nextButton.setOnClickListener(this);
		eyeButton.setOnClickListener(this);
		forgetView.setOnClickListener(this);
	}

	@Override
	public void onResponse(RequestTask requestTask) {
		hideLoading();
		int status = requestTask.getStatus();
		int requestCode = requestTask.getRequestCode();
		switch (requestCode) {
		case 0x00:
			// A failed request is silent apart from hiding the loading indicator.
			if (status == 1) {
				String json = requestTask.getDecodedData();
				try {
					JSONObject jsonObject = new JSONObject(json);
					if (jsonObject.getInt("status") == 1) {
						startActivityForResult(new Intent(Enchashment_Code_Activity.this, EnchashmentAcitivity.class),
								100);
					} else {
						String msg = jsonObject.getString("msg");
						ToastUtil.show(Enchashment_Code_Activity.this, msg);
					}
				} catch (JSONException e) {
					ToastUtil.show(Enchashment_Code_Activity.this, getString(R.string.conection_unavailable));
					e.printStackTrace();
				}
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 100:
			// Only result 100 closes this screen; backing out of the withdrawal screen returns
			// here with the code field intact.
			if (resultCode == 100) {
				Enchashment_Code_Activity.this.finish();
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 显示隐藏
		case R.id.safe_shows:
			if (passwordVisibility == 0) {
				passwordVisibility = 1;
				eyeButton.setBackgroundResource(R.drawable.eye_show);
				codeInput.setInputType(InputType.TYPE_CLASS_TEXT);
			} else {
				passwordVisibility = 0;
				eyeButton.setBackgroundResource(R.drawable.eye_hide);
				codeInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			Editable ea = codeInput.getText();
			// Changing the input type resets the cursor, so it is put back at the end of the text.
			Selection.setSelection(ea, ea.length());
			break;
		// 验证安全码
		case R.id.next:
			code = codeInput.getText().toString().trim();
			// Unlike the 6-character rule on the button, this only rejects an empty trimmed code.
			if (code.isEmpty()) {
				ToastUtil.show(this, getString(R.string.safetycode_not_null));
				return;
			}
			submitCode();
			break;
		case R.id.forget:
			startActivity(new Intent(Enchashment_Code_Activity.this, FindSafetyCodeActivity.class));
			break;
		}

	}
}
