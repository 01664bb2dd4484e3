/*
 * Lets the signed-in user set a six-digit numeric safety code after confirming a verification code
 * sent for their stored phone. Two requests go to the same endpoint: sendCode uses request code 2
 * and submit uses request code 1, and onResponse routes each result to handleSendResponse or
 * handleSetResponse. The resend cooldown is kept in TimePrefs, not in the activity, so
 * startCountdown in onCreate can resume a countdown begun on an earlier visit. The counting flag
 * and countDownTimer are shared by the button handler, the timer callbacks and startCountdown.
 */
package com.norreza.kubeijie.android;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.TimePrefs;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.util.CountdownTimerWithListener;
import com.norreza.kubeijie.android.util.JsonWrapper;
import com.norreza.kubeijie.android.util.StringUtils;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class SetSafetyCodeActivity extends ApiActivity implements View.OnClickListener,CountdownTimerWithListener.TickListener {

    private TextView navTitle;
    private TextView phoneText;
    private Button codeButton;
    private EditText codeEdit;
    /**
     * True while a resend countdown runs, and the code button ignores taps while it is true. It is
     * set in startCountdown and cleared in onFinish2 or when no wait remains.
     */
    private boolean counting = false;
    private UserPrefs userPrefs;
    private TimePrefs timePrefs;
    private CountdownTimerWithListener countDownTimer;
    private EditText safetyCodeEdit;
    private EditText confirmSafetyCodeEdit;
    /**
     * newSafetyCode and confirmCode are read and trimmed on each OK tap. submit sends confirmCode,
     * which by then equals newSafetyCode.
     */
    private String newSafetyCode;
    private String confirmCode;
    private ImageView confirmEyeView;
    private  ImageView eyeView;
    /**
     * 0 means the field is masked as a number password and 1 means the digits are shown; each eye
     * tap flips it. confirmEyeState does the same for the confirmation field.
     */
    private int safeEyeState  = 0;
    private int confirmEyeState = 0;
    private int lastState = -1;
    /**
     * Set when a code is requested, so handleSendResponse can save the number the code went to.
     */
    private String phone;

    /**
     * Handles the reply to a code request. The server message is toasted whatever the status. Only
     * status 1 records the send time, the spacetime wait and the phone in TimePrefs and starts the
     * countdown. A malformed reply is only logged, and the button stays usable.
     */
    private void handleSendResponse(String data){
        try {
            JSONObject object = new JSONObject(data);
            int status = object.getInt("status");
            ToastUtil.show(this, JsonWrapper.getMessage(object));
            if(status == 1){
                JSONObject mData = object.getJSONObject("data");
                int spaceTime = mData.getInt("spacetime");
                // The timestamp must be saved before startCountdown runs, because it measures
                // elapsed time from this value; otherwise an older send time would be used.
                timePrefs.setCodeTime(System.currentTimeMillis());
                timePrefs.setAccTimeCount(spaceTime);
                timePrefs.setAccPhone(phone);
                startCountdown();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * On status 1 it records that the user now has a safety code, returns result code 111 to the
     * caller and closes. Any other status leaves the form open after the message toast.
     */
    private void handleSetResponse(String data){
        try {
            JSONObject object = new JSONObject(data);
            int status = object.getInt("status");
            ToastUtil.show(this, JsonWrapper.getMessage(object));
            if(status == 1){
                userPrefs.setIsSecurityCode("1");
                setResult(111);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void initViews(){
        navTitle = (TextView) findViewById(R.id.nav_title);
        navTitle.setText(getString(R.string.setsafetycode));
        phoneText = (TextView) findViewById(R.id.phone);
        codeEdit = (EditText) findViewById(R.id.edit_code_withdraw);
        codeButton = (Button) findViewById(R.id.btn_code_withdraw);
        safetyCodeEdit = (EditText) findViewById(R.id.safety_code);
        safetyCodeEdit.setSingleLine();
        // Number input with the password variation masks the digits. The eye buttons swap between
        // this and plain number input.
        safetyCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        confirmSafetyCodeEdit = (EditText) findViewById(R.id.queren_safety_code);
        confirmSafetyCodeEdit.setSingleLine();
        confirmSafetyCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        confirmEyeView = (ImageView) findViewById(R.id.queren_safe_shows);
        eyeView = (ImageView) findViewById(R.id.safe_shows);
    }


    /**
     * Must run after initViews, since it writes into phoneText. The phone is shown in the form
     * returned by StringUtils.maskPhoneNumber.
     */
    private void initData(){
        userPrefs = UserPrefs.getInstance(this);
        timePrefs = TimePrefs.getInstance(this);
        phoneText.setText(StringUtils.maskPhoneNumber(userPrefs.getUserPhone()));
    }


    private void bindListeners(){
        confirmEyeView.setOnClickListener(this);
        eyeView.setOnClickListener(this);
        codeButton.setOnClickListener(this);
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.ok_btn).setOnClickListener(this);
        // Both watchers cap their field at six characters. Setting the truncated text fires
        // onTextChanged again, but the length is then 6, not over 6, so it does not recurse. For
        // example, pasting 1234567 toasts once and leaves 123456 with the cursor after the last
        // digit.
        confirmSafetyCodeEdit.addTextChangedListener( new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length()>6){
                    ToastUtil.show(SetSafetyCodeActivity.this,getString(R.string.safecode_not_lenth));
                    confirmSafetyCodeEdit.setText(s.subSequence(0,6));
                    confirmSafetyCodeEdit.setSelection(6);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Same six-character cap as the confirmation field.
        safetyCodeEdit.addTextChangedListener( new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length()>6){
                    ToastUtil.show(SetSafetyCodeActivity.this,getString(R.string.safecode_not_lenth));
                    safetyCodeEdit.setText(s.subSequence(0,6));
                    safetyCodeEdit.setSelection(6);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Sends request code 1 with the token, the typed verification code, the confirmed safety code
     * as password and the stored phone. The reply reaches handleSetResponse through onResponse,
     * which also hides the loading indicator.
     */
    private void submit(){
        showLoading();
        HashMap<String,String> map = new HashMap<String,String>();
        map.put("access_token",userPrefs.getUserAccessToken());
        map.put("view","set_securitycode");
        map.put("phone_code",codeEdit.getText().toString());
        map.put("password",confirmCode);
        map.put("phone",userPrefs.getUserPhone());
        sendRequestWithMode("m.php?do=forget", map, 1, null, "");
    }

    /**
     * Derives the remaining wait from persisted values: elapsed = now - codeTime. While elapsed is
     * below the stored count, the timer runs for count - elapsed and ticks every 1000 ms. Example:
     * a count of 60000 and a send 15000 ms ago give a 45000 ms timer. An existing timer is left
     * alone, so a second call does not start another one. When no time remains, counting is
     * cleared so the button can request again.
     */
    private void startCountdown(){
        long time = timePrefs.getCodeTime();
        long result = System.currentTimeMillis() - time;
        int timeCount = timePrefs.getAccTimeCount();
        if(result < timeCount) {
            if(countDownTimer == null) {
                codeButton.setBackgroundResource(R.drawable.btn_time_down);
                codeButton.setTextColor(getResources().getColor(R.color.white));
                this.counting = true;
                countDownTimer = new CountdownTimerWithListener(timeCount - result,1000,this);
                countDownTimer.start();
            }
        } else {
            if(countDownTimer != null){
                countDownTimer.cancel();
            }
            this.counting = false;
        }
    }

    /**
     * Cancels and drops the timer so that no tick or finish callback touches the views after
     * onDestroy.
     */
    private void stopCountdown(){
        if(countDownTimer != null){
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void onTick2(long mills) {
        // Shows whole seconds left, truncated: 45999 ms shows 45.
        codeButton.setText(getString(R.string.phone_sec,"" + mills / 1000));
    }

    /**
     * Hides loading for every reply. Request code 1 is the set request from submit and 2 is the
     * code request from the button. Replies whose transport status is not 1 are dropped without a
     * message.
     */
    @Override
    public void onResponse(RequestTask request) {
        hideLoading();
        int status = request.getStatus();
        int reqCode = request.getRequestCode();
        if (status == 1) {
            String data = request.getDecodedData();
            switch (reqCode) {
                case 1:
                    handleSetResponse(data);
                    break;
                case 2:
                    handleSendResponse(data);
                    break;
            }
        }
    }

    /**
     * Request code 2 routes the reply to handleSendResponse. No loading indicator is shown here,
     * though onResponse still hides it.
     */
    public void sendCode(String phone, int reqCode) {
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("access_token", userPrefs.getUserAccessToken());
            map.put("phone", phone);
            map.put("view", "securitycode");
            sendRequestWithMode("m.php?do=forget", map, reqCode, null, "");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Restores the code button and clears the timer reference, so a later startCountdown can
     * create a new timer.
     */
    @Override
    public void onFinish2() {
        codeButton.setText(getString(R.string.getvalidate));
        codeButton.setBackgroundResource(R.drawable.btn_red);
        codeButton.setTextColor(getResources().getColor(R.color.white));
        countDownTimer = null;
        this.counting = false;
    }

    @Override
    public void onClick(View v) {
        Editable etext;
        switch (v.getId()){
            case R.id.back_btn:
                finish();
                break;
            // Checks run in order, and only the first failure is toasted. The watchers keep both
            // codes at six characters or fewer, so passing the length checks means exactly six.
            // Both codes must make StringUtils.isSimplePattern return true, and the verification
            // code must be at least six characters.
            case R.id.ok_btn:
                newSafetyCode = safetyCodeEdit.getText().toString().trim();
                confirmCode = confirmSafetyCodeEdit.getText().toString().trim();
                if(newSafetyCode.isEmpty()){
                    ToastUtil.show(this,getString(R.string.safetycode_not_null));
                }else if(newSafetyCode.length() < 6){
                    ToastUtil.show(this,getString(R.string.safecode_not_lenth));
                }else if(confirmCode.isEmpty()){
                    ToastUtil.show(this,getString(R.string.newsafetycode_not_null));
                }else if(confirmCode.length() < 6){
                    ToastUtil.show(this,getString(R.string.safecode_not_lenth));
                }else if(!confirmCode.equals(newSafetyCode)){
                    ToastUtil.show(this,getString(R.string.validate_not));
                }else if(codeEdit.getText() == null || codeEdit.getText().toString().isEmpty()){
                    ToastUtil.show(this,getString(R.string.forget_password_validate_error_value));
                }else if(!StringUtils.isSimplePattern(confirmCode) || !StringUtils.isSimplePattern(newSafetyCode)){
                    ToastUtil.show(this,getString(R.string.safe_code_rule));
                }else if(codeEdit.getText().length() < 6){
                    ToastUtil.show(this,getString(R.string.validate_not_lenth));
                }else {
                    submit();
                }
                break;
            // Ignored while counting. An empty stored phone stops here with a toast; otherwise the
            // phone is kept in the field for handleSendResponse.
            case R.id.btn_code_withdraw:
                if(!counting){
                    phone = userPrefs.getUserPhone();
                    if(phone.equals("")){
                        ToastUtil.show(this,getString(R.string.phone_num_null));
                        return;
                    }
                    sendCode(phone,2);
                }
                break;
            case R.id.safe_shows:
                if(safeEyeState == 0){
                    safeEyeState = 1;
                    eyeView.setBackgroundResource(R.drawable.eye_show);
                    safetyCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                }else {
                    safeEyeState = 0;
                    eyeView.setBackgroundResource(R.drawable.eye_hide);
                    safetyCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                }
                // Changing the input type can reset the cursor, so it is moved back to the end of
                // the text.
                etext = safetyCodeEdit.getText();
                Selection.setSelection(etext,etext.length());
                break;
            case R.id.queren_safe_shows:
                if(confirmEyeState == 0){
                    confirmEyeState = 1;
                    confirmEyeView.setBackgroundResource(R.drawable.eye_show);
                    confirmSafetyCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                }else {
                    confirmEyeState = 0;
                    confirmEyeView.setBackgroundResource(R.drawable.eye_hide);
                    confirmSafetyCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                }
                etext = confirmSafetyCodeEdit.getText();
                Selection.setSelection(etext,etext.length());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setsafecode);
        initViews();
        initData();
        bindListeners();
        // Runs last, after initData has loaded TimePrefs, to resume a cooldown still pending from
        // an earlier code request.
        startCountdown();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopCountdown();
    }
}
