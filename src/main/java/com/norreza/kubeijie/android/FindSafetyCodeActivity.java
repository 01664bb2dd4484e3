/*
 * Lets a logged-in user reset their safety code: a tap asks the server to send a verification code
 * to the stored phone, then that code and a new six-character safety code are submitted together.
 * Both requests go through sendRequestWithMode, with request codes 1 and 2, and onResponse passes
 * each reply to the matching handler. The send time, wait length and phone are kept in TimePrefs,
 * so restoreCountDown can resume the resend countdown after the screen is reopened. The timer
 * reports back through onTick2 and onFinish2. onCreate must run initViews before initUserInfo and
 * restoreCountDown, since both of those use the views.
 */
package com.norreza.kubeijie.android;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.TimePrefs;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.util.CountdownTimerWithListener;
import com.norreza.kubeijie.android.util.JsonWrapper;
import com.norreza.kubeijie.android.util.StringUtils;
import com.norreza.kubeijie.android.util.TimeFetcher;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 找回安全码
 */
public class FindSafetyCodeActivity extends ApiActivity implements CountdownTimerWithListener.TickListener, View.OnClickListener {

    private static final String logTag = FindSafetyCodeActivity.class.getSimpleName();

    private EditText phoneInput;
    private EditText validateInput;
    private EditText newSafetyCodeInput;
    private Button getValidateButton;

    private TextView titleView;
    private String phoneNumber;
    private String validateCode;
    private String newSafetyCode;

    /**
     * True while a resend countdown runs; a tap on the get-code button does nothing during that
     * time, and onFinish2 or an expired window clears it.
     */
    private boolean counting = false;
    private CountdownTimerWithListener countDownTimer;
    /**
     * Stays 0 until the get-code button is tapped; the submit checks refuse to send while it is 0.
     */
    private int validateRequested;

    private UserPrefs userInfo;
    /**
     * Holds the last send time, wait length and phone across activity instances, which is what
     * lets restoreCountDown pick up a countdown that started earlier.
     */
    private TimePrefs validateCache;

