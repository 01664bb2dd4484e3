/*
 * Shows one job posting fetched from the server by the "pos_id" extra. The user can apply for it,
 * or edit it when it belongs to their own enterprise and the screen was opened with "from" equal
 * to 1. Requests go out through sendRequestWithMode and come back in onResponse, keyed by request
 * code: 1 for the detail load and 2 for the apply. Both click targets first check for a non-empty
 * access token; without one they open LoginActivity for result 1, and a login result of 1 reloads
 * the detail. Returning from the edit screen, request code 22, also reloads it.
 */
package com.norreza.kubeijie.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.norreza.kubeijie.android.json.JobDetailParser;
import com.norreza.kubeijie.android.model.JobInfo;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.widget.RKLoadLayout;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class JobDetailActivity extends ApiActivity implements
		OnClickListener, RKLoadLayout.OnRetryListener {
	
	private UserPrefs userManager;

	private RKLoadLayout loadLayout;
	private View overdueView;
	private TextView jobNameView, companyNameView, releaseTimeView,
			releaseDaysView, recruitNumView, educationView, sexView, addressView,
			natureView, moneyView, describeView, contactView, phoneView,
			companyAddressView, emailView, postcodeView;
	private Button fastJobButton;
	/**
	 * Stays null until a detail response with status 1 is parsed; fillViews and the edit intent
	 * both read it.
	 */
	private JobInfo jobDetail;
	/**
	 * Starts as "1" and is replaced by the parsed detail's avatar value; the company link passes
	 * it as the "id" extra.
	 */
	private String posId = "", companyId = "1";
	/**
	 * fromSource is the "from" extra, defaulting to 0. isOwnJob becomes 1 only in fillViews, and
	 * only for the user's own job opened with from == 1; it switches the button click from
	 * applying to editing.
	 */
	private int fromSource, isOwnJob = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_jobdetail);
		// initData must run first, because initView ends with requestDetail, which reads
		// userManager and posId.
		initData();
		initView();
	}

	/**
	 * Shows the server's "msg" for an apply response; if the JSON cannot be parsed or has no
	 * "msg", the error is only logged and no toast appears.
	 */
	private void showToast2(String jsonData) {
		try {
			ToastUtil.show(this, new JSONObject(jsonData).getString("msg"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Status 1 shows the content, parses the detail and fills the views. Any other status toasts
	 * the server message and closes the screen. A parse failure switches the layout to its error
	 * state, whose retry calls requestDetail again.
	 */
	private void handleDetailResponse(String jsonData) {
		try {
			JSONObject jsonObject = new JSONObject(jsonData);
			int status = jsonObject.getInt("status");
			if (status == 1) {
				loadLayout.showSuccess(false);
				jobDetail = JobDetailParser.parseJobDetail(jsonData);
				// fillViews compares this same avatar value with the user's enterprise id to
				// decide whether the job is the user's own.
				companyId = jobDetail.getAvatar();
				fillViews();
			} else {
				ToastUtil.show(this, jsonObject.getString("msg"));
				finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			loadLayout.showError(false);
		}
	}

	private void initData() {
		userManager = UserPrefs.getInstance(this);
		posId = getIntent().getStringExtra("pos_id");
		fromSource = getIntent().getIntExtra("from", 0);
	}

	private void initView() {
		setNavTitle(getString(R.string.jobdetail));
		findViewById(R.id.company_name_click).setOnClickListener(this);
		loadLayout = (RKLoadLayout) findViewById(R.id.rkLoadLayout);
		loadLayout.setRKRetryListener(this);
		loadLayout.setSmallBackground(this);
		
		overdueView = findViewById(R.id.is_overdue);
		jobNameView = (TextView) findViewById(R.id.job_name);
		companyNameView = (TextView) findViewById(R.id.company_name);
		releaseTimeView = (TextView) findViewById(R.id.relese_time);
		releaseDaysView = (TextView) findViewById(R.id.relese_tianshu);
		recruitNumView = (TextView) findViewById(R.id.zhaopin_num);
		educationView = (TextView) findViewById(R.id.xueli_name);
		addressView = (TextView) findViewById(R.id.job_address);
		natureView = (TextView) findViewById(R.id.zhiwei_xingzhi);
		moneyView = (TextView) findViewById(R.id.job_money);
		describeView = (TextView) findViewById(R.id.zhiwei_describe);
		contactView = (TextView) findViewById(R.id.lianxiren);
		phoneView = (TextView) findViewById(R.id.phone);
		companyAddressView = (TextView) findViewById(R.id.company_address);
		emailView = (TextView) findViewById(R.id.email);
		postcodeView = (TextView) findViewById(R.id.postcodes);
		sexView = (TextView) findViewById(R.id.sex_name);
		fastJobButton = (Button) findViewById(R.id.fastjob_btn);
		fastJobButton.setOnClickListener(this);
		
		requestDetail();
	}

	private void requestDetail() {
		// The loading state ends in handleDetailResponse, or in onResponse's error branch when the
		// request fails.
		loadLayout.showLoading();
		HashMap<String, String> params = new HashMap<>();
		params.put("view", "detail");
		params.put("access_token", userManager.getUserAccessToken());
		params.put("pos_id", posId);
		sendRequestWithMode("m.php?do=job", params, 1, null, "");
	}

	private void requestApply() {
		HashMap<String, String> params = new HashMap<>();
		params.put("view", "apply");
		params.put("access_token", userManager.getUserAccessToken());
		params.put("pos_id", posId);
		// No loading state is shown for applying; the reply is routed to showToast2 by request
		// code 2.
		sendRequestWithMode("m.php?do=job", params, 2, null, "");
	}

	private void fillViews() {
		// A show status of 1 adds the right-hand title text, whose tap opens the daily
		// recommendation list for this posId.
		if (jobDetail.getShowStatus() == 1) {
			setRightText("每日推荐");
		}

		jobNameView.setText(jobDetail.getPName());
		companyNameView.setText(jobDetail.getEnterpriseName());
		releaseTimeView.setText(jobDetail.getReleaseTime());
		releaseDaysView.setText(String.valueOf(jobDetail.getExpired()));
		recruitNumView.setText(jobDetail.getJobType());
		educationView.setText(jobDetail.getEducationName());
		addressView.setText(jobDetail.getWorkPlace());
		natureView.setText(jobDetail.getJobCategory());
		moneyView.setText(jobDetail.getWagesName());
		describeView.setText(jobDetail.getWorkExperience());
		contactView.setText(jobDetail.getWorkTime());
		phoneView.setText(jobDetail.getJobStatus());
		companyAddressView.setText(jobDetail.getEvaluation());
		emailView.setText(jobDetail.getUpdateTime());
		postcodeView.setText(jobDetail.getJobAddress());
		sexView.setText(jobDetail.getWorkCity());
		
		// A flag of "1" shows the overdue marker. Any other value hides it with INVISIBLE, so the
		// marker keeps its layout space.
		if (jobDetail.getOverdueFlag().equals("1")) {
			overdueView.setVisibility(View.VISIBLE);
		} else {
			overdueView.setVisibility(View.INVISIBLE);
		}

		// A contact value of "1" makes the apply button active and red; anything else disables it
		// and turns it gray.
		if (jobDetail.getContactInfo().equals("1")) {
			fastJobButton.setEnabled(true);
			fastJobButton.setBackgroundResource(R.drawable.btn_red);
		} else {
			fastJobButton.setEnabled(false);
			fastJobButton.setBackgroundResource(R.drawable.button_gray_normal);
		}
		// 判断是不是自己发的职位
		if (userManager.getEnterpriseId().equals(jobDetail.getAvatar())) {
			// For the user's own job this overrides the contact rule: from == 1 turns the button
			// into an enabled edit button, and any other source disables it.
			if (fromSource == 1) {
				fastJobButton.setEnabled(true);
				fastJobButton.setBackgroundResource(R.drawable.btn_red);
				fastJobButton.setText("修改职位");
				isOwnJob = 1;
			} else {
				fastJobButton.setEnabled(false);
				fastJobButton.setBackgroundResource(R.drawable.button_gray_normal);
			}
		}
	}

	@Override
	public void onResponse(RequestTask requestTask) {
		hideLoading();
		int status = requestTask.getStatus();
		int code = requestTask.getRequestCode();
		// A failed request only gets visible handling for the detail load; a failed apply just
		// hides the loading indicator.
		if (status == 1) {
			String jsonData = requestTask.getDecodedData();
			switch (code) {
			case 1:
				handleDetailResponse(jsonData);
				break;
			case 2:
				showToast2(jsonData);
				break;
			}
		} else if (code == 1) {
			loadLayout.showError(false);
		}
	}

	@Override
	public void onRetry() {
		requestDetail();

	}

	@Override
	protected void onRightClick() {
		Intent mIntent = new Intent(this, RecomDailyResumeActivity.class);
		mIntent.putExtra("pos_id", posId);
		startActivity(mIntent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// 登陆跳转
		case 1:
			// Only a login result code of 1 reloads, so the detail is requested again with the new
			// token.
			switch (resultCode) {
			case 1:

				requestDetail();

				break;
			default:
				break;
			}
			break;
		case 22:
			// Returning from the edit screen reloads the detail whatever the result code, so edits
			// show up at once.
			requestDetail();
			break;

		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		// With no token, both the apply/edit button and the company link lead to login instead.
		if (userManager.getUserAccessToken().equals("")) {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("shops", false);
			startActivityForResult(intent, 1);
		} else {
			switch (v.getId()) {
			case R.id.fastjob_btn:
				if (isOwnJob == 1) {
					Intent intent = new Intent(this, ReleseJobActivity.class);
					intent.putExtra("pos_id", posId);
					intent.putExtra("data", jobDetail);
					startActivityForResult(intent, 22);
				} else {
					requestApply();
				}
				break;
			case R.id.company_name_click:
				Intent i = new Intent(this, CompanyDetailActivity.class);
				i.putExtra("id", companyId);
				startActivity(i);
				break;
			}
		}

	}

}
