/*
 * Shows another user's resume, chosen by the "uid" extra, and for a logged-in viewer other than
 * that user offers an invite. The resume loads with request code 1. The invite button fetches the
 * viewer's posted jobs with code 2, and onResponse sends each reply to parseResume or parseJobs.
 * When jobs exist, the resume and the job list are passed to JobChooseActivity; otherwise a toast
 * is shown. The resume field is set only by a successful load and is read by fillViews and both
 * button handlers.
 */
package com.norreza.kubeijie.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norreza.kubeijie.android.json.JsonModelParser;
import com.norreza.kubeijie.android.model.JobInfo;
import com.norreza.kubeijie.android.model.ResumeInfo;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.widget.RKLoadLayout;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TalentdetailActivity extends ApiActivity implements
		View.OnClickListener, RKLoadLayout.OnRetryListener {

	
	private RKLoadLayout loadLayout;
	private UserPrefs accountManager;
	
	/**
	 * Stays null until a resume loads with status 1.
	 */
	private ResumeInfo resume;
	private ArrayList<JobInfo> jobs;
	
	private TextView nameView;
	private TextView graduationView;
	private TextView sexView;
	private TextView degreesView;
	private TextView schoolView;
	private TextView jobStatusView;
	private TextView natureView;
	private TextView industryView;
	private TextView jobAddressView;
	private TextView wagesView;
	private TextView phoneView;
	private TextView qqView;
	private TextView emailView;
	private TextView addressView;
	private Button lookButton;
	private Button inviteButton;
	
	
	
	/**
	 * initAccount replaces this with the intent's "uid" extra before any request is sent.
	 */
	private String uid="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_talentdetail);

		// initAccount must come first, because bindViews ends by calling loadResume, which reads
		// uid and accountManager.
		initAccount();
		bindViews();
	}

	

	private void parseJobs(String data) {
		try {
			JSONObject jsonObject = new JSONObject(data);
			int status = jsonObject.getInt("status");
			if (status == 1) {
				// Each jobs reply builds a fresh list, so repeated invite taps do not accumulate
				// jobs.
				jobs = new ArrayList<JobInfo>();
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				
				if (jsonArray != null) {

					int length = jsonArray.length();

					for (int i = 0; i < length; i++) {
						JobInfo jobInfo = new JobInfo(jsonArray.getJSONObject(i));
						jobs.add(jobInfo);
					}
				}
				// With no jobs, a toast is shown instead of opening the chooser; a status other
				// than 1 shows nothing beyond the closed dialog.
				if(jobs!=null&&jobs.size()>0){
					Intent intent = new Intent();
					intent.putExtra("myResumeMessageData", resume);
					intent.putExtra("jobList",jobs);
					intent.setClass(this, JobChooseActivity.class);
					startActivity(intent);
				}else{
					ToastUtil.show(this, "请先发布招聘信息");
				}
				
			} 
			

			 
		} catch (JSONException e) {
			e.printStackTrace();
			// A malformed jobs reply gets a toast asking the user to try again.
			ToastUtil.show(this, "获取职位失败，请重试");
		}

	}
	private void parseResume(String data) {
		try {
			JSONObject jsonObject = new JSONObject(data);
			int status = jsonObject.getInt("status");
			if (status == 1) {
				loadLayout.showSuccess(false);
				// After the status check, the full response text is parsed a second time into a
				// ResumeInfo.
				resume = JsonModelParser.parseShopDetail(data);
				fillViews();
			}else{
				// A status other than 1 shows the empty layout, while a parse error shows the
				// error layout with retry.
				loadLayout.showEmptyLayout(false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			loadLayout.showError(false);
		}
		
	}

	private void initAccount() {
		accountManager = UserPrefs.getInstance(this);
		Intent intent = getIntent();
		uid = intent.getStringExtra("uid");
	}

	private void bindViews() {
		setNavTitle(getString(R.string.personaldetail));
		
		loadLayout = (RKLoadLayout) findViewById(R.id.rkLoadLayout);
		loadLayout.setRKRetryListener(this);
		loadLayout.setSmallBackground(this);
		
		nameView = (TextView) findViewById(R.id.talent_name);
		graduationView = (TextView) findViewById(R.id.talent_graduation_time);
		sexView = (TextView) findViewById(R.id.talent_sex);
		degreesView = (TextView) findViewById(R.id.talent_degrees);
		schoolView = (TextView) findViewById(R.id.talent_school);
		jobStatusView = (TextView) findViewById(R.id.talent_job_status);
		natureView = (TextView) findViewById(R.id.talent_nature);
		industryView = (TextView) findViewById(R.id.talent_industry);
		jobAddressView = (TextView) findViewById(R.id.talent_job_address);
		wagesView = (TextView) findViewById(R.id.talent_wages);
		phoneView = (TextView) findViewById(R.id.talent_phone);
		qqView = (TextView) findViewById(R.id.talent_qq);
		emailView = (TextView) findViewById(R.id.talent_email);
		addressView = (TextView) findViewById(R.id.talent_address);
		lookButton = (Button) findViewById(R.id.btn_look);
		inviteButton =  (Button) findViewById(R.id.btn_inivate);
		lookButton.setOnClickListener(this);
		inviteButton.setOnClickListener(this);
		// The request is sent after every view is bound, so fillViews always finds its targets
		// when the reply arrives.
		loadResume();
	}

	private void loadResume() {
		loadLayout.showLoading();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("view", "get_my_info");
		params.put("access_token", accountManager.getUserAccessToken());
		// r_uid selects whose resume is fetched; access_token identifies the viewer.
		params.put("r_uid", uid);
		sendRequestWithMode("m.php?do=resume", params, 1, null, "");
	}
	private void loadJobs() {
		// The loading dialog is used only for the jobs request; the resume load uses loadLayout
		// instead.
		showLoading();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("view", "job");
		params.put("access_token", accountManager.getUserAccessToken());
		sendRequestWithMode("m.php?do=enterprise", params, 2, null, "");
	}
	private void fillViews() {
		nameView.setText(resume.getRealName());
		graduationView.setText(resume.getGraduation());
		sexView.setText(resume.getSexText());
		degreesView.setText(resume.getDegreesText());
		schoolView.setText(resume.getGraduatedSchool());
		jobStatusView.setText(resume.getJobStatusText());
		natureView.setText(resume.getNatureText());
		industryView.setText(resume.getIndustryText());
		// Province and city are joined with no separator.
		jobAddressView.setText(resume.getWorkProvince()+resume.getWorkCity());
		wagesView.setText(resume.getWagesText());
		
		phoneView.setText(resume.getPhone());
		qqView.setText(resume.getQq());
		emailView.setText(resume.getEmail());
		addressView.setText(resume.getAddress());
		
		
		// The invite is hidden when the viewer has no access token or when the viewer's user id
		// equals the resume's uid.
		if(accountManager.getUserAccessToken().equals("")||accountManager.getUserId().equals(resume.getUid())){
			inviteButton.setVisibility(View.GONE);
		}else
			{
			inviteButton.setVisibility(View.VISIBLE);
			}
		
		
		
	}

	@Override
	public void onResponse(RequestTask request) {
		// Closing the dialog on every reply covers the dialog opened by loadJobs.
		hideLoading();
		int status = request.getStatus();
		int requestCode = request.getRequestCode();
		if (status == 1) {
			String data = request.getDecodedData();
			switch (requestCode) {
			case 1:
				parseResume(data);
				break;
			case 2:
				parseJobs(data);
				break;

			default:
				break;
			}
		} else {
			// A failed resume load offers retry through the error layout; a failed jobs request
			// only closes the dialog.
			if (requestCode == 1) {
				loadLayout.showError(false);
			}
		}
	}


	@Override
	public void onRetry() {
		loadResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_look:
			//查看简历
			Intent intent1 = new Intent();
			intent1.setClass(this, ResumeDetailActivity.class);
			// ResumeDetailActivity receives the loaded resume's uid as "id".
			intent1.putExtra("id", resume.getUid());
			startActivity(intent1);
			break;
		case R.id.btn_inivate:
			// An enterprise id of "0" stops the invite with an error toast, and no jobs request is
			// sent.
			if(accountManager.getEnterpriseId().equals("0")){
				ToastUtil.show(this, getString(R.string.wanshancompany_err));
			}else{
				loadJobs();
			}
			break;

		default:
			break;
		}
	}
}