    //请求服务器 获取验证码 解析
    private void handleSendCodeResponse(String responseBody) {
        // Any parse failure, including a missing data object or spacetime field, lands in the
        // catch and shows the generic failure toast.
        try {
            JSONObject json = new JSONObject(responseBody);
            int code = json.getInt("status");
            String message = JsonWrapper.getMessage(json);
            // The server message is shown whatever the status, so server-side errors also reach
            // the user through it.
            ToastUtil.show(this, message);
            if (code == 1) {
                JSONObject data = json.getJSONObject("data");
                int spaceTime = data.getInt("spacetime");
                // The send time is stored together with the wait length and phone, so
                // restoreCountDown, called next, measures from this request and starts a fresh
                // timer.
                validateCache.setCodeTime(System.currentTimeMillis());
                validateCache.setAccTimeCount(spaceTime);
                validateCache.setAccPhone(phoneNumber);
                restoreCountDown();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            ToastUtil.show(this, getString(R.string.main_right_mymsm_soucang_faile));
        }
    }

    //确定修改 安全码返回结果
    private void handleResetResponse(String responseBody) {
        try {
            JSONObject json = new JSONObject(responseBody);
            String message = JsonWrapper.getMessage(json);
            ToastUtil.show(this, message);
            int code = json.getInt("status"); //1成功
            // Only status 1 closes the screen; on any other status the user stays on the form to
            // correct the input after reading the toast.
            if (code == 1) {
                this.finish();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            ToastUtil.show(this, getString(R.string.main_right_mymsm_soucang_faile));
        }
    }

    //获取button 和  输入框的实例
    private void initViews() {
        titleView = (TextView) findViewById(R.id.nav_title);
        titleView.setText(getString(R.string.findsafetycode));

        getValidateButton = (Button) findViewById(R.id.get_validate);
        phoneInput = (EditText) findViewById(R.id.phone);
        newSafetyCodeInput = (EditText) findViewById(R.id.new_safety_code);
        validateInput = (EditText) findViewById(R.id.validate);

        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.ok_btn).setOnClickListener(this);

        // Caps the new safety code at six characters: longer input is cut back to its first six
        // and the cursor is moved to the end. Setting the text fires onTextChanged again, but with
        // a length of 6 the check fails, so it does not loop.
        newSafetyCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                if (s.length() > 6) {
                    ToastUtil.show(FindSafetyCodeActivity.this, getString(R.string.new_safecode_not_lenth));
                    newSafetyCodeInput.setText(s.subSequence(0, 6));
                    newSafetyCodeInput.setSelection(6);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    //获取登陆用户的信息
    private void initUserInfo() {
        userInfo = UserPrefs.getInstance(this);
        // When a phone is stored, it is shown masked and locked so the user can't edit it; the
        // requests read the unmasked number from UserPrefs, not from this field.
        if (!userInfo.getUserPhone().isEmpty()) {
            phoneInput.setText(StringUtils.maskPhoneNumber(userInfo.getUserPhone()));
            phoneInput.setEnabled(false);
            phoneInput.setTextColor(getResources().getColor(R.color.ab));
        }
        validateCache = TimePrefs.getInstance(this);
    }

    //绑定界面事件监听器
    private void bindListeners() {
        getValidateButton.setOnClickListener(this);
    }

    //向服务器 获取验证码
    private void requestValidateCode() {
        showLoading();
        // The request is built only after TimeFetcher answers. If that fails, the loading
        // indicator is hidden here, since no request is sent in that case.
        new TimeFetcher(this, new TimeFetcher.TimeCallback() {
            @Override
            public void onTimeFailed() {
                hideLoading();
                ToastUtil.show(FindSafetyCodeActivity.this, getString(R.string.conection_unavailable));
            }

            @Override
            public void onTimeReceived(long timestamp) {
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("view", "securitycode");
                    params.put("phone", phoneNumber);
                    params.put("access_token", userInfo.getUserAccessToken());
                    Log.e(logTag, "phone" + userInfo.getUserPhone());
                    // Request code 1 makes onResponse hand the reply to handleSendCodeResponse.
                    sendRequestWithMode("m.php?do=forget", params, 1, null, "");
                } catch (Exception ex) {
                    ex.printStackTrace();
                    hideLoading();
                    ToastUtil.show(FindSafetyCodeActivity.this, getString(R.string.unknow_error));
                }
            }
        });
    }

    //确定修改
    private void submitNewSafetyCode() {
        showLoading();
        HashMap<String, String> params = new HashMap<>();
        // The phone comes from UserPrefs rather than from phoneNumber, and the new code goes under
        // the password key; request code 2 routes the reply to handleResetResponse.
        params.put("access_token", userInfo.getUserAccessToken());
        params.put("view", "set_securitycode");
        params.put("phone_code", validateCode);
        params.put("phone", userInfo.getUserPhone());
        params.put("password", newSafetyCode);
        sendRequestWithMode("m.php?do=forget", params, 2, null, "");
    }

    /*
    *关闭 获取验证码的倒计时效果
     */
    private void stopCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            // Clearing the reference lets restoreCountDown create a new timer later, because it
            // only builds one when this field is null.
            countDownTimer = null;
        }
    }


    /*
     *恢复 倒计时功能 显示正确的时间
      *countDownTimer 获取验证码的对象创建
     */
    private void restoreCountDown() {
        // The timer gets only what is left of the stored wait. With a stored count of 60000 and
        // 15000 ms passed since the send, it starts at 45000 ms and ticks every 1000 ms. The null
        // check keeps a second call during a running timer from starting another one.
        long lastCodeTime = validateCache.getCodeTime();
        long elapsed = System.currentTimeMillis() - lastCodeTime;
        int remainLength = validateCache.getAccTimeCount();

        if (elapsed < remainLength) {
            if (countDownTimer == null) {
                getValidateButton.setBackgroundResource(R.drawable.btn_time_down);
                getValidateButton.setTextColor(getResources().getColor(R.color.white));
                this.counting = true;
                countDownTimer = new CountdownTimerWithListener(remainLength - elapsed, 1000L, this);
                countDownTimer.start();
            }
        } else {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            this.counting = false;
        }
    }

