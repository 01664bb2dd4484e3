/*
 * Handles the forgot-password step: it checks the entered account as a phone number or an email,
 * sends a verification-code request, and enforces a resend cooldown. Sending goes through
 * TimeFetcher to get a time value, builds an encrypted check code from the account and that time,
 * posts it, and onResponse passes the reply to handleSendResult. The cooldown state (last send
 * time, space time, account) is stored in UserPrefs, so updateCountDown can resume a running
 * countdown when the view is rebuilt. The countdown callbacks (onTick2, onFinish2) relabel
 * nextButton and clear the counting flag.
 */
package com.norreza.kubeijie.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.norreza.kubeijie.android.BaseSlidingActivity;
import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.crypto.PasswordEncryptor;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.util.CountdownTimerWithListener;
import com.norreza.kubeijie.android.util.StringUtils;
import com.norreza.kubeijie.android.util.TimeFetcher;
import com.norreza.kubeijie.android.util.JsonWrapper;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordFragment extends BaseRequestFragment implements View.OnClickListener,
        CountdownTimerWithListener.TickListener {

    private View rootView;

    private EditText accountEdit;
    private Button nextButton;

    private BaseSlidingActivity activity;

    /**
     * 1 = email, 2 = phone
     */
    private String accountType = "1";

    private UserPrefs userConfig;
    private CountdownTimerWithListener countDownTimer;
    /**
     * True while a cooldown timer is running; onClick then skips sending and goes on to the search
     * step with the stored account.
     */
    private boolean counting = false;

    private String account;

    @Override
    public void k() {

    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated only once. On later calls it is detached from its old parent
        // first, because an Android View can have only one parent and re-adding an attached view
        // throws.
        if (null == rootView) {
            activity = (BaseSlidingActivity) b();
            rootView = inflater.inflate(R.layout.layout_slidemenu__forget_password, null);
            initUserConfig();
            initViews();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        // Reloaded from UserPrefs each time, so after a rebuild account holds the last
        // successfully submitted account, not the edit text.
        account = userConfig.getForgetAccount();

        updateCountDown();
        return rootView;
    }

    private void initUserConfig() {
        userConfig = UserPrefs.getInstance(activity);
    }

    private void initViews() {

        accountEdit = (EditText) rootView.findViewById(R.id.forget_user_et);
        nextButton = (Button) rootView.findViewById(R.id.forget_btn);
        nextButton.setOnClickListener(this);
        rootView.findViewById(R.id.btn_back).setOnClickListener(this);

    }

    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    private void sendVerifyCode() {
        showLoading();
        // Sending needs the time value first. If fetching it fails, the request is never made, and
        // the loading indicator is hidden on both failure paths.
        new TimeFetcher(activity, new TimeFetcher.TimeCallback() {

            @Override
            public void onTimeFailed() {
                hideLoading();
                ToastUtil.show(activity, a(R.string.conection_unavailable));
            }

            @Override
            public void onTimeReceived(long time) {
                try {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("view", "password");
                    map.put("accout_type", accountType);
                    // The check code is derived from the account, the constant 60 and the fetched
                    // time, and is sent in place of the plain account.
                    String checkCode = PasswordEncryptor.getInstance(activity).encrypt(account, 60, time);
                    map.put("text_str", checkCode);
                    request("m.php?do=forget", map);

                } catch (Exception ex) {
                    ex.printStackTrace();
                    hideLoading();
                    ToastUtil.show(activity, activity.getString(R.string.unknow_error));
                }
            }
        });
    }

    /**
     * Compares the elapsed milliseconds since the last send with the stored space time. For
     * example, with a space time of 60000 and a send 15000 ms ago, a timer runs for the remaining
     * 45000 ms, ticking every 1000 ms. The null check keeps a second timer from starting when the
     * view is shown again mid-countdown.
     */
    private void updateCountDown() {
        long lastSendTime = userConfig.getLastSendTime();
        long t = System.currentTimeMillis() - lastSendTime;
        int spaceTime = userConfig.getSpaceTime();

        if (t < spaceTime) {
            if (countDownTimer == null) {
                counting = true;
                countDownTimer = new CountdownTimerWithListener((spaceTime - t), 1000, this);
                countDownTimer.start();
            }
        } else {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            nextButton.setText(activity.getString(R.string.main_right_publish_nextbtn));
            counting = false;
        }
    }

    /**
     * The server message is shown whatever the status. Only status 1 records the send time, the
     * account and the server's "spacetime", then starts the cooldown, clears the input and moves
     * on to showSearch. A parse failure is only printed.
     */
    private void handleSendResult(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            int status = json.getInt("status");
            String message = JsonWrapper.getMessage(json);
            ToastUtil.show(activity, message);
            if (status == 1) {
                JSONObject data = json.getJSONObject("data");

                int spaceTime = data.getInt("spacetime");

                // The send time is saved before updateCountDown runs, so the elapsed time is near
                // zero and the countdown covers almost the full space time.
                userConfig.setLastSendTime(System.currentTimeMillis());
                userConfig.setForgetAccount(account);
                userConfig.setSpaceTime(spaceTime);

                updateCountDown();
                accountEdit.setText("");

                activity.showSearch(account);
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onTick2(long millisUntilFinished) {
        // Shows whole seconds left; for example, 45999 ms remaining displays as 45 because of
        // integer division.
        nextButton.setText(activity.getString(R.string.main_right_publish_time_nextbtn, (millisUntilFinished / 1000) + ""));
    }

    @Override
    public void onResponse(RequestTask task) {
        hideLoading();
        int status = task.getStatus();
        String result = task.getDecodedData();
        // The task status reports transport success; handleSendResult then checks the server's own
        // status field separately.
        if (status == 1) {
            handleSendResult(result);
        } else {
            ToastUtil.show(activity, a(R.string.conection_unavailable));
        }

    }

    @Override
    public void onFinish2() {
        nextButton.setText(activity.getString(R.string.main_right_publish_nextbtn));
        // Clearing the reference lets a later updateCountDown start a fresh timer.
        countDownTimer = null;
        counting = false;
    }

    @Override
    public void i() {
        super.i();
        // When an access token is already stored, any running countdown is stopped and
        // restoreMenus(true) is called instead of staying on this screen.
        if (!userConfig.getAccessToken().equals("")) {

            cancelCountDown();
            activity.restoreMenus(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                cancelCountDown();
                activity.showHomeMenu();
                break;
            case R.id.forget_btn:
                account = accountEdit.getText().toString().trim();
                // During a cooldown no request is sent; the button goes straight to the search
                // step with the account from the earlier successful send.
                if (counting) {
                    activity.showSearch(userConfig.getForgetAccount());
                } else {
                    if (account.equals("")) {
                        ToastUtil.show(activity, a(R.string.phone_email_null));
                    } else {
                        boolean flag = false;
                        try {
                            Long.valueOf(account);
                            flag = StringUtils.isValidMobile(account);
                            //手机
                            if (!flag) {
                                ToastUtil.show(activity, a(R.string.phone_error));
                            } else {
                                accountType = "2";
                            }

                        } catch (Exception e) {
                            //邮箱
                            flag = StringUtils.isValidEmail(account);
                            if (!flag) {
                                ToastUtil.show(activity, a(R.string.email_error));
                            } else {
                                accountType = "1";
                            }
                        }
                        // accountType is set only when validation passes, so a failed check leaves
                        // the previous type in place and sends nothing.
                        if (flag) {
                            sendVerifyCode();
                        }
                    }
                }
                break;

            default:
                break;
        }

    }
}
