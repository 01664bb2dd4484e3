/*
 * Screen for posting a new job or editing an existing one; the mode depends on whether a "pos_id"
 * extra is present. onCreate runs initData, initViews and initPopup in that order. initData reads
 * the intent extras and the option arrays, initViews fills the form from them, and initPopup
 * builds one radio-list popup that the four option rows share. The field selectedKind records
 * which row opened that popup, so onItemChecked knows which index to update. The release button
 * validates the form and sends one request with code 1, and onResponse closes the screen when the
 * server reports success.
 */
package com.norreza.kubeijie.android;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norreza.kubeijie.android.model.JobInfo;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.util.JsonWrapper;
import com.norreza.kubeijie.android.util.PopupHelper;
import com.norreza.kubeijie.android.util.ScreenUtil;
import com.norreza.kubeijie.android.wheel.widget.AreaPicker;
import com.norreza.kubeijie.android.widget.ConfirmDialog;
import com.norreza.kubeijie.android.widget.ScrollRadioGroup;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as click listener for the address row and release button, and as listener of the popup's
 * radio group; the four option rows use popupClickListener instead.
 */
public class ReleseJobActivity extends ApiActivity
		implements View.OnClickListener, ScrollRadioGroup.OnScrollRadioGroupItemListener {
	private UserPrefs session;
	/**
	 * Posting passed in the "data" extra when editing; null for a new posting, in which case the
	 * default indices below label the option rows.
	 */
	private JobInfo jobInfo;
	private AreaPicker addressPicker;
	private EditText nameEdit;
	private EditText peopleEdit;
	private EditText daysEdit;
	private EditText dutyEdit;
	private Button releaseButton;
	private TextView natureText;
	private TextView addressText;
	private TextView sexText;
	private TextView educationText;
	private TextView salaryText;

	/**
	 * 1 nature, 2 sex, 3 education, 4 salary; written by popupClickListener before the popup opens
	 * and read by onItemChecked, where any other value leaves every index unchanged.
	 */
	private int selectedKind;
	private ScrollRadioGroup radioGroup;

	/**
	 * Positions in the matching string arrays, used both to label the rows and as the codes sent
	 * to the server; the defaults apply to a new posting, so each array must be long enough, e.g.
	 * job_money needs at least eight entries for index 7.
	 */
	private int natureIndex = 0;
	private int educationIndex = 5;
	private int sexIndex = 0;
	private int salaryIndex = 7;

	/**
	 * Comma-joined province, city and district sent as "area"; rebuilt on each release press.
	 */
	private String area = "";
	private String posId = "";
	private View addressRow;

	private String[] jobTypes;
	private String[] educations;
	private String[] sexes;
	private String[] salaries;

	/**
	 * Built once in initPopup and reused for every option row; rootView is the anchor for both
	 * this popup and the address picker.
	 */
	private PopupWindow popupWindow;
	private View popupView;
	private View rootView;
	private LayoutInflater inflater;

	/**
	 * Must run before initViews, which reads posId, jobInfo and the four arrays set here.
	 */
	private void initData() {
		this.session = UserPrefs.getInstance(this);
		this.posId = getIntent().getStringExtra("pos_id");
		this.jobInfo = ((JobInfo) getIntent().getParcelableExtra("data"));
		this.addressPicker = new AreaPicker();
		this.jobTypes = getResources().getStringArray(R.array.job_type);
		this.educations = getResources().getStringArray(R.array.job_education);
		this.sexes = getResources().getStringArray(R.array.job_sex);
		this.salaries = getResources().getStringArray(R.array.job_money);
	}

	private void initViews() {
		this.releaseButton = ((Button) findViewById(R.id.relese_btn));
		this.releaseButton.setOnClickListener(this);
		// A non-empty pos_id puts the screen into edit mode; the same check later picks the "edit"
		// or "release" view parameter.
		if (!TextUtils.isEmpty(this.posId)) {
			setNavTitle("修改职位");
			this.releaseButton.setText("修改");
		} else {
			setNavTitle(getString(R.string.relese_job));
			this.releaseButton.setText("发布");
		}

		// The four option rows share popupClickListener, which loads the one popup with the right
		// list; the address row goes through onClick instead.
		findViewById(R.id.lin_job_xingzhi).setOnClickListener(this.popupClickListener);
		findViewById(R.id.lin_job_xingbie).setOnClickListener(this.popupClickListener);
		findViewById(R.id.lin_job_xueli).setOnClickListener(this.popupClickListener);
		findViewById(R.id.lin_job_gongzi).setOnClickListener(this.popupClickListener);
		this.addressRow = findViewById(R.id.lin_job_address);
		this.addressRow.setOnClickListener(this);
		this.natureText = ((TextView) findViewById(R.id.job_xingzhi));
		this.addressText = ((TextView) findViewById(R.id.job_address));
		this.sexText = ((TextView) findViewById(R.id.job_xingbie));
		this.educationText = ((TextView) findViewById(R.id.job_xueli));
		this.salaryText = ((TextView) findViewById(R.id.job_gongzi));

		this.nameEdit = ((EditText) findViewById(R.id.job_name));
		this.peopleEdit = ((EditText) findViewById(R.id.job_renshu));
		this.daysEdit = ((EditText) findViewById(R.id.job_tianshu));
		this.dutyEdit = ((EditText) findViewById(R.id.job_zhize));
		if (this.jobInfo != null) {
			this.nameEdit.setText(this.jobInfo.getPName());
			// Puts the cursor after the prefilled name.
			this.nameEdit.setSelection(this.nameEdit.length());

			// Stored values are used directly as array indices, so a value outside an array's
			// range throws when the label is set.
			this.natureIndex = this.jobInfo.getApplyCount();
			this.natureText.setText(this.jobTypes[this.natureIndex]);
			this.addressText.setText(this.jobInfo.getWorkPlace());
			this.sexIndex = this.jobInfo.getReviewCount();
			this.sexText.setText(this.sexes[this.sexIndex]);
			this.educationIndex = this.jobInfo.getFavoriteCount();
			this.educationText.setText(this.educations[this.educationIndex]);
			// wage codes are 1-based, list indices 0-based
			this.salaryIndex = (this.jobInfo.getViewCount() - 1);
			this.salaryText.setText(this.salaries[this.salaryIndex]);

			this.peopleEdit.setText(this.jobInfo.getJobType());
			// Concatenating with an empty string turns the value into text for setText.
			this.daysEdit.setText(this.jobInfo.getExpired() + "");
			this.dutyEdit.setText(this.jobInfo.getWorkExperience());
		} else {
			this.natureText.setText(this.jobTypes[this.natureIndex]);
			this.sexText.setText(this.sexes[this.sexIndex]);
			this.educationText.setText(this.educations[this.educationIndex]);
			this.salaryText.setText(this.salaries[this.salaryIndex]);
		}
	}

	/**
	 * Needs inflater, which onCreate sets; the title colours are set once here, while the title
	 * text and items change per row.
	 */
	private void initPopup() {
		this.popupView = this.inflater.inflate(R.layout.layout_popup_radiolist, null);
		this.radioGroup = ((ScrollRadioGroup) this.popupView.findViewById(R.id.scrollRadioGroup));
		this.radioGroup.setOnScrollRadioGroupItemListener(this);

		this.popupWindow = PopupHelper.createPopup(this, this.popupView);

		this.radioGroup.setTitleBackground(getResources().getColor(R.color.title_qian));
		this.radioGroup.setTitleTextColor(getResources().getColor(R.color.white));
	}

	@Override
	public void onItemChecked(RadioButton paramRadioButton, String paramString1, int paramInt, String paramString2) {
		this.popupWindow.dismiss();
		switch (this.selectedKind) {
		case 1:
			this.natureIndex = paramInt;
			this.natureText.setText(this.jobTypes[this.natureIndex]);
			break;
		case 2:
			this.sexIndex = paramInt;
			this.sexText.setText(this.sexes[this.sexIndex]);
			break;
		case 3:
			this.educationIndex = paramInt;
			this.educationText.setText(this.educations[this.educationIndex]);
			break;
		case 4:
			this.salaryIndex = paramInt;
			this.salaryText.setText(this.salaries[this.salaryIndex]);
		}
	}

	@Override
	public void onResponse(RequestTask paramRequestTask) {
		hideLoading();
		int i = paramRequestTask.getStatus();
		String str1 = paramRequestTask.getDecodedData();
		if (i == 1) {
			try {
				JSONObject localJSONObject = new JSONObject(str1);
				String str2 = JsonWrapper.getMessage(localJSONObject);
				if (localJSONObject.getInt("status") != 1) {
					ToastUtil.show(this, str2);
					return;
				}
				switch (paramRequestTask.getRequestCode()) {
				case 1:
					ToastUtil.show(this, str2);
					// Only a new posting opens its detail page, using the pos_id the server
					// returns; an edit just closes. In both cases the form finishes.
					if (TextUtils.isEmpty(this.posId)) {
						String posId = localJSONObject.getJSONObject("data").getString("pos_id");

						Intent intent = new Intent(this, JobDetailActivity.class);
						intent.putExtra("pos_id", posId);
						intent.putExtra("from", 1);
						startActivity(intent);
					}
					finish();
					return;
				}
			} catch (JSONException localJSONException) {
				// A malformed body is only logged; the loading indicator was already hidden above.
				localJSONException.printStackTrace();
				return;
			}
		} else {
			ToastUtil.show(this, getString(R.string.conection_unavailable));
		}
	}

	@Override
	public void onSameItemClick() {
		this.popupWindow.dismiss();
	}

	@Override
	public void onBackPressed() {
		new ConfirmDialog(this, 1, getString(R.string.job_fail_edit), getString(R.string.job_fail),
				getString(R.string.job_fail_edit_con), new ConfirmDialog.ConfirmListener() {
					@Override
					public void onOk() {
						ReleseJobActivity.this.finish();
					}

					@Override
					public void onCancel() {
					}
				}).show();
	}

	@Override
	public void onClick(View element) {
		switch (element.getId()) {
		// Shows the area picker, sized to the screen and handed addressText, at the bottom of
		// rootView (gravity 80 is bottom). This case then falls through to default, which only
		// breaks.
		case R.id.lin_job_address:
			PopupWindow localPopupWindow = this.addressPicker.createPopup(this, this.addressText, 0, 1,
					ScreenUtil.getScreenWidth(this), ScreenUtil.getScreenHeight(this));
			int[] localContent = new int[2];
			this.addressRow.getLocationOnScreen(localContent);
			localPopupWindow.showAtLocation(this.rootView, 80, 0, 0);
		default:
			break;
		case R.id.relese_btn:
			String str1 = this.nameEdit.getText().toString();
			String str2 = this.peopleEdit.getText().toString();
			String str3 = this.daysEdit.getText().toString();
			String str4 = this.dutyEdit.getText().toString();
			// The name must be 1 to 15 characters, else only the name toast shows; e.g. a
			// 16-character name is rejected before any other field is checked.
			if ((!str1.isEmpty()) && (str1.length() <= 15))
				if ((this.addressPicker.getProvince().isEmpty()) || (this.addressPicker.getCity().isEmpty())
						|| (this.addressPicker.getDistrict() == null)) {
					if (this.jobInfo == null) {
						ToastUtil.show(this, getString(R.string.job_address_choose));
					} else if ((TextUtils.isEmpty(this.jobInfo.getSalary()))
							|| (TextUtils.isEmpty(this.jobInfo.getJobDescription()))
							|| (TextUtils.isEmpty(this.jobInfo.getWagesRange()))) {
						ToastUtil.show(this, getString(R.string.job_address_choose));
					} else {
						this.area = (this.jobInfo.getSalary() + "," + this.jobInfo.getJobDescription() + ","
								+ this.jobInfo.getWagesRange());
						// The remaining fields are checked in order people, days, duty, and only
						// the first empty one is reported.
						if (str2.isEmpty()) {
							ToastUtil.show(this, getString(R.string.job_renshu_edit));
						} else if (str3.isEmpty()) {
							ToastUtil.show(this, getString(R.string.job_tianshu_edit));
						} else if (str4.isEmpty()) {
							ToastUtil.show(this, getString(R.string.job_zhize_limit));
						} else {
							// Both address branches build the same parameters; only the source of
							// area differs.
							showLoading();
							HashMap<String, String> localHashMap = new HashMap<>();
							if (!TextUtils.isEmpty(this.posId)) {
								localHashMap.put("view", "edit");
								localHashMap.put("position_id", this.posId);
							} else {
								localHashMap.put("view", "release");
							}
							localHashMap.put("access_token", this.session.getUserAccessToken());
							localHashMap.put("e_id", this.session.getEnterpriseId());
							localHashMap.put("name", str1);
							localHashMap.put("nature", String.valueOf(this.natureIndex));
							localHashMap.put("area", this.area);
							localHashMap.put("sex", String.valueOf(this.sexIndex));
							localHashMap.put("eduction", String.valueOf(this.educationIndex));
							// The +1 turns the 0-based salary index back into the 1-based wage
							// code, e.g. index 7 is sent as 8.
							localHashMap.put("wages", String.valueOf(this.salaryIndex + 1));
							localHashMap.put("duty", str4);
							localHashMap.put("number", str2);
							localHashMap.put("release_day", str3);
							// Request code 1 is the value onResponse switches on to handle this
							// reply.
							sendRequestWithMode("m.php?do=job", localHashMap, 1, null, "");
						}
					}

				} else {
					// A full picker selection takes precedence over any stored area and is joined
					// as "province,city,district".
					this.area = (this.addressPicker.getProvince() + "," + this.addressPicker.getCity() + ","
							+ this.addressPicker.getDistrict());
					if (str2.isEmpty()) {
						ToastUtil.show(this, getString(R.string.job_renshu_edit));
					} else if (str3.isEmpty()) {
						ToastUtil.show(this, getString(R.string.job_tianshu_edit));
					} else if (str4.isEmpty()) {
						ToastUtil.show(this, getString(R.string.job_zhize_limit));
					} else {
						showLoading();
						HashMap<String, String> localHashMap = new HashMap<>();
						if (!TextUtils.isEmpty(this.posId)) {
							localHashMap.put("view", "edit");
							localHashMap.put("position_id", this.posId);
						} else {
							localHashMap.put("view", "release");
						}
						localHashMap.put("access_token", this.session.getUserAccessToken());
						localHashMap.put("e_id", this.session.getEnterpriseId());
						localHashMap.put("name", str1);
						localHashMap.put("nature", String.valueOf(this.natureIndex));
						localHashMap.put("area", this.area);
						localHashMap.put("sex", String.valueOf(this.sexIndex));
						localHashMap.put("eduction", String.valueOf(this.educationIndex));
						localHashMap.put("wages", String.valueOf(this.salaryIndex + 1));
						localHashMap.put("duty", str4);
						localHashMap.put("number", str2);
						localHashMap.put("release_day", str3);
						sendRequestWithMode("m.php?do=job", localHashMap, 1, null, "");
					}
				}
			else
				ToastUtil.show(this, getString(R.string.job_name_limit));
		}
	}

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		this.inflater = LayoutInflater.from(this);
		this.rootView = this.inflater.inflate(R.layout.layout_relesejob, null);
		setContentView(this.rootView);
		initData();
		initViews();
		initPopup();
	}

	/**
	 * Sets selectedKind, titles the popup, loads that row's array with its current index checked,
	 * then shows the popup centred (gravity 17) over rootView.
	 */
	private View.OnClickListener popupClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View paramAnonymousView) {
			switch (paramAnonymousView.getId()) {
			case R.id.lin_job_xingzhi:
				ReleseJobActivity.this.selectedKind = 1;
				ReleseJobActivity.this.radioGroup.setTitleText(ReleseJobActivity.this.getString(R.string.job_xingzhi));
				ReleseJobActivity.this.radioGroup.setItems(ReleseJobActivity.this.jobTypes,
						ReleseJobActivity.this.natureIndex);
				break;
			case R.id.lin_job_xingbie:
				ReleseJobActivity.this.selectedKind = 2;
				ReleseJobActivity.this.radioGroup.setTitleText(ReleseJobActivity.this.getString(R.string.job_xingbie));
				ReleseJobActivity.this.radioGroup.setItems(ReleseJobActivity.this.sexes,
						ReleseJobActivity.this.sexIndex);
				break;
			case R.id.lin_job_xueli:
				ReleseJobActivity.this.selectedKind = 3;
				ReleseJobActivity.this.radioGroup.setTitleText(ReleseJobActivity.this.getString(R.string.job_xueli));
				ReleseJobActivity.this.radioGroup.setItems(ReleseJobActivity.this.educations,
						ReleseJobActivity.this.educationIndex);
				break;
			case R.id.lin_job_gongzi:
				ReleseJobActivity.this.selectedKind = 4;
				ReleseJobActivity.this.radioGroup.setTitleText(ReleseJobActivity.this.getString(R.string.job_gongzi));
				ReleseJobActivity.this.radioGroup.setItems(ReleseJobActivity.this.salaries,
						ReleseJobActivity.this.salaryIndex);
			}
			ReleseJobActivity.this.popupWindow.showAtLocation(ReleseJobActivity.this.rootView, 17, 0, 0);
		}
	};
}
