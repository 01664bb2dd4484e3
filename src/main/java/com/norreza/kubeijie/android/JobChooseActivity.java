/*
 * Shows the details of a resume passed in the intent and lets the user pick one of their job
 * positions from a popup radio list before inviting that resume's owner. onCreate inflates and
 * keeps the root view, reads the intent data, binds the fields, then builds the popup, which needs
 * the inflater set before it. The choose button fills the popup with the position options and
 * shows it. A checked item stores its index and shows the position name. The OK button requires a
 * chosen name and posts the position id and the resume's uid; a successful reply shows the server
 * message and closes the screen.
 */
package com.norreza.kubeijie.android;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norreza.kubeijie.android.model.CategoryNode;
import com.norreza.kubeijie.android.model.JobInfo;
import com.norreza.kubeijie.android.model.ResumeInfo;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.util.JsonWrapper;
import com.norreza.kubeijie.android.util.PopupHelper;
import com.norreza.kubeijie.android.widget.ScrollRadioGroup;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class JobChooseActivity extends ApiActivity implements View.OnClickListener,
        ScrollRadioGroup.OnScrollRadioGroupItemListener{

    private TextView nameView;
    private TextView sexView;
    private TextView degreeView;
    private TextView industryView;
    private TextView wagesView;
    private TextView phoneView;
    private TextView jobNameView;

    private com.norreza.kubeijie.android.prefs.UserPrefs accountManager;

    private ResumeInfo resumeInfo;
    private ArrayList<CategoryNode> jobOptions;
    private ArrayList<JobInfo> jobList;

    /**
     * -1 until the user checks a position; it indexes jobOptions for both the shown name and the
     * submitted position id.
     */
    private int selectedIndex = -1;
    /**
     * Set to 1 by the choose button; onItemChecked only acts on mode 1.
     */
    private int pickerMode;

    private LayoutInflater inflater;
    private View popupContent;
    private ScrollRadioGroup radioGroup;
    private PopupWindow popupWindow;
    /**
     * Kept as the anchor view that the popup is centred on.
     */
    private View rootView;

    private void readIntentData() {
        jobOptions = new ArrayList<>();
        jobList = new ArrayList<>();
        accountManager = com.norreza.kubeijie.android.prefs.UserPrefs.getInstance(this);
        resumeInfo = getIntent().getParcelableExtra("myResumeMessageData");
        // Replaces the list created above with the intent's list, so the "jobList" extra must be
        // present for the size checks below.
        jobList = getIntent().getParcelableArrayListExtra("jobList");

        if (!jobList.isEmpty() && jobList.size() > 0){
            for (int i = 0; i < jobList.size(); i++){
                CategoryNode option = new CategoryNode();
                // The option title holds the position id, which is sent as pos_id. The code holds
                // the position name, which is shown to the user.
                option.setTitle(jobList.get(i).getPositionId());
                option.setCode(jobList.get(i).getPName());
                jobOptions.add(option);
            }
        }

    }

    private void initViews() {
        setNavTitle(getString(R.string.jobchoose));

        nameView = (TextView)findViewById(R.id.name);
        sexView = (TextView)findViewById(R.id.sex);
        degreeView = (TextView)findViewById(R.id.degrees);
        industryView = (TextView)findViewById(R.id.industry);
        wagesView = (TextView)findViewById(R.id.wages);
        phoneView = (TextView)findViewById(R.id.phone);
        jobNameView = (TextView)findViewById(R.id.job_name);

        findViewById(R.id.btn_choose_job).setOnClickListener(itemClickListener);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        // Needs resumeInfo from readIntentData, so readIntentData must run first.
        fillResumeFields();
    }

    private void initPopup() {
        // Uses the inflater set in onCreate, so this must run after it.
        popupContent = inflater.inflate(R.layout.layout_popup_radiolist, null);
        radioGroup = (ScrollRadioGroup)popupContent.findViewById(R.id.scrollRadioGroup);
        radioGroup.setOnScrollRadioGroupItemListener(this);
        popupWindow = PopupHelper.createPopup(this, popupContent);
        radioGroup.setTitleBackground(getResources().getColor(R.color.title_qian));
        radioGroup.setTitleTextColor(getResources().getColor(R.color.white));
    }

    private void fillResumeFields() {
        nameView.setText(resumeInfo.getRealName());
        sexView.setText(resumeInfo.getSexText());
        degreeView.setText(resumeInfo.getDegreesText());
        industryView.setText(resumeInfo.getIndustryText());
        wagesView.setText(resumeInfo.getWagesText());
        phoneView.setText(resumeInfo.getPhone());
    }
    private void submitChoice() {
        showLoading();
        HashMap<String, String> map = new HashMap<>();
        map.put("view", "invite");
        map.put("access_token", accountManager.getUserAccessToken());
        // Reached only when the name view has text; in this class that text is set together with a
        // valid selectedIndex.
        map.put("pos_id", jobOptions.get(selectedIndex).getTitle());
        map.put("to_uid", resumeInfo.getUid());
        sendRequestWithMode("m.php?do=job", map, 1, null, "");
    }


    @Override
    public void onItemChecked(RadioButton radioButton, String name, int index, String value) {
        popupWindow.dismiss();
        if (pickerMode == 1){
            selectedIndex = index;
            // Shows the position name (stored as the option code) for the checked entry.
            jobNameView.setText(jobOptions.get(selectedIndex).getCode());
        }
    }

    @Override
    public void onResponse(RequestTask task) {
        hideLoading();
        int statusCode = task.getStatus();
        String data = task.getDecodedData();
        // A failed transport, a JSON error and a non-1 server status each end in a toast; only
        // request code 1 with status 1 closes the activity.
        if (statusCode == 1) {
            try {
                JSONObject result = new JSONObject(data);
                String message = JsonWrapper.getMessage(result);
                if (result.getInt("status") != 1) {
                    ToastUtil.show(this, message);
                } else {
                    int requestCode = task.getRequestCode();
                    switch (requestCode){
                        case 1:
                            ToastUtil.show(this, message);
                            finish();
                            break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.show(this, getString(R.string.conection_unavailable));
            }
        } else {
            ToastUtil.show(this, getString(R.string.conection_unavailable));
        }
    }


    @Override
    public void onSameItemClick() {
        // Re-checking the already chosen entry just closes the popup and keeps the current choice.
        popupWindow.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_ok:
                // An empty name means no position was picked, so an error toast is shown instead
                // of submitting.
                if (jobNameView.getText().toString().isEmpty()){
                  ToastUtil.show(this,
                          getString(R.string.jobchoose_err));
                }else {
                    submitChoice();
                }

                break;
        }
    }
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btn_choose_job:
                    // With no positions to offer, the method returns before the popup is shown.
                    if (jobOptions == null || jobOptions.size() <= 0) {
                        ToastUtil.show(JobChooseActivity.this, getString(R.string.wufayaoyuemianshi));
                        return;
                    }
                    pickerMode = 1;
                    radioGroup.setTitleText(getString(R.string.jobchoose));
                    // Passes the current selectedIndex (-1 on first use) together with the
                    // options.
                    radioGroup.setItems(jobOptions, selectedIndex);
                    break;
            }
            // Runs after the switch, so the popup is shown for any view using this listener that
            // does not return early.
            popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The inflater is kept because initPopup inflates the popup layout with it.
        inflater = LayoutInflater.from(this);
        rootView = inflater.inflate(R.layout.layout_jobchoose, null);
        setContentView(rootView);

        readIntentData();
        initViews();
        initPopup();

    }
}
