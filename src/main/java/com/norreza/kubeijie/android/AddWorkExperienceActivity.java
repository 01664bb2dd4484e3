/*
 * Collects one work-history entry (start and end month, company, industry, position, wage band and
 * description) and submits it to the resume endpoint with the `set_work` view. `onCreate` inflates
 * the layout and then runs `initData`, `initViews5` and `initPopup`, in that order. Intent flag 1
 * switches to editing an entry passed as the parcelable "data", and its fields are prefilled.
 * Industry and wage band come from a single shared popup radio list, and `selectorType` records
 * which picker opened it. Save validates the fields, sends indices converted back to 1-based
 * codes, and a server status of 1 finishes the screen with result 100.
 */
package com.norreza.kubeijie.android;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norreza.kubeijie.android.model.WorkHistoryEntry;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.util.DateUtils;
import com.norreza.kubeijie.android.util.DatePickerHelper;
import com.norreza.kubeijie.android.util.JsonWrapper;
import com.norreza.kubeijie.android.util.PopupHelper;
import com.norreza.kubeijie.android.widget.ScrollRadioGroup;
import com.norreza.kubeijie.android.widget.ConfirmDialog;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AddWorkExperienceActivity extends ApiActivity implements View.OnClickListener, ScrollRadioGroup.OnScrollRadioGroupItemListener {
    private View popupView;
    private ScrollRadioGroup radioGroup;
    private PopupWindow popupWindow;
    private LayoutInflater inflater;
    private TextView comeTimeView;
    private TextView finishTimeView;
    private TextView wagesView;
    private TextView industryView;
    private TextView describeCountView;
    private EditText companyNameEdit;
    private EditText positionEdit;
    private EditText describeEdit;
    private Button saveButton;

    /**
     * Months are held as "year-month" strings, either from the date picker or from the edited
     * entry; an empty string means unset, and save rejects it.
     */
    private String startTime = "";
    private String endTime = "";
    /**
     * 1 means edit mode with `workItem` set; any other value, including the default 0, adds a new
     * entry.
     */
    private int editFlag = 0;
    private WorkHistoryEntry workItem;

    private UserPrefs accountManager;

    // 行业
    private String[] industryOptions;
    /**
     * -1 means nothing is chosen yet and is passed to `setItems` as the checked index; other
     * values are 0-based positions in `industryOptions`.
     */
    private int industryIndex = -1;
    // 薪资
    private String[] wagesOptions;
    /**
     * Same convention as `industryIndex`, indexing `wagesOptions`.
     */
    private int wagesIndex = -1;

    /**
     * Root view of the activity, kept so the popup can be shown anchored to it.
     */
    private View contentView;
    /**
     * 1 for the industry list, 2 for the wage list; it is set before the popup opens and read when
     * an item is checked.
     */
    private int selectorType;


    /**
     * Reads the launch intent, copies an edited entry's values into the fields, and loads both
     * option arrays that later steps index into.
     */
    private void initData() {
        accountManager = UserPrefs.getInstance(this);
        try {
            // A missing extra yields 0, so the screen then adds a new entry.
            editFlag = getIntent().getIntExtra("flag", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (editFlag == 1) {
            // In edit mode the entry must be present, because its getters are called right away.
            workItem = getIntent()
                    .getParcelableExtra("data");
            startTime = workItem.getStartTime();
            endTime = workItem.getEndTime();
            // 改为数组下标，而不是上方选项下标
            wagesIndex = workItem.getWages() - 1;
            // 改为数组下标，而不是上方选项下标
            industryIndex = workItem.getIndustryCode() - 1;
        }

        // The arrays are loaded here so that `initViews5` can map the stored indices to labels.
        industryOptions = getResources().getStringArray(R.array.job_hangye);
        wagesOptions = getResources().getStringArray(R.array.job_money);
    }

    /**
     * Binds views and listeners: the date buttons and save go to `onClick`, and the two list
     * buttons go to `pickerClickListener`.
     */
    private void initViews5() {
        setNavTitle(getString(R.string.addworkexpenrice));
        findViewById(R.id.btn_cometime).setOnClickListener(this);
        findViewById(R.id.btn_finishtime).setOnClickListener(this);
        findViewById(R.id.btn_hangye).setOnClickListener(pickerClickListener);
        findViewById(R.id.btn_money).setOnClickListener(pickerClickListener);
        comeTimeView = (TextView) findViewById(R.id.come_time);
        finishTimeView = (TextView) findViewById(R.id.finishtime);
        wagesView = (TextView) findViewById(R.id.job_money);
        industryView = (TextView) findViewById(R.id.hangye);
        describeCountView = (TextView) findViewById(R.id.describe_num);
        companyNameEdit = (EditText) findViewById(R.id.danwei_name);
        positionEdit = (EditText) findViewById(R.id.job_name);
        describeEdit = (EditText) findViewById(R.id.describe);
        // Keeps a live "n/100" character counter under the description field.
        describeEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int count = s.length();
                // The counter only changes for lengths 0 to 100, so clearing the field shows 0.
                if (count <= 100)
                    describeCountView.setText(count + "/100");
            }
        });
        saveButton = (Button) findViewById(R.id.btn_save);
        saveButton.setOnClickListener(this);

        // Prefills the form in edit mode; `startTime` and `endTime` were already copied in
        // `initData`, so saving without reopening the date pickers still passes validation.
        if (editFlag == 1) {
            comeTimeView.setText(workItem.getStartTime());
            finishTimeView.setText(workItem.getEndTime());
            companyNameEdit.setText(workItem.getCompanyName());
            positionEdit.setText(workItem.getPosition());
            describeEdit.setText(workItem.getDescription());
            // The edited entry's codes must fall in 1..array length, or these lookups throw.
            industryView.setText(industryOptions[industryIndex]);
            wagesView.setText(wagesOptions[wagesIndex]);
        }
    }

    /**
     * Builds the single popup reused by both pickers; it depends on `inflater` having been set in
     * `onCreate`.
     */
    private void initPopup() {
        popupView = inflater.inflate(R.layout.layout_popup_radiolist, null);
        radioGroup = (ScrollRadioGroup) popupView
                .findViewById(R.id.scrollRadioGroup);
        radioGroup.setOnScrollRadioGroupItemListener(this);
        popupWindow = PopupHelper.createPopup(this, popupView);
        radioGroup.setTitleBackground(getResources().getColor(R.color.title_qian));
        radioGroup.setTitleTextColor(getResources().getColor(R.color.white));
        // Tapping the popup's root area outside the list closes it without changing any choice.
        popupView.findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * `position` indexes the array most recently given to `setItems`, so `selectorType` decides
     * which index and label it updates.
     */
    @Override
    public void onItemChecked(RadioButton radioButton, String name,
                              int position, String value) {
        popupWindow.dismiss();
        switch (selectorType) {
            case 1:
                industryIndex = position;
                industryView.setText(industryOptions[industryIndex]);
                break;
            case 2:
                wagesIndex = position;
                wagesView.setText(wagesOptions[wagesIndex]);
                break;

            default:
                break;
        }
    }

    /**
     * Handles the save request's reply: the task status must be 1 for a usable response, and then
     * the JSON "status" must also be 1; otherwise the server message or an error toast is shown.
     */
    @Override
    public void onResponse(RequestTask task) {
        hideLoading();
        int status = task.getStatus();
        String data = task.getDecodedData();
        if (status == 1) {
            try {
                JSONObject json = new JSONObject(data);
                String message = JsonWrapper.getMessage(json);
                int state = json.getInt("status");
                if (state != 1) {
                    ToastUtil.show(this, message);
                    return;
                }
                // Request code 1 is the one passed by the save branch of `onClick`.
                int requestCode = task.getRequestCode();
                switch (requestCode) {
                    case 1:
                        ToastUtil.show(this, message);
                        // Result code 100 tells the launching screen that the entry was saved.
                        setResult(100);
                        finish();
                        break;
                    default:
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.show(this, "数据解析失败");
            }
        } else {
            ToastUtil.show(this, getString(R.string.conection_unavailable));
        }
    }

    @Override
    public void onSameItemClick() {
        popupWindow.dismiss();
    }

    /**
     * Replaces the default back action with a confirm dialog; only its OK button closes the
     * screen, and Cancel does nothing.
     */
    @Override
    public void onBackPressed() {
        ConfirmDialog dialog = new ConfirmDialog(this, 1,
                getString(R.string.job_fail_edit), getString(R.string.job_fail),
                getString(R.string.job_fail_edit_con),
                new ConfirmDialog.ConfirmListener() {

                    @Override
                    public void onOk() {
                        finish();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
        dialog.show();
    }

    /**
     * Fills the shared radio group with the chosen list, its title and its current selection
     * before showing it. For example, tapping the wage button with `wagesIndex` 2 shows the wage
     * options with the third one checked.
     */
    private View.OnClickListener pickerClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_hangye:
                    selectorType = 1;
                    radioGroup.setTitleText(getString(R.string.jiuyehangye));
                    radioGroup.setItems(industryOptions, industryIndex);
                    break;
                case R.id.btn_money:
                    selectorType = 2;
                    radioGroup.setTitleText(getString(R.string.wages));
                    radioGroup.setItems(wagesOptions, wagesIndex);
                    break;

                default:
                    break;
            }
            popupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Checks run in a fixed order and stop at the first failure, each showing its own
            // toast: start, end, company, industry, position, wages, then a description of at
            // least 5 characters.
            case R.id.btn_save:
                String companyName = companyNameEdit.getText().toString();
                String position = positionEdit.getText().toString();
                String description = describeEdit.getText().toString();
                if (startTime.equals("")) {
                    ToastUtil.show(this, getString(R.string.start_time_err));
                    break;
                }
                if (endTime.equals("")) {
                    ToastUtil.show(this, getString(R.string.end_time_err));
                    break;
                }
                if (companyName.isEmpty()) {
                    ToastUtil.show(this, getString(R.string.danwei_err));
                    break;
                }
                // Industry and wages are judged by their displayed labels, which are set only from
                // a picker choice or from edit-mode prefill.
                if (industryView.getText().toString().isEmpty()) {
                    ToastUtil.show(this, getString(R.string.jiuyehangye_err));
                    break;
                }
                if (position.isEmpty()) {
                    ToastUtil.show(this, getString(R.string.zhiwei_err));
                    break;
                }
                if (wagesView.getText().toString().isEmpty()) {
                    ToastUtil.show(this, getString(R.string.wages_err));
                    break;
                }
                if (description.length() < 5) {
                    ToastUtil.show(this, getString(R.string.zhiwei_descri_err));
                    break;
                }
                showLoading();
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("view", "set_work");
                params.put("access_token", accountManager.getUserAccessToken());
                // The edited entry's id is sent only in edit mode; a new entry is sent without it.
                if (editFlag == 1) {
                    params.put("job_id", workItem.getJobId());
                }
                params.put("company_name", companyName);
                params.put("position", position);
                // Indices are turned back into 1-based codes; for example, `industryIndex` 4 is
                // sent as "5".
                params.put("industry", String.valueOf(industryIndex + 1));
                params.put("wages", String.valueOf(wagesIndex + 1));
                params.put("description", description);
                params.put("start_time", startTime);
                params.put("end_time", endTime);
                // Request code 1 routes the reply to the matching case in `onResponse`.
                sendRequestWithMode("m.php?do=resume", params, 1, null, "");
                break;
            case R.id.btn_cometime:
                // The day from the picker is dropped, so only year and month are stored. When no
                // end month is set, the start month is accepted as is. Otherwise a future start
                // month, or one not before the end month, is cleared.
                new DatePickerHelper(this, new DatePickerHelper.DateSetCallback() {

                    @Override
                    public void onDateSelected(String year, String month, String day) {
                        startTime = year + "-" + month;
                        if (TextUtils.isEmpty(endTime)) {
                            comeTimeView.setText(startTime);
                        } else {
                            // Adding "-01" makes a full date, so months are compared by their
                            // first days.
                            long starttime = DateUtils.parseDate(startTime + "-01");
                            if (starttime > System.currentTimeMillis()) {
                                ToastUtil.show(AddWorkExperienceActivity.this, "不能大于当前时间");
                                startTime = "";
                                comeTimeView.setText(startTime);
                            } else {
                                long endtime = DateUtils.parseDate(endTime + "-01");
                                // Equal months count as invalid: a start and end of 2020-05 both
                                // give the same time, so the start month is cleared.
                                if (starttime >= endtime) {
                                    ToastUtil.show(AddWorkExperienceActivity.this, "结束时间应该大于开始时间");
                                    startTime = "";
                                }
                                comeTimeView.setText(startTime);
                            }

                        }
                    }
                });

                break;
            case R.id.btn_finishtime:
                // Mirrors the start picker, but here the future check runs only when a start month
                // exists. For example, an end of 2021-03 with a start of 2021-01 passes, because
                // 2021-03-01 comes after 2021-01-01.
                new DatePickerHelper(this, new DatePickerHelper.DateSetCallback() {

                    @Override
                    public void onDateSelected(String year, String month, String day) {
                        endTime = year + "-" + month;
                        if (TextUtils.isEmpty(startTime)) {
                            finishTimeView.setText(year + "-" + month);
                        } else {
                            long starttime = DateUtils.parseDate(startTime + "-01");
                            long endtime = DateUtils.parseDate(endTime + "-01");
                            if (endtime > System.currentTimeMillis()) {
                                ToastUtil.show(AddWorkExperienceActivity.this, "不能大于当前时间");
                                endTime = "";
                                finishTimeView.setText(endTime);
                            } else {
                                // An end month equal to or before the start month is cleared and
                                // the field shows empty.
                                if (starttime >= endtime) {
                                    ToastUtil.show(AddWorkExperienceActivity.this, "结束时间应该大于开始时间");
                                    endTime = "";
                                }
                                finishTimeView.setText(endTime);
                            }
                        }
                    }
                });
                break;

            default:
                break;
        }
    }

    /**
     * Order matters: `inflater` must exist before `initPopup`, and `initData` must run before
     * `initViews5`, because the prefill reads `workItem` and the option arrays.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = LayoutInflater.from(this);
        contentView = inflater.inflate(R.layout.layout_addworkexperience, null);
        setContentView(contentView);
        initData();
        initViews5();
        initPopup();
    }

}
