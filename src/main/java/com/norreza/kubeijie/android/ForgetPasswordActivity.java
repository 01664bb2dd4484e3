/*
 * Starts password recovery. The user enters an email or mobile number, which is checked locally,
 * encrypted with a server time and sent; on success SetForgetPasswordActivity opens with request
 * code 100. The send time, account and wait length from the reply go into UserPrefs, so
 * restoreCountDown can resume the resend countdown when the screen is reopened, and the timer
 * reports through onTick2 and onFinish2. While that countdown runs, the next button skips sending
 * and opens SetForgetPasswordActivity directly. A result of 101 from that screen stops the timer
 * and closes this one.
 */
package com.norreza.kubeijie.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.util.CountdownTimerWithListener;
import com.norreza.kubeijie.android.util.JsonWrapper;
import com.norreza.kubeijie.android.util.StringUtils;
import com.norreza.kubeijie.android.util.TimeFetcher;
import com.norreza.kubeijie.android.widget.ToastUtil;
import com.norreza.kubeijie.android.security.PasswordEncryptor;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码 的入口
 */
public class ForgetPasswordActivity extends ApiActivity implements CountdownTimerWithListener.TickListener, View.OnClickListener {

    private EditText accountInput;
    private Button nextButton;
    private Button backButton;
    private TextView titleView;

    private UserPrefs userInfo;

    private String account;
    private String accountType = "1";//1.邮箱，2.手机号

    private CountdownTimerWithListener countDownTimer;
    /**
     * True while the resend wait runs; the next button then opens the follow-up screen instead of
     * sending again.
     */
    private boolean counting = false;

    private void initUserInfo(Bundle savedInstanceState) {
        userInfo = UserPrefs.getInstance(this);
    }

