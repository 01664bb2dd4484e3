/*
 * Lets the user add or edit a training entry and posts it to the resume endpoint. An entry has a
 * date range, theme, agency, place, certificate and description. onCreate calls readIntent to
 * learn the mode and load the existing entry's dates, then initViews wires the buttons and
 * prefills the fields. startDate and endDate are shared by the date-picker callbacks and the save
 * check, which requires the end to come after the start. A successful save sends request code 1,
 * and onResponse then returns result 100 and closes the screen.
 */
package com.norreza.kubeijie.android;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norreza.kubeijie.android.model.TrainInfo;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.util.DateUtils;
import com.norreza.kubeijie.android.util.DatePickerHelper;
import com.norreza.kubeijie.android.util.JsonWrapper;
import com.norreza.kubeijie.android.widget.ConfirmDialog;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AddTrainingExperienceActivity extends ApiActivity implements View.OnClickListener {
    private TextView startTimeView;
    private TextView finishTimeView;
    private TextView describeCountView;

    private EditText themeEdit;
    private EditText agencyEdit;
    private EditText placeEdit;
    private EditText certificateEdit;
    private EditText describeEdit;

    private int mode = 0; //编辑或添加
    /**
     * Dates are stored as "year-month-day", and empty means not chosen. They are set by the
     * pickers or, when editing, copied from the entry.
     */
    private String startDate = "";
    private String endDate = "";
    private UserPrefs userSession;
    private TrainInfo trainingItem;

    private void readIntent(){
      userSession = UserPrefs.getInstance(this);
      try {
        mode = getIntent().getIntExtra("flag",0);
      }catch (Exception e){
        e.printStackTrace();
      }

      // Edit mode copies the entry's dates so that saving without touching the pickers still sends
      // them and passes the empty-date checks.
      if(mode == 1){
        trainingItem = getIntent().getParcelableExtra("data");

        startDate = trainingItem.getStartTime();
        endDate = trainingItem.getEndTime();
      }
    }

    private void initViews(){
        setNavTitle(getString(R.string.addtrainingexperience));

        findViewById(R.id.btn_starttime).setOnClickListener(this);
        findViewById(R.id.btn_finishtime).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);

        startTimeView = (TextView)findViewById(R.id.come_time);
        finishTimeView = (TextView)findViewById(R.id.finishtime);
        describeCountView = (TextView)findViewById(R.id.describe_num);

        themeEdit = (EditText)findViewById(R.id.theme);
        agencyEdit = (EditText)findViewById(R.id.agency);
        placeEdit = (EditText)findViewById(R.id.place);
        certificateEdit = (EditText)findViewById(R.id.certificate);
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
                // Lengths 0 to 100 update the counter.
                if(length <= 100){
                    describeCountView.setText(length+"/100");
                }
            }
        });

        // Filling describeEdit fires the text watcher, so the counter shows the loaded
        // description's length when it is at most 100.
        if(mode == 1){
            startTimeView.setText(trainingItem.getStartTime());
            finishTimeView.setText(trainingItem.getEndTime());
            themeEdit.setText(trainingItem.getTheme());
            agencyEdit.setText(trainingItem.getAgency());
            placeEdit.setText(trainingItem.getPlace());
            certificateEdit.setText(trainingItem.getCertificate());
            describeEdit.setText(trainingItem.getDescription());
        }
    }

    @Override
    public void onResponse(RequestTask requestTask) {
        // Task status 1 means the request came back; the body's "status" must then also be 1.
        // Otherwise the message or a connection error is shown and the screen stays open.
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
                // Code 1 is the save request. It returns result 100 to the caller and closes the
                // screen.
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

    @Override
    public void onBackPressed() {
        // Back needs confirmation. Only OK finishes; cancel keeps the unsaved form.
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
            case R.id.btn_starttime:
                new DatePickerHelper(this, new DatePickerHelper.DateSetCallback() {
                    @Override
                    public void onDateSelected(String year, String month,String day) {
                        // A new start date is not compared with the end date here; save repeats
                        // that comparison.
                        startDate = year + "-" + month +"-" + day;
                        startTimeView.setText(startDate);
                    }
                });
                break;
            case R.id.btn_finishtime:
                new DatePickerHelper(this, new DatePickerHelper.DateSetCallback() {
                    @Override
                    public void onDateSelected(String year, String month,String day) {
                        endDate = year + "-" + month +"-" + day;
                        // The new end date must be strictly later than startDate, so start
                        // 2020-5-1 with end 2020-5-1 is refused. On refusal endDate is cleared but
                        // the view keeps its previous text, so save then asks for an end time.
                        if(DateUtils.parseDate(startDate) >= DateUtils.parseDate(endDate)){
                            ToastUtil.show(AddTrainingExperienceActivity.this,"结束时间应该大于开始时间");
                            endDate = "";
                        }else{
                            finishTimeView.setText(endDate);
                        }

                    }
                });
                break;
            case R.id.btn_save:
                String theme = themeEdit.getText().toString();
                String agency = agencyEdit.getText().toString();
                String place = placeEdit.getText().toString();
                String certificate = certificateEdit.getText().toString();
                String description = describeEdit.getText().toString();

                // Both dates must be set, and they are compared again because the start can change
                // after the end was accepted. Moving the start from 2020-1-1 to 2020-7-1 with an
                // end of 2020-6-1 fails here.
                if(startDate.equals("")){
                    ToastUtil.show(this,getString(R.string.start_time_err));
                    return;
                }

                if(endDate.equals("")){
                    ToastUtil.show(this,getString(R.string.end_time_err));
                    return;
                }

                if(DateUtils.parseDate(startDate) >= DateUtils.parseDate(endDate)){
                    ToastUtil.show(this,"结束时间应该大于开始时间");
                    return;
                }

                // Theme and agency are required. Place, certificate and description may be empty.
                if(theme.isEmpty()){
                    ToastUtil.show(this,getString(R.string.theme_err));
                    return;
                }
                if(agency.isEmpty()){
                    ToastUtil.show(this,getString(R.string.agency_err));
                    return;
                }

                showLoading();
                HashMap<String,String> params = new HashMap<>();
                params.put("view","set_train");
                params.put("access_token", userSession.getUserAccessToken());
                // Only edit mode sends train_id from the passed entry; add mode sends the same
                // fields without it.
                if(mode == 1){
                    params.put("train_id",trainingItem.getTrainId());
                }
                params.put("start_time", startDate);
                params.put("end_time", endDate);
                params.put("theme",theme);
                params.put("agency",agency);
                params.put("place",place);
                params.put("certificate",certificate);
                params.put("description",description);
                // Request code 1 is what onResponse matches to finish the screen.
                sendRequestWithMode("m.php?do=resume",params,1,null,"");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_addtrainingexperience);

        // readIntent must run before initViews, which uses mode and trainingItem to prefill the
        // form.
        readIntent();
        initViews();
    }
}