    @Override
    public void onTick2(long millis) {
        // Integer division floors the remaining time, so 45999 ms shows as 45.
        getValidateButton.setText(getString(R.string.phone_sec, "" + (millis / 1000)));
    }

    @Override
    public void onResponse(RequestTask task) {
        hideLoading();
        int status = task.getStatus();
        int requestCode = task.getRequestCode();
        // Only status 1 carries data to parse; every other status gets the same network toast,
        // whichever request it answers.
        switch (status) {
            case 1://status 为1的时候才可以进行操作
                String response = task.getDecodedData();
                switch (requestCode) {
                    case 1://获取验证码的
                        handleSendCodeResponse(response);
                        break;
                    case 2://确定修改
                        handleResetResponse(response);
                        break;
                }
                break;
            case 0:
            default:
                ToastUtil.show(this, getString(R.string.net_ungelivable));
                break;
        }
    }


    @Override
    public void onFinish2() {
        getValidateButton.setText(getString(R.string.getvalidate));
        getValidateButton.setBackgroundResource(R.drawable.btn_red);
        getValidateButton.setTextColor(getResources().getColor(R.color.white));
        // Dropping the finished timer and clearing counting lets the next tap request a new code
        // and lets restoreCountDown start a new timer.
        countDownTimer = null;
        counting = false;
    }

    @Override

    public void onBackPressed() {
        finish();
    }

    @Override
    @SuppressLint("NewApi")
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.get_validate://获取验证码
                // This is set before the counting check, so a tap during a countdown restored from
                // an earlier visit still allows the form to be submitted.
                validateRequested = 1;
                if (counting) break;//正在倒计时 不请求，跳出
                phoneNumber = userInfo.getUserPhone();//获取用户当前的电话
                // An empty stored phone stops here, and no request is sent.
                if (phoneNumber.equals("")) {
                    ToastUtil.show(this, getString(R.string.phone_num_null));
                } else {
                    requestValidateCode();
                }
                break;
            case R.id.back_btn://返回
                onBackPressed();
                break;
            case R.id.ok_btn:
                validateCode = validateInput.getText().toString().trim();
                newSafetyCode = newSafetyCodeInput.getText().toString().trim();
                // The checks run in this order and stop at the first failure: verification code
                // entered, a code requested, new code not empty, at least six characters, then
                // StringUtils.isSimplePattern. Because the watcher caps input at six, only a code
                // of exactly six characters after trimming reaches the pattern check.
                if (validateCode.equals("")) {
                    ToastUtil.show(this, getString(R.string.forget_password_validate_error_value));
                } else if (validateRequested == 0) {
                    ToastUtil.show(this, getString(R.string.huoqu_yzm));
                } else if (newSafetyCode.isEmpty()) {
                    ToastUtil.show(this, getString(R.string.newsafetycode_not_null));
                } else if (newSafetyCode.length() < 6) {
                    ToastUtil.show(this, getString(R.string.newsafetycode_not_null));
                } else if (!StringUtils.isSimplePattern(newSafetyCode)) {
                    ToastUtil.show(this, getString(R.string.safe_code_rule));
                } else {
                    submitNewSafetyCode();// 输入 确定请求  服务器
                }
                break;

        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.findsafetycode);
        // initViews must come first: initUserInfo writes into phoneInput, and restoreCountDown
        // styles getValidateButton. restoreCountDown also needs validateCache, which initUserInfo
        // sets.
        initViews();
        initUserInfo();
        this.bindListeners();
        restoreCountDown();
    }

    /**
     * 关闭掉计时
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps the timer from calling onTick2 or onFinish2 on the views of a
        // destroyed activity.
        stopCountDown();
    }
}
