/*
 * Shows one person's resume, fetched by the "id" extra, and lets an enterprise user invite that
 * person to one of its jobs. onCreate calls initData, which sends the resume request with code 1,
 * and then initViews, which binds the views and hides the invite button for the viewer's own
 * resume or an empty access token. onResponse fills the views and a ResumeInfo from the code 1
 * reply. The invite button sends request code 2, whose job list goes with that ResumeInfo to
 * JobChooseActivity. The certificate and training lists can be expanded through their panels.
 */
package com.norreza.kubeijie.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norreza.kubeijie.android.adapter.CertificateAdapter;
import com.norreza.kubeijie.android.adapter.TrainListAdapter;
import com.norreza.kubeijie.android.app.WKApplication;
import com.norreza.kubeijie.android.json.JsonModelParser;
import com.norreza.kubeijie.android.model.Category;
import com.norreza.kubeijie.android.model.JobInfo;
import com.norreza.kubeijie.android.model.ResumeInfo;
import com.norreza.kubeijie.android.model.TrainInfo;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.util.JsonWrapper;
import com.norreza.kubeijie.android.widget.CircularImage;
import com.norreza.kubeijie.android.widget.KBListView;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResumeDetailActivity extends ApiActivity implements View.OnClickListener {
	private String userId;
	/**
	 * Rebuilt from each code 2 reply and passed on to the job chooser.
	 */
	private ArrayList<JobInfo> jobList;
	private CertificateAdapter certAdapter;
	private TrainListAdapter trainAdapter;
	/**
	 * Empty instance from initData; only a successful code 1 reply fills its fields.
	 */
	private ResumeInfo resumeInfo;
	private UserPrefs userSession;
	private CheckBox certCheckBox;
	private CheckBox trainCheckBox;
	private View trainPanel;
	private View certPanel;
	private ScrollView scrollView;
	private Button inviteButton;
	private TextView nameText;
	private TextView sexText;
	private TextView birthdayText;
	private TextView graduateDate;
	private TextView cardAddress;
	private TextView phone;
	private TextView email;
	private TextView qq;
	private TextView address;
	private TextView natureText;
	private TextView workAddress;
	private TextView workType;
	private TextView hopeSalary;
	private TextView workStatus;
	private TextView intendedTime;
	private TextView graduationTime;
	private TextView schoolName;
	private TextView major;
	private TextView educationDegree;
	private TextView employmentType;
	private TextView startTime;
	private TextView endTime;
	private TextView companyName;
	private TextView departmentName;
	private TextView industry;
	private TextView positionName;
	private TextView wagesText;
	private TextView jobDescription;
	private TextView evaluationText;
	private CircularImage headImage;

	/**
	 * Both lists arrive as strings inside the resume data and replace the adapters' items. A panel
	 * stays visible only when its list is long enough: certificates need at least 4 entries and
	 * trainings at least 2, e.g. 3 certificates hide the certificate panel. No code in this class
	 * makes a hidden panel visible again. The scroll view is then returned to the top.
	 */
	private void bindResumeLists(JsonWrapper dataWrapper) {
		String certificate = dataWrapper.getString2("certificate_list");
		List<Category> certificates = Category.parseFromArray(certificate);
		this.certAdapter.replaceItems(certificates);

		if ((certificates == null) || ((certificates != null) && (certificates.size() < 4))) {
			this.certPanel.setVisibility(View.GONE);
		}

		String trainInfo = dataWrapper.getString2("train_list");
		ArrayList<TrainInfo> trainList = JsonModelParser.parseServices(trainInfo);
		this.trainAdapter.replaceItems(trainList);

		if ((trainList == null) || ((trainList != null) && (trainList.size() < 2))) {
			this.trainPanel.setVisibility(View.GONE);
		}

		this.scrollView.smoothScrollTo(0, 0);
	}

	/**
	 * Runs after initData, since the invite-button check reads userSession and userId set there.
	 */
	private void initViews() {
		setNavTitle(getString(R.string.resumepew));
		this.nameText = ((TextView) findViewById(R.id.name));
		this.sexText = ((TextView) findViewById(R.id.sex));
		this.birthdayText = ((TextView) findViewById(R.id.birthday));
		this.graduateDate = ((TextView) findViewById(R.id.graduateddate));
		this.cardAddress = ((TextView) findViewById(R.id.card_address));
		this.phone = ((TextView) findViewById(R.id.phone));
		this.email = ((TextView) findViewById(R.id.email));
		this.qq = ((TextView) findViewById(R.id.qq));
		this.address = ((TextView) findViewById(R.id.address));

		this.natureText = ((TextView) findViewById(R.id.xingzhi));
		this.workAddress = ((TextView) findViewById(R.id.work_address));
		this.workType = ((TextView) findViewById(R.id.work_type));
		this.hopeSalary = ((TextView) findViewById(R.id.hope_money));
		this.workStatus = ((TextView) findViewById(R.id.work_zhuangtai));

		this.intendedTime = ((TextView) findViewById(R.id.intended_time));
		this.graduationTime = ((TextView) findViewById(R.id.graduation));
		this.schoolName = ((TextView) findViewById(R.id.schoolname));
		this.major = ((TextView) findViewById(R.id.major));
		this.educationDegree = ((TextView) findViewById(R.id.education));
		this.employmentType = ((TextView) findViewById(R.id.jiuxuexingshi));

		this.startTime = ((TextView) findViewById(R.id.start_time));
		this.endTime = ((TextView) findViewById(R.id.end_time));
		this.companyName = ((TextView) findViewById(R.id.company_name));
		this.departmentName = ((TextView) findViewById(R.id.department_name));
		this.industry = ((TextView) findViewById(R.id.company_hangye));
		this.positionName = ((TextView) findViewById(R.id.job_name));
		this.wagesText = ((TextView) findViewById(R.id.job_money));
		this.jobDescription = ((TextView) findViewById(R.id.job_describe));
		this.evaluationText = ((TextView) findViewById(R.id.evaluation));
		this.headImage = ((CircularImage) findViewById(R.id.head));
		this.inviteButton = ((Button) findViewById(R.id.btn_invita));
		this.inviteButton.setOnClickListener(this);

		KBListView certListView = (KBListView) findViewById(R.id.cer_listview);
		this.certAdapter = new CertificateAdapter(this);
		certListView.setAdapter(this.certAdapter);

		KBListView trainListView = (KBListView) findViewById(R.id.train_listview);
		this.trainAdapter = new TrainListAdapter(this);
		trainListView.setAdapter(this.trainAdapter);

		// The panels toggle expansion through onClick; the check boxes only mirror the adapter
		// state.
		this.trainPanel = findViewById(R.id.btn_pand_train);
		this.certPanel = findViewById(R.id.btn_pand_cer);
		this.trainPanel.setOnClickListener(this);
		this.certPanel.setOnClickListener(this);

		this.certCheckBox = ((CheckBox) findViewById(R.id.cb_cer));
		this.trainCheckBox = ((CheckBox) findViewById(R.id.cb_train));

		this.scrollView = ((ScrollView) findViewById(R.id.scrollview));
		// own resume or not logged in: no invite button
		if ((this.userSession.getUserId().equals(this.userId))
				|| (this.userSession.getUserAccessToken().equals(""))) {
			this.inviteButton.setVisibility(View.GONE);
			// -1 is MATCH_PARENT for both width and height, so the scroll view takes the room the
			// hidden button leaves.
			LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(-1, -1);
			this.scrollView.setLayoutParams(localLayoutParams);
		}
	}

	/**
	 * Sends the resume request right away, before initViews has bound the views.
	 */
	private void initData() {
		this.resumeInfo = new ResumeInfo();
		this.userSession = UserPrefs.getInstance(this);
		this.userId = getIntent().getStringExtra("id");
		requestResume();
	}

	/**
	 * Request code 1; the viewer's access token goes together with r_uid, the id of the resume's
	 * owner.
	 */
	private void requestResume() {
		showLoading();
		HashMap<String, String> localHashMap = new HashMap<>();
		localHashMap.put("access_token", this.userSession.getUserAccessToken());
		localHashMap.put("view", "get_preview");
		localHashMap.put("r_uid", this.userId);
		sendRequestWithMode("m.php?do=resume", localHashMap, 1, null, "");
	}

	/**
	 * Request code 2 asks for the enterprise's jobs and carries no resume id; the resume details
	 * travel to JobChooseActivity in the intent instead.
	 */
	private void requestEnterprise() {
		showLoading();
		HashMap<String, String> localHashMap = new HashMap<>();
		localHashMap.put("view", "job");
		localHashMap.put("access_token", this.userSession.getUserAccessToken());
		sendRequestWithMode("m.php?do=enterprise", localHashMap, 2, null, "");
	}

	@Override
	public void onResponse(RequestTask response) {
		hideLoading();
		int status = response.getStatus();
		if (status == 1) {
			try {
				String content = response.getDecodedData();
				JSONObject contentObj = new JSONObject(content);
				int code = contentObj.getInt("status");
				if (code == 1) {
					switch (response.getRequestCode()) {
					case 1:
						JSONObject data = contentObj.getJSONObject("data");
						JsonWrapper dataWrapper = new JsonWrapper(data);
						this.nameText.setText(dataWrapper.getString2("r_name"));
						this.sexText.setText(dataWrapper.getString2("r_sex"));
						this.birthdayText.setText(dataWrapper.getString2("birthday"));
						this.graduateDate.setText(dataWrapper.getString2("graduation"));
						// Province and city are joined with a hyphen, e.g. "A-B" for province A
						// and city B.
						this.cardAddress.setText(dataWrapper.getString2("account_province") + "-"
								+ dataWrapper.getString2("account_city"));
						this.phone.setText(dataWrapper.getString2("phone"));
						this.email.setText(dataWrapper.getString2("email"));
						this.qq.setText(dataWrapper.getString2("qq"));
						this.address.setText(dataWrapper.getString2("address"));

						this.natureText.setText(dataWrapper.getString2("p_nature"));
						this.workAddress.setText(dataWrapper.getString2("work_province") + "-"
								+ dataWrapper.getString2("work_city"));
						this.workType.setText(dataWrapper.getString2("job_name"));
						this.hopeSalary.setText(dataWrapper.getString2("expected_wages"));
						this.workStatus.setText(dataWrapper.getString2("job_status"));

						this.intendedTime.setText(dataWrapper.getString2("admission_time"));
						this.graduationTime.setText(dataWrapper.getString2("graduation_time"));
						this.schoolName.setText(dataWrapper.getString2("school"));
						this.major.setText(dataWrapper.getString2("professional"));
						this.educationDegree.setText(dataWrapper.getString2("degrees"));
						this.employmentType.setText(dataWrapper.getString2("type"));

						this.startTime.setText(dataWrapper.getString2("start_time"));
						this.endTime.setText(dataWrapper.getString2("end_time"));
						this.companyName.setText(dataWrapper.getString2("company_name"));
						this.departmentName.setText(dataWrapper.getString2("department"));
						this.industry.setText(dataWrapper.getString2("industry"));
						this.positionName.setText(dataWrapper.getString2("position"));
						this.wagesText.setText(dataWrapper.getString2("wages"));
						this.jobDescription.setText(dataWrapper.getString2("description"));
						this.evaluationText.setText(dataWrapper.getString2("evaluation"));

						WKApplication.cacheManager.displayImage(dataWrapper.getString2("pic"), this.headImage,
								R.drawable.bg_load);

						// These fields are copied for the invite flow; the other values are only
						// displayed.
						this.resumeInfo.setUid(dataWrapper.getString2("uid"));
						this.resumeInfo.setRealName(dataWrapper.getString2("r_name"));
						this.resumeInfo.setSexText(dataWrapper.getString2("r_sex"));
						this.resumeInfo.setDegreesText(dataWrapper.getString2("degrees"));
						this.resumeInfo
								.setIndustryText(dataWrapper.getString2("intent_industry"));
						this.resumeInfo.setWagesText(dataWrapper.getString2("expected_wages"));
						this.resumeInfo.setPhone(dataWrapper.getString2("phone"));
						bindResumeLists(dataWrapper);
						break;
					case 2:
						this.jobList = new ArrayList<>();
						JSONArray data2 = contentObj.getJSONArray("data");
						// Each array item becomes one JobInfo, in the order the server sent them.
						if (data2 != null) {
							int len = data2.length();
							for (int i = 0; i < len; i++) {
								JobInfo job = new JobInfo(data2.getJSONObject(i));
								this.jobList.add(job);
							}
						}
						// The job chooser receives the resume summary and the full job list.
						Intent detailIntent = new Intent();
						detailIntent.putExtra("myResumeMessageData", this.resumeInfo);
						detailIntent.putExtra("jobList", this.jobList);
						detailIntent.setClass(this, JobChooseActivity.class);
						startActivity(detailIntent);
						break;
					}
				} else {
					String errorMsg = contentObj.getString("msg");
					ToastUtil.show(this, errorMsg);
					if (response.getRequestCode() == 1) {
						finish();
					}
				}
			} catch (JSONException e) {
				// Parse errors are only logged.
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View view) {
		boolean cExpand;
		boolean tExpand;
		switch (view.getId()) {
		case R.id.btn_pand_cer:
			// Each panel flips its adapter's state, and the check box is then set from the
			// adapter, so the two stay in step.
			cExpand = this.certAdapter.isExpanded();
			this.certAdapter.setExpanded(!cExpand);
			this.certCheckBox.setChecked(this.certAdapter.isExpanded());
			break;
		case R.id.btn_pand_train:
			tExpand = this.trainAdapter.isShowAll();
			this.trainAdapter.setShowAll(!tExpand);
			this.trainCheckBox.setChecked(this.trainAdapter.isShowAll());
			break;
		case R.id.btn_invita:
			// An enterprise id of "0" blocks the invite and shows the wanshancompany_err message;
			// any other id requests the job list.
			if (this.userSession.getEnterpriseId().equals("0")) {
				ToastUtil.show(this, getString(R.string.wanshancompany_err));
			} else {
				requestEnterprise();
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.layout_resume);
		initData();
		initViews();
	}
}
