/*
 * Shows a resume summary screen and lets the user change job-search status and resume visibility,
 * then save them. onCreate fills the views from the ResumeInfo passed in the launching intent and
 * registers a TimeReceiver, which onDestroy unregisters. Several sections open other screens
 * straight away. Job intention, self-evaluation and personal-info first re-fetch the resume, with
 * requestType recording which screen onResponse opens when the fetch returns. Saving sends the
 * current status fields and closes the screen on success. Personal-info edits come back through
 * onActivityResult and update the header views in place.
 */
package com.norreza.kubeijie.android;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norreza.kubeijie.android.app.WKApplication;
import com.norreza.kubeijie.android.constant.PathConfig;
import com.norreza.kubeijie.android.json.JsonModelParser;
import com.norreza.kubeijie.android.model.ResumeInfo;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.receiver.TimeReceiver;
import com.norreza.kubeijie.android.util.BitmapUtils;
import com.norreza.kubeijie.android.util.FileUtils;
import com.norreza.kubeijie.android.util.JsonWrapper;
import com.norreza.kubeijie.android.widget.CircularImage;
import com.norreza.kubeijie.android.widget.RadioListPopup;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click handler, time-broadcast listener and popup selection listener, so each
 * callback below runs on the UI thread of this screen.
 */
public class ResumeManagementActivity extends ApiActivity implements View.OnClickListener, TimeReceiver.TimeListener,
        RadioListPopup.RadioSelectListener {
    private LayoutInflater inflater;
    private View rootView;
    private UserPrefs userSession;
    private TimeReceiver connectivityReceiver;

    private TextView nameText;// 姓名
    private TextView phoneText;// 手机
    private TextView emailText;// email
    private TextView jobStateText;// 求职状态
    private TextView timeText;// 更新时间
    private CheckBox resumeCheckBox;// 简历状态

    private ImageView resumePreviewView;// 简历预览
    private ImageButton settingButton;// 更改个人基本信息
    private CircularImage avatarImage;// 图像

    /**
     * Starts as the object from the launching intent and is replaced by the server's copy each
     * time a resume fetch succeeds.
     */
    private ResumeInfo resumeInfo;
    private String[] jobStatusNames;
    /**
     * Zero-based position in jobStatusNames, equal to the server's job status minus one; -1 means
     * nothing is selected yet.
     */
    private int jobStatusIndex = -1;// 工作状态
    /**
     * Sent as resume_status on save; the save button always re-derives it from the checkbox first.
     */
    private String resumeStatus = "1";// 简历状态
    /**
     * Chooses the screen opened after a fetch completes: 1 self-evaluation, 2 job intention, 3
     * personal info; set just before each fetch.
     */
    private int requestType = -1;
    /**
     * Identifies which picker the shared RadioListPopup is serving; only 1 (job status) is
     * handled.
     */
    private int pickerType;

    /*
    *
    * 初始化数据
    *
    * */
    private void initData() {
        userSession = UserPrefs.getInstance(this);
        // updateViews reads this object right after, so the caller must put a ResumeInfo under
        // "data".
        resumeInfo = (ResumeInfo) getIntent().getParcelableExtra("data");
        jobStatusNames = getResources().getStringArray(R.array.job_status);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = LayoutInflater.from(this);
        // Inflated without a parent, so the layout's root layout parameters are not applied until
        // setContentView attaches it.
        rootView = inflater.inflate(R.layout.layout_resumemanagement, null);
        setContentView(rootView);

        initData();
        initViews();

        // Registration here is paired with the unregister in onDestroy; the receiver calls
        // onUpdateTime when it gets updateTimeAction.
        connectivityReceiver = new TimeReceiver();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(TimeReceiver.updateTimeAction);
        connectivityReceiver.setListener(this);
        registerReceiver(connectivityReceiver, mFilter);
    }

    /*
    *
    * 初始化控件
    *
    * */
    private void initViews() {
        setNavTitle(getString(R.string.resumeManagement));
        findViewById(R.id.lin_educational_bg).setOnClickListener(this);// 教育经历
        findViewById(R.id.lin_workexpern).setOnClickListener(this);// 工作经历
        findViewById(R.id.lin_train).setOnClickListener(this);// 培训经历
        findViewById(R.id.lin_language).setOnClickListener(this);// 语言能力
        findViewById(R.id.lin_job_intention).setOnClickListener(this);// 求职意向
        findViewById(R.id.lin_evalua).setOnClickListener(this);// 自我评价
        findViewById(R.id.lin_cers).setOnClickListener(this);// 相关证书
        findViewById(R.id.lin_job_state).setOnClickListener(jobStateClickListener);// 求职状态
        findViewById(R.id.save_btn).setOnClickListener(this);// 保存

        settingButton = (ImageButton) findViewById(R.id.ok_btn);
        settingButton.setOnClickListener(this);
        settingButton.setBackgroundResource(R.drawable.setting);

        nameText = (TextView) findViewById(R.id.use_name);
        phoneText = (TextView) findViewById(R.id.phone);
        emailText = (TextView) findViewById(R.id.email);
        jobStateText = (TextView) findViewById(R.id.job_state);
        timeText = (TextView) findViewById(R.id.time);
        resumeCheckBox = (CheckBox) findViewById(R.id.chexkbox);
        resumePreviewView = (ImageView) findViewById(R.id.prieview_resume);
        resumePreviewView.setOnClickListener(this);
        avatarImage = (CircularImage) findViewById(R.id.resume_img);
        updateViews();

    }

    /**
     * Copies resumeInfo into the header views, falling back to placeholder strings or the
     * logged-in phone number when fields are empty.
     */
    private void updateViews() {
        // 求职状态
        jobStatusIndex = resumeInfo.getJobStatus() - 1;
        // Example: server job status 2 gives index 1 and shows the second name; status 0 gives -1,
        // which fails the check and leaves the label as laid out.
        if (jobStatusIndex >= 0 && jobStatusIndex < jobStatusNames.length)
            jobStateText.setText(jobStatusNames[jobStatusIndex]);
        // 获取姓名
        if (resumeInfo.getRealName().isEmpty()) {
            nameText.setText(getString(R.string.name_err));
            nameText.setTextColor(getResources().getColor(R.color.textview_gray));
        } else {
            nameText.setText(resumeInfo.getRealName());
            nameText.setTextColor(getResources().getColor(R.color.text_color_1));
        }
        // 获取电话
        if (resumeInfo.getPhone().isEmpty())
            phoneText.setText(userSession.getUserPhone());
        else
            phoneText.setText(resumeInfo.getPhone());
        // 获取邮箱
        if (resumeInfo.getEmail().isEmpty())
            emailText.setText(getString(R.string.email_err));
        else
            emailText.setText(resumeInfo.getEmail());
        // 获取简历状态
        if (resumeInfo.getResumeStatus() == 1) {
            // Only 1 and 0 are mapped; any other value leaves both the checkbox and resumeStatus
            // as they were.
            resumeCheckBox.setChecked(true);
            resumeStatus = "1";
        } else if (resumeInfo.getResumeStatus() == 0) {
            resumeCheckBox.setChecked(false);
            resumeStatus = "0";
        }
        // 时间
        timeText.setText(resumeInfo.getUpdateTime());
        // 图像
        WKApplication.cacheManager.loadImage(resumeInfo.getPic(), avatarImage, R.drawable.bg_load);
    }

    /*
    *
    * 请求简历信息
    *
    * */
    private void requestResumeInfo() {
        // Fetches the full resume; the answer arrives in onResponse under request code 2, where
        // requestType picks the next screen.
        showLoading();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", userSession.getUserAccessToken());
        params.put("view", "get_my_info");
        sendRequestWithMode("m.php?do=resume", params, 2, null, null);
    }

    private void deleteTempPhoto() {
        // Same directory and file name as the cropped avatar temp file; the result of delete is
        // ignored, so a missing file is harmless.
        File file = new File(FileUtils.getDir(this, PathConfig.imagePath, true), "tempCropPhotoPersonal.jpg");
        file.delete();
    }

    private View.OnClickListener jobStateClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.lin_job_state:
                    // Set before showing the popup so onItemSelected knows the picked index is a
                    // job status.
                    pickerType = 1;
                    // The popup preselects jobStatusIndex, so with -1 no item starts checked.
                    RadioListPopup.getInstance(ResumeManagementActivity.this)
                            .setItems(getString(R.string.job_status), jobStatusNames, jobStatusIndex)
                            .setListener(ResumeManagementActivity.this).showAtBottom(v);
                    break;

            }
        }
    };

    @Override
    public void onItemSelected(RadioButton view, String text, int index, String name1) {
        switch (pickerType) {
            case 1:
                // Updates only the local index and label; nothing reaches the server until the
                // save button is pressed.
                jobStatusIndex = index;
                jobStateText.setText(jobStatusNames[jobStatusIndex]);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResponse(RequestTask requestTask) {
        hideLoading();
        // A task status other than 1 is treated as a network failure and only shows the connection
        // message.
        int taskStatus = requestTask.getStatus();

        String data = requestTask.getDecodedData();
        if (taskStatus == 1) {
            try {
                JSONObject dataObject = new JSONObject(data);
                String message = JsonWrapper.getMessage(dataObject);
                // A server status other than 1 shows the server's message and stops, so neither
                // closing nor navigation happens.
                if (dataObject.getInt("status") != 1) {
                    ToastUtil.show(this, message);
                    return;
                }
                switch (requestTask.getRequestCode()) {
                    // Code 1 is the save request: show the server message and close the screen.
                    case 1:
                        ToastUtil.show(this, message);
                        finish();
                        break;
                    case 2:
                        Intent intent = new Intent();
                        // Re-parses the same decoded text into a fresh ResumeInfo, so the next
                        // screen gets the latest server data rather than the intent copy.
                        resumeInfo = JsonModelParser.parseShopDetail(requestTask.getDecodedData());
                        switch (requestType) {
                            case 1:
                                intent.setClass(this, SelfEvaluationActivity.class);
                                intent.putExtra("evalucation", resumeInfo.getEvaluation());
                                startActivity(intent);
                                break;
                            case 2:
                                intent.setClass(this, JobIntensionActivity.class);
                                intent.putExtra("data", resumeInfo);
                                startActivity(intent);
                                break;
                            case 3:
                                intent.setClass(this, ResumePersionMessageActivity.class);
                                intent.putExtra("data", resumeInfo);
                                // Request code 250 is matched in onActivityResult to apply the
                                // edited personal details here.
                                startActivityForResult(intent, 250);
                                break;
                        }
                        break;

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else
            ToastUtil.show(this, getString(R.string.conection_unavailable));
    }

    /*
    *
    * 保存简历信息
    *
    * */
    public void saveResumeInfo() {
        // Sends mod_type 3 with the two status fields under request code 1; the empty last
        // argument differs from the fetch, which passes null.
        showLoading();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("view", "set_my_info");
        params.put("access_token", userSession.getUserAccessToken());
        params.put("mod_type", "3");
        params.put("resume_status", resumeStatus);
        // Converts back to the server's 1-based value: index 2 is sent as "3", and -1 (none
        // picked) is sent as "0".
        params.put("job_status", String.valueOf(jobStatusIndex + 1));
        sendRequestWithMode("m.php?do=resume", params, 1, null, "");
    }

    @Override
    public void onUpdateTime() {
        // Stamps the current device time, in the same format as the time label, both when the
        // broadcast arrives and after a personal-info edit.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        timeText.setText(format.format(System.currentTimeMillis()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 250:
                switch (resultCode) {
                    case 100:
                        // Result code 100 marks a completed edit; the returned extras carry name,
                        // phone, email and the cropped avatar path.
                        Bundle bundle = data.getExtras();
                        nameText.setText(bundle.getString("name"));
                        nameText.setTextColor(getResources().getColor(R.color.text_color_1));
                        phoneText.setText(bundle.getString("phone"));
                        emailText.setText(bundle.getString("email"));
                        String cropPath = bundle.getString("cropPath");
                        // The new avatar is decoded only if the cropped file exists; otherwise the
                        // cached image stays.
                        if (new File(cropPath).exists())
                            avatarImage.setImageBitmap(BitmapUtils.loadBitmap(cropPath));
                        onUpdateTime();
                        // The temp crop file is removed only after its bitmap has been loaded.
                        deleteTempPhoto();
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the screen directly without calling the superclass handler.
        ResumeManagementActivity.this.finish();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver that onCreate registered, however the screen closes.
        unregisterReceiver(connectivityReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.lin_educational_bg:// 教育经历
                intent.setClass(ResumeManagementActivity.this, EducationalBackgroundActivity.class);
                startActivity(intent);
                break;
            case R.id.lin_workexpern:// 工作经历
                intent.setClass(ResumeManagementActivity.this, WorkExperienceActivity.class);
                startActivity(intent);
                break;
            case R.id.lin_train:// 培训经历
                intent.setClass(ResumeManagementActivity.this, TrainingExperienceActivity.class);
                startActivity(intent);
                break;
            case R.id.lin_language:// 语言能力
                intent.setClass(ResumeManagementActivity.this, ForeignLanguageActivity.class);
                startActivity(intent);
                break;
            case R.id.lin_job_intention:// 求职意向
                // Job intention needs fresh data, so navigation waits for the fetch in onResponse.
                requestType = 2;
                requestResumeInfo();
                break;
            case R.id.lin_evalua:// 自我评价
                // Self-evaluation receives only the evaluation text from the fetched resume.
                requestType = 1;
                requestResumeInfo();
                break;
            case R.id.lin_cers:// 相关证书
                intent.setClass(ResumeManagementActivity.this, CersActivity.class);
                startActivity(intent);
                break;
            case R.id.ok_btn:// 修改个人信息
                // Personal info is opened for a result, unlike the other fetched screens.
                requestType = 3;
                requestResumeInfo();
                break;
            case R.id.save_btn:// 保存
                // The checkbox can be toggled freely, so its state at save time is what gets sent.
                if (resumeCheckBox.isChecked())
                    resumeStatus = "1";
                else
                    resumeStatus = "0";
                saveResumeInfo();
                break;
            case R.id.prieview_resume:// 预览简历
                intent.setClass(ResumeManagementActivity.this, ResumeDetailActivity.class);
                // The preview screen gets only the user id, taken from the current resumeInfo.
                intent.putExtra("id", resumeInfo.getUid());
                startActivity(intent);
                break;
        }
    }
}