    private void handleSendResponse(String responseBody) {
        try {
            JSONObject json = new JSONObject(responseBody);
            int code = json.getInt("status");
            String message = JsonWrapper.getMessage(json);
            // The server message is shown for any status, but only status 1 stores the state and
            // moves on; a parse error is only printed.
            ToastUtil.show(this, message);
            if (code == 1) {
                JSONObject data = json.getJSONObject("data");
                int spaceTime = data.getInt("spacetime");
                // These values let restoreCountDown, called right after, start a timer for the
                // full wait, and they let a reopened screen resume it.
                userInfo.setCodeTime(System.currentTimeMillis());
                userInfo.setSetAccount(account);
                userInfo.setTimeCount(spaceTime);
                restoreCountDown();
                accountInput.setText("");

                startActivityForResult(new Intent(this, SetForgetPasswordActivity.class), 100);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        findViewById(R.id.next_forget_back).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(getString(R.string.new_forget_title));

        backButton = (Button) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        nextButton = (Button) findViewById(R.id.forget_btn);
        nextButton.setOnClickListener(this);

        accountInput = (EditText) findViewById(R.id.forget_user_et);

        // Loads the account stored by the last successful send. restoreCountDown follows and needs
        // nextButton, which is why it runs after the views are found.
        account = this.userInfo.getSetAccount();//登陆的邮箱或手机号

        restoreCountDown();

    }

    /*
    恢复 倒计时，显示正确的时间
     */
    private void restoreCountDown() {
        long lastReqTime = userInfo.getCodeTime();
        // With a stored count of 60000 and 20000 ms passed, the timer starts at 40000 ms. The null
        // check stops a second timer from starting while one runs.
        long elapsed = System.currentTimeMillis() - lastReqTime;//现在的毫秒 - 上次修改的毫秒
        int remainLength = userInfo.getTimeCount();//获取 倒计时的时间
        if (elapsed < remainLength) {
            if (countDownTimer == null) {
                counting = true;
                countDownTimer = new CountdownTimerWithListener(remainLength - elapsed, 1000L, this);
                countDownTimer.start();
            }
        } else {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            // Outside the window, the button gets its plain label back and sends are allowed.
            nextButton.setText(getString(R.string.main_right_publish_nextbtn));
            counting = false;
        }
    }

    /*
       关闭倒计时的定时器
        */
    private void stopCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    private void requestResetCode() {
        showLoading();
        new TimeFetcher(this, new TimeFetcher.TimeCallback() {
            @Override
            public void onTimeFailed() {
                hideLoading();
                ToastUtil.show(ForgetPasswordActivity.this, getString(R.string.conection_unavailable));
            }

            @Override
            public void onTimeReceived(long timestamp) {
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("view", "password");
                    params.put("accout_type", accountType);
                    // The account is encrypted with the fetched timestamp and the value 60, and
                    // only the encrypted text is sent, along with the account type.
                    String encrypted = PasswordEncryptor.getInstance(ForgetPasswordActivity.this)
                            .encrypt(account, 60, timestamp);
                    params.put("text_str", encrypted);
                    // sendRequest carries no request code, so onResponse treats any status-1 reply
                    // as the answer to this send.
                    sendRequest("m.php?do=forget", params);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    hideLoading();
                    ToastUtil.show(ForgetPasswordActivity.this, getString(R.string.unknow_error));
                }
            }
        });
    }

    @Override
    public void onTick2(long millis) {
        // Integer division floors the seconds, so 40999 ms shows as 40.
        this.nextButton.setText(getString(R.string.main_right_publish_time_nextbtn, "" + (millis / 1000)));
    }

    @Override
    public void onResponse(RequestTask task) {
        hideLoading();
        int status = task.getStatus();
        String response = task.getDecodedData();
        switch (status) {
            case 1:
                handleSendResponse(response);
                break;
            case 0:
            default:
                ToastUtil.show(this, getString(R.string.conection_unavailable));
                break;
        }
    }

    @Override
    public void onFinish2() {
        this.nextButton.setText(getString(R.string.main_right_publish_nextbtn));
        // Clearing the timer and the flag lets the next tap send a new request.
        countDownTimer = null;
        counting = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                switch (resultCode) {
                    // A result of 101 from SetForgetPasswordActivity ends the flow, so the
                    // countdown is cancelled before closing.
                    case 101:
                        stopCountDown();
                        finish();
                        break;
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.next_forget_back:
                finish();
                stopCountDown();
                break;
            case R.id.btn_back:
                stopCountDown();
                finish();
                break;
            case R.id.forget_btn:
                // During a countdown no input is read or checked; the user goes straight to the
                // follow-up screen.
                if (counting) {
                    startActivityForResult(new Intent(this, SetForgetPasswordActivity.class), 100);
                    break;
                }
                account = accountInput.getText().toString().trim();
                if (account.equals("")) {
                    ToastUtil.show(this, getString(R.string.phone_email_null));
                    break;
                }
                // An input that parses as a long is tried only as a mobile number: 12345 parses,
                // so it gets the phone error if isValidMobile rejects it. Anything that throws,
                // such as text with letters or digits beyond the long range, is tried only as an
                // email.
                try {
                    long newPhone = Long.valueOf(account);
                    if (StringUtils.isValidMobile(account)) {//是合法的电话号码
                        accountType = "2";//如果是电话
                    } else {
                        ToastUtil.show(this, getString(R.string.phone_error));
                        break;
                    }
                } catch (Exception ex) {
                    if (StringUtils.isValidEmail(account)) {
                        accountType = "1";
                    } else {
                        ToastUtil.show(this, getString(R.string.email_error));
                        break;
                    }
                }
                // Reached only when the input passed one of the two checks, with accountType set
                // to match.
                requestResetCode();//邮箱或手机是正确的，发送请求
                break;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.layout_forget_password);
        initUserInfo(bundle);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Stopping the timer keeps it from updating nextButton after the activity is gone.
        stopCountDown();
        super.onDestroy();
    }
}
