/*
 * Lets the user add a new education entry or edit an existing one, then submits it to the resume
 * endpoint. onCreate runs initData first, which reads the add/edit mode and the existing entry and
 * loads the option arrays. initViews then uses those arrays and indices to prefill the fields, and
 * initPopup builds one popup list shared by both pickers. pickerType records which list the popup
 * is showing, so onItemChecked writes the choice to the right index and label. Saving validates
 * the form and sends one request with code 1; once the server reports success, onResponse closes
 * the screen with result 100.
 */
package com.norreza.kubeijie.android;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norreza.kubeijie.android.model.Education;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.util.DateUtils;
import com.norreza.kubeijie.android.util.DatePickerHelper;
import com.norreza.kubeijie.android.util.JsonWrapper;
import com.norreza.kubeijie.android.util.PopupHelper;
import com.norreza.kubeijie.android.widget.ConfirmDialog;
import com.norreza.kubeijie.android.widget.ScrollRadioGroup;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AddEducationActivity extends ApiActivity implements View.OnClickListener,ScrollRadioGroup.OnScrollRadioGroupItemListener {
    private LayoutInflater inflater;
    private View rootView;

    private ScrollRadioGroup radioGroup;
    private View popupView;
    private PopupWindow popupWindow;

    /**
     * Holds the graduation date as "year-month-day". It is filled only by the finish-date picker
     * or by the entry being edited, and save rejects it while it is still empty.
     */
    private String graduationTime = "";
    private TextView comeTimeView;
    private TextView finishTimeView;
    private TextView educationView;
    private TextView schoolFormView;
    private EditText schoolEdit;
    private EditText professionalEdit;
    private EditText describeEdit;
    private TextView describeCountView;
    private Button saveButton;

    private String[] educationLevels;
    private String[] schoolTypes;
    /**
     * Both indices are positions in their option arrays, with -1 meaning nothing chosen yet. They
     * are passed to the popup so it can mark the current choice.
     */
    private int educationIndex = -1;
    private int schoolTypeIndex = -1;

    /**
     * Set to 1 for the education list or 2 for the school type list just before the popup opens,
     * and read in onItemChecked to route the picked position.
     */
    private int pickerType;
    /**
     * A value of 1 means editing the entry passed as "data". Any other value, including the
     * default 0 when the intent has no "flag" extra, means adding.
     */
    private int mode = 0; //编辑或添加
    private UserPrefs userSession;
    private Education educationItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = LayoutInflater.from(this);
        rootView = inflater.inflate(R.layout.layout_addeducation,null);
        setContentView(rootView);

        // initData must run first, because initViews indexes educationLevels and schoolTypes with
        // the indices it sets.
        initData();
        initViews();
        initPopup();

    }

    private void initData(){
        userSession = UserPrefs.getInstance(this);

        try {
            mode = getIntent().getIntExtra("flag",0);
        }catch (Exception e){
            e.printStackTrace();
        }

        // The server's school type is 1-based, while degrees is used directly as a 0-based
        // position, so only the type is shifted here. Save reverses the same mapping: type 2
        // becomes index 1 and is sent back as 2.
        if(mode == 1){
            educationItem = getIntent().getParcelableExtra("data");
            schoolTypeIndex = educationItem.getType()-1;
            educationIndex = educationItem.getDegrees();
            graduationTime = educationItem.getGraduationTime();
        }

        educationLevels = getResources().getStringArray(R.array.job_education);
        schoolTypes = getResources().getStringArray(R.array.school_type);
    }

    private void initViews(){
        setNavTitle(getString(R.string.addeducationalbackground));

        findViewById(R.id.btn_cometime).setOnClickListener(this);
        findViewById(R.id.btn_finishtime).setOnClickListener(this);
        findViewById(R.id.btn_education).setOnClickListener(itemClickListener);
        findViewById(R.id.btn_schoolform).setOnClickListener(itemClickListener);

        comeTimeView = (TextView)findViewById(R.id.come_time);
        finishTimeView = (TextView)findViewById(R.id.finishtime);

        educationView = (TextView)findViewById(R.id.education);
        schoolFormView = (TextView)findViewById(R.id.schoolform);
        describeCountView = (TextView)findViewById(R.id.describe_num);

        schoolEdit = (EditText)findViewById(R.id.school);
        professionalEdit = (EditText)findViewById(R.id.professional);
        describeEdit = (EditText)findViewById(R.id.describe);
        describeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                int length = editable.length();
                // The counter updates only for 0 to 100 characters. Going past 100 leaves the
                // last count shown.
                if(length <= 100){
                    describeCountView.setText(length+"/100");
                }
            }
        });

        saveButton = (Button) findViewById(R.id.btn_save);
        saveButton.setOnClickListener(this);

        // In edit mode educationIndex is used without a range check, so the passed entry must
        // carry a degree inside educationLevels. The school type is shown only for a non-negative
        // index, so a type of 0 gives -1, leaves the field empty and makes save ask for it.
        if(mode == 1){
            comeTimeView.setText(educationItem.getAdmissionTime());
            finishTimeView.setText(educationItem.getGraduationTime());
            schoolEdit.setText(educationItem.getSchool());
            professionalEdit.setText(educationItem.getProfessional());
            // Setting the description fires the text watcher above, so the counter reflects the
            // loaded text's length when it is at most 100.
            describeEdit.setText(educationItem.getDescription());

            educationView.setText(educationLevels[educationIndex]);
            if(schoolTypeIndex >= 0){
                schoolFormView.setText(schoolTypes[schoolTypeIndex]);
            }
        }

    }

    private void initPopup(){
        // One popup and radio group serve both pickers; the title and items are swapped in before
        // each showing.
        popupView = inflater.inflate(R.layout.layout_popup_radiolist,null);
        radioGroup = (ScrollRadioGroup) popupView.findViewById(R.id.scrollRadioGroup);
        radioGroup.setOnScrollRadioGroupItemListener(this);
        popupWindow = PopupHelper.createPopupWindow(this,popupView);
        radioGroup.setTitleBackground(getResources().getColor(R.color.title_qian));
        radioGroup.setTitleTextColor(getResources().getColor(R.color.white));
        // Tapping the popup's root view closes it without changing any selection.
        popupView.findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    @Override
    public void onItemChecked(RadioButton button,String title, int position, String item) {
        popupWindow.dismiss();
        switch (pickerType){
            case 1:
                educationIndex = position;
                educationView.setText(educationLevels[educationIndex]);
                break;
            case 2:
                schoolTypeIndex = position;
                schoolFormView.setText(schoolTypes[schoolTypeIndex]);
                break;
        }
    }

    @Override
    public void onResponse(RequestTask requestTask) {
        // Success needs two checks: the task's transport status must be 1, and the JSON body's own
        // "status" must be 1. Otherwise the server message or a connection error is shown and the
        // screen stays open.
        hideLoading();
        int status = requestTask.getStatus();
        String data = requestTask.getDecodedData();
        if(status == 1){
            try {
                JSONObject jsonObject = new JSONObject(data);
                String message = JsonWrapper.getMessage(jsonObject);
                if(jsonObject.getInt("status") != 1){
                    ToastUtil.show(this,message);
                    return;
                }
                // Request code 1 is the one the save action sends. On it, the screen returns
                // result 100 to its caller and closes.
                switch (requestTask.getRequestCode()){
                    case 1:
                        ToastUtil.show(this,message);
                        setResult(100);
                        finish();
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.show(this,getString(R.string.conection_unavailable));
            }
        }else{
            ToastUtil.show(this,getString(R.string.conection_unavailable));
        }
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btn_education:
                    pickerType = 1;
                    radioGroup.setTitleText(getString(R.string.job_xueli));
                    radioGroup.setItems(educationLevels,educationIndex);
                    break;
                case R.id.btn_schoolform:
                    pickerType = 2;
                    radioGroup.setTitleText(getString(R.string.addschooltype));
                    radioGroup.setItems(schoolTypes,schoolTypeIndex);
                    break;
            }
            // The popup is centred over the root view whichever button was tapped.
            popupWindow.showAtLocation(rootView,Gravity.CENTER,0,0);
        }
    };

    @Override
    public void onSameItemClick() {
        popupWindow.dismiss();
    }

    @Override
    public void onBackPressed() {
        // Leaving must be confirmed through a dialog. Only OK finishes the activity; cancelling
        // keeps the form and its unsaved input.
        new ConfirmDialog(this, 1, getString(R.string.job_fail_edit),
                getString(R.string.job_fail),
                getString(R.string.job_fail_edit_con), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onOk() {
                finish();
            }

            @Override
            public void onCancel() {

            }

        }).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_cometime:
                new DatePickerHelper(this, new DatePickerHelper.DateSetCallback() {
                    @Override
                    public void onDateSelected(String year, String month,String day) {
                        // The admission date is kept only in the view's text, which save reads
                        // directly. It is not checked before sending.
                        comeTimeView.setText(year + "-" + month + "-" + day);
                    }
                });
                break;
            case R.id.btn_finishtime:
                new DatePickerHelper(this, new DatePickerHelper.DateSetCallback() {
                    @Override
                    public void onDateSelected(String year, String month,String day) {
                        // The picker hands back year, month and day as strings, which are joined
                        // with hyphens as given: "2015", "9" and "1" give "2015-9-1".
                        graduationTime = year + "-" + month +"-" + day;
                        finishTimeView.setText(graduationTime);
                    }
                });
                break;
            case R.id.btn_save:
                String school = schoolEdit.getText().toString();
                String professional = professionalEdit.getText().toString();
                String description = describeEdit.getText().toString();

                // Checks run in a fixed order and stop at the first failure with its own message:
                // graduation time, school, professional, degree, then school type. The description
                // is optional.
                if(graduationTime.equals("")){
                    ToastUtil.show(this,getString(R.string.graduation_time_err));
                    return;
                }
                DateUtils.parseDate(graduationTime);
                if(school.isEmpty()){
                    ToastUtil.show(this,getString(R.string.school_err));
                    return;
                }
                if(professional.isEmpty()){
                    ToastUtil.show(this,getString(R.string.professional_err));
                    return;
                }
                // Degree and school type are checked through their labels rather than their
                // indices; each label is set together with its index.
                if(educationView.getText().toString().isEmpty()){
                    ToastUtil.show(this,getString(R.string.job_xueli_choose));
                    return;
                }
                if(schoolFormView.getText().toString().isEmpty()){
                    ToastUtil.show(this,getString(R.string.schoolform_err));
                    return;
                }
                showLoading();
                HashMap<String,String> params = new HashMap<>();
                params.put("view","set_education");
                params.put("access_token", userSession.getUserAccessToken());
                // Only edit mode includes edu_id from the passed entry; add mode sends the same
                // fields without it.
                if(mode == 1){
                    params.put("edu_id", educationItem.getEduId());
                }
                params.put("admission_time", comeTimeView.getText().toString());
                params.put("graduation_time", graduationTime);
                params.put("school", school);
                params.put("professional", professional);
                params.put("degrees", String.valueOf(educationIndex));
                // The 0-based school type index goes back to the server's 1-based value, while
                // degrees goes out unshifted, mirroring how initData read them.
                params.put("type", String.valueOf(schoolTypeIndex + 1));
                params.put("description",description);
                // Request code 1 here is the value onResponse switches on to finish the screen.
                sendRequestWithMode("m.php?do=resume",params,1,null,"");
                break;
        }
    }

}
