/*
 * Lets the user rate a task, either a worker on three criteria or an employer on two, and can
 * instead show a rating that was already submitted. The mode comes from the flag extra. onCreate
 * binds the views, then initData configures the rating widgets, sets the criterion ids in aid and
 * loads the existing rating when the passed work item is marked as rated. The score listeners and
 * the radio group fill string fields, which onClick validates and joins into aidStar before
 * submitEvaluation posts them. onResponse tells the fetch (code 1) from the submit (code 2); on a
 * successful submit it returns result 1234 and closes.
 */
package com.norreza.kubeijie.android;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norreza.kubeijie.android.model.Tally;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.widget.EvaluateLinear;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EvaluateActivity extends ApiActivity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {

	private TextView titleView;
	private ImageButton okButton;
	private RadioButton goodRadio, mediumRadio, badRadio;
	private RadioGroup radioGroup;
	private EvaluateLinear evaluateTwo, evaluateThree, evaluateFour;
	private EditText contentEdit;
	private UserPrefs userManager;


	private Tally workItem;
	
	private String taskId;
	/**
	 * Overall rating sent as mark_status: 1, 2 or 3 from the good, medium and bad radios. It stays
	 * 1 if no radio is changed.
	 */
	private String markStatus = "1";
	private String aid;
	private String aidStar;
	private String content;
	/**
	 * Each score holds the chosen star count as a decimal string such as 4.0. It stays empty while
	 * unrated, and onClick treats empty as missing.
	 */
	private String speedScore = "", qualityScore = "", attitudeScore = "";
	private String timeScore = "";
	private String cooperationScore = "";
	/**
	 * 1 rates a worker and 0 an employer; any other flag leaves the widgets and aid unconfigured.
	 */
	private int evaluateType = -1;

	private void initData() {
		userManager = UserPrefs.getInstance(this);
		taskId = getIntent().getStringExtra("task_id");
		evaluateType = getIntent().getIntExtra("flag", -1);
		// aid lists the criterion ids in the same order in which the scores are later joined into
		// aidStar, so the widget order and the ids must stay matched.
		if (evaluateType == 1) {
			aid = "1,2,3";
			titleView.setText(getString(R.string.pj_weike));
			evaluateTwo.init(5, getString(R.string.work_sudu));
			evaluateThree.init(5, getString(R.string.work_zhiliang));
			evaluateFour.init(5, getString(R.string.work_taidu));
		} else if (evaluateType == 0) {
			aid = "4,5";
			titleView.setText(getString(R.string.pj_guzhu));
			evaluateTwo.init(5, getString(R.string.fk_jishixing));
			evaluateThree.init(5, getString(R.string.hezuo));
			evaluateFour.setVisibility(View.GONE);
		}
		// The work item may be absent. An existing rating is fetched only when the item is present
		// and its mark state is 1.
		workItem = (Tally) getIntent().getSerializableExtra("weike");
		if (workItem != null && workItem.getMarkState() == 1) {
			loadEvaluation();
		}
	}
	/*
	 * 获取已提交的评价
	 */

	private void loadEvaluation() {
		showLoading();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("access_token", userManager.getAccessToken());
		map.put("view", "mark_see");
		map.put("task_id", taskId);
		map.put("work_id", workItem.getWorkId());
		sendRequestWithMode("m.php?do=task", map, 1, null, "");
	}

	/*
	 * 提交评价 status=1时提交成功  评价威客时传work_id，否则为空
	 */
	private void submitEvaluation() {
		showLoading();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("access_token", userManager.getAccessToken());
		map.put("view", "mark");
		map.put("task_id", taskId);
		map.put("content", content);
		map.put("aid", aid);
		map.put("aid_star", aidStar);
		map.put("mark_status", markStatus);
		// When rating a worker, the work item must be present because its work id is sent;
		// employer ratings send an empty work_id.
		if (evaluateType == 1) {
			map.put("work_id", workItem.getWorkId());

		} else {
			map.put("work_id", "");
		}
		sendRequestWithMode("m.php?do=task", map, 2, null, "");
	}
	
	private void initViews() {
		titleView = (TextView)findViewById(R.id.nav_title);
		okButton = (ImageButton)findViewById(R.id.ok_btn);
		okButton.setOnClickListener(this);
		findViewById(R.id.back_btn).setOnClickListener(this);
		
		radioGroup = (RadioGroup) findViewById(R.id.zhpj);
		goodRadio = (RadioButton)findViewById(R.id.hp);
		mediumRadio = (RadioButton)findViewById(R.id.zp);
		badRadio = (RadioButton)findViewById(R.id.cp);
		evaluateTwo = (EvaluateLinear)findViewById(R.id.evaluate_two);
		evaluateThree = (EvaluateLinear)findViewById(R.id.evaluate_three);
		evaluateFour = (EvaluateLinear)findViewById(R.id.evaluate_four);
		contentEdit = (EditText)findViewById(R.id.contact_Text);
		evaluateTwo.setOnItemClickListener(new SpeedScoreListener());
		evaluateThree.setOnItemClickListener(new QualityScoreListener());
		evaluateFour.setOnItemClickListener(new AttitudeScoreListener());
		radioGroup.setOnCheckedChangeListener(this);
	}

	private void showEvaluation(String data) {
		try {
			JSONObject json = new JSONObject(data);
			int status = json.getInt("status");
			if (status == 1) {
				// A rating that was already submitted is shown read-only, with the OK button and
				// the text box disabled.
				okButton.setEnabled(false);
				JSONObject jsonData = json.getJSONObject("data");
				JSONObject jsonStar = jsonData.getJSONObject("star");
				contentEdit.setText(jsonData.getString("mark_content"));
				contentEdit.setEnabled(false);
				if (jsonStar != null) {
					// mark_status uses the same 1, 2, 3 codes that onCheckedChanged writes into
					// markStatus.
					switch (jsonData.getInt("mark_status")) {
					case 1:
						goodRadio.setChecked(true);
						break;

					case 2:
						mediumRadio.setChecked(true);
						break;
					case 3:
						badRadio.setChecked(true);
						break;
					default:
						break;
					}
					if (evaluateType == 1) {
						// The star keys match the aid ids set in initData. setScore gets the whole
						// stars and the raw value, so 4.5 yields 4 and 4.5.
						evaluateTwo.setScore(5, (int) jsonStar.getDouble("1"),
								jsonStar.getDouble("1"),
								getString(R.string.work_sudu));
						evaluateThree.setScore(5, (int) jsonStar.getDouble("2"),
								jsonStar.getDouble("2"),
								getString(R.string.work_zhiliang));
						evaluateFour.setScore(5, (int) jsonStar.getDouble("3"),
								jsonStar.getDouble("3"),
								getString(R.string.work_taidu));
					} else if (evaluateType == 0) {
						evaluateTwo.setScore(5, (int) jsonStar.getDouble("4"),
								jsonStar.getDouble("4"),
								getString(R.string.fk_jishixing));
						evaluateThree.setScore(5, (int) jsonStar.getDouble("5"),
								jsonStar.getDouble("5"),
								getString(R.string.hezuo));
						evaluateFour.setVisibility(View.GONE);
					}

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResponse(RequestTask task) {
		// Both requests hide the loading view; a fetched rating is displayed only when the
		// transport status is 1.
		int status = task.getStatus();
		switch (task.getRequestCode()) {
		case 1:
			hideLoading();
			if (status == 1) {
				showEvaluation(task.getDecodedData());
			}
			break;

		case 2:
			hideLoading();
			if (status == 1) {
				String datas = task.getDecodedData();
				try {
					JSONObject jObject = new JSONObject(datas);
					if (jObject.getInt("status") == 1) {
						ToastUtil.show(this, jObject.getString("msg"));
						// Result code 1234 tells the calling screen that a rating was saved.
						setResult(1234);
						finish();
					} else {
						ToastUtil.show(this, jObject.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				showEvaluation(task.getDecodedData());
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.hp:
			if (goodRadio.isChecked()) {
				markStatus = "1";
			}
			break;
		case R.id.zp:
			if (mediumRadio.isChecked()) {
				markStatus = "2";
			}
			break;
		case R.id.cp:
			if (badRadio.isChecked()) {
				markStatus = "3";
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok_btn:
			content = contentEdit.getText().toString();
			// Validation stops at the first missing field, checking the text first and then each
			// criterion in order, and shows that field's own message.
			if (content.isEmpty()) {
				ToastUtil.show(this, getString(R.string.content_null));
				return;
			}
			if (evaluateType == 1) {
				if (speedScore.isEmpty()) {
					ToastUtil.show(this,
							getString(R.string.work_sudu_null));
					return;
				} else if (qualityScore.isEmpty()) {
					ToastUtil.show(this,
							getString(R.string.work_zhiliang_null));
					return;
				} else if (attitudeScore.isEmpty()) {
					ToastUtil.show(this,
							getString(R.string.work_taidu_null));
					return;
				}
				// The scores are joined in aid order: speed 4, quality 5 and attitude 3 give
				// 4.0,5.0,3.0 against ids 1,2,3.
				aidStar = speedScore + "," + qualityScore + ","
						+ attitudeScore;
			} else {
				if (timeScore.isEmpty()) {
					ToastUtil.show(this, getString(R.string.time_null));
					return;
				} else if (cooperationScore.isEmpty()) {
					ToastUtil.show(this, getString(R.string.happy_null));
					return;
				}
				// For an employer, timeliness and cooperation give, for example, 5.0,3.0 against
				// ids 4,5.
				aidStar = timeScore + "," + cooperationScore;
			}
			submitEvaluation();
			break;
		case R.id.back_btn:
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evaluate);
		// initViews must come first because initData writes to the title and rating widgets that
		// initViews binds.
		initViews();
		initData();
	}
	
	/**
	 * Handles the first rating widget, which rates speed for a worker and timeliness for an
	 * employer.
	 */
	class SpeedScoreListener implements EvaluateLinear.OnItemClickListener {
		@Override
		public void onItemClick(View listView, int index) {
			if (evaluateType == 1) {
				speedScore = index + ".0";
			} else {
				timeScore = index + ".0";
			}
			// Index 0 clears both fields, so the criterion counts as unrated and onClick rejects
			// the submission.
			if (index == 0) {
				timeScore = "";
				speedScore = "";
			}
		}
	}

	/**
	 * 工作质量/合作欲望
	 */
	class QualityScoreListener implements EvaluateLinear.OnItemClickListener {
		@Override
		public void onItemClick(View listView, int index) {
			// Same rule for the second widget, which rates quality for a worker and cooperation
			// for an employer; index 0 again clears both fields.
			if (evaluateType == 1) {
				qualityScore = index + ".0";
			} else {
				cooperationScore = index + ".0";
			}
			if (index == 0) {
				qualityScore = "";
				cooperationScore = "";
			}
		}
	}

	/**
	 * 工作态度
	 */
	class AttitudeScoreListener implements EvaluateLinear.OnItemClickListener {
		@Override
		public void onItemClick(View listView, int index) {
			// Only the worker mode uses this widget, because initData hides it for employers.
			attitudeScore = index + ".0";
			if (index == 0) {
				attitudeScore = "";
			}
		}

	}
}
