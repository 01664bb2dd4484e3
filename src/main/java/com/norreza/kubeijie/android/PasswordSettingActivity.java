/*
 * Changes the user's password. onClick validates the three trimmed inputs. submitPasswordChange
 * then waits for a server timestamp from TimeFetcher, encrypts the old and new passwords with it,
 * and posts them with the stored token and user id. onResponse hands a successful reply to
 * parseChangeResult, which shows the server message and, on status 1, closes the screen with
 * result 100.
 */
package com.norreza.kubeijie.android;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.norreza.kubeijie.android.crypto.PasswordEncryptor;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.util.JsonWrapper;
import com.norreza.kubeijie.android.util.LogUtils;
import com.norreza.kubeijie.android.util.TimeFetcher;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class PasswordSettingActivity extends ApiActivity implements View.OnClickListener {
    private EditText oldPasswordInput;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;
    /**
     * Trimmed copies of the inputs, captured on each click and read later inside the time
     * callback.
     */
    private String oldPassword;
    private String newPassword;
    private String confirmPassword;
    /**
     * Token and user id are read once in initSession and reused for every request.
     */
    private String accessToken;
    private String userId;
    private UserPrefs userSession;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_passwordsetting);
        initSession();
        initViews();
    }

    private void initSession() {
        userSession = UserPrefs.getInstance(this);
        accessToken = userSession.getUserAccessToken();
        userId = userSession.getUserId();
    }

    private void initViews() {
        setNavTitle(getString(R.string.base_setting_password));
        oldPasswordInput = (EditText) findViewById(R.id.oldpassword_Text);
        newPasswordInput = (EditText) findViewById(R.id.newpassword_Text01);
        confirmPasswordInput = (EditText) findViewById(R.id.newpassword_Text02);
        findViewById(R.id.btn_changedpass).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_changedpass:
                // The inputs are trimmed, so leading and trailing spaces never become part of a
                // password.
                oldPassword = oldPasswordInput.getText().toString().trim();
                newPassword = newPasswordInput.getText().toString().trim();
                confirmPassword = confirmPasswordInput.getText().toString().trim();
                // The checks run in order: old, new, confirmation, then match. Only the first
                // failure is shown, and nothing is sent.
                if (oldPassword.equals("")) {
                    ToastUtil.show(this, getString(R.string.base_setting_now_password_null));
                } else if (newPassword.equals("")) {
                    ToastUtil.show(this, getString(R.string.base_setting_input_newpass_null));
                } else if (confirmPassword.equals("")) {
                    ToastUtil.show(this, getString(R.string.base_setting_com_newpass_null));
                } else if (!newPassword.equals(confirmPassword)) {
                    ToastUtil.show(this, getString(R.string.base_setting_new_password_error));
                } else {
                    submitPasswordChange();
                }
                break;
        }
    }

    private void submitPasswordChange() {
        showLoadingWithMessage(getString(R.string.loading_value));
        // The server time must arrive before encryption, since both passwords are encrypted with
        // it; the request is sent only from this callback.
        new TimeFetcher(this, new TimeFetcher.TimeCallback() {
            @Override
            public void onTimeReceived(long serverTs) {
                HashMap<String, String> requestData = new HashMap<String, String>();
                try {
                    String encryptedOld = PasswordEncryptor.getInstance(PasswordSettingActivity.this).encrypt(oldPassword, 60, serverTs);
                    // confirmPassword equals newPassword here, since onClick checked the match
                    // before calling.
                    String encryptedNew = PasswordEncryptor.getInstance(PasswordSettingActivity.this).encrypt(confirmPassword, 60, serverTs);
                    requestData.put("old_password", encryptedOld);
                    requestData.put("new_password", encryptedNew);
                    requestData.put("encryption", "1");
                } catch (Exception e) {
                    e.printStackTrace();
                    hideLoading();
                    ToastUtil.show(PasswordSettingActivity.this,
                            getString(R.string.net_ungelivable));
                    return;
                }
                requestData.put("access_token", accessToken);
                requestData.put("ac", "change");
                requestData.put("u_id", userId);
                sendRequest("m.php?do=password", requestData);
            }

            @Override
            public void onTimeFailed() {
                hideLoading();
                ToastUtil.show(PasswordSettingActivity.this,
                        getString(R.string.net_ungelivable));
            }
        });
    }

    @Override
    public void onResponse(RequestTask task) {
        hideLoading();
        int status = task.getStatus();
        if (status == 1) {
            String result = task.getDecodedData();
            parseChangeResult(result);
        } else {// 网络连接失败
            ToastUtil.show(PasswordSettingActivity.this,
                    getString(R.string.net_ungelivable));
        }
    }

    private void parseChangeResult(String result) {
        // 解析结果
        try {
            JSONObject json = new JSONObject(result);
            int status = json.getInt("status");
            String message = JsonWrapper.getMessage(json);
            // The server message is shown for success and failure alike.
            ToastUtil.show(this, message);
            if (status == 1) {
                // Result code 100 reports a successful change to the caller before the screen
                // closes.
                setResult(100);
                finish();
            }
        } catch (Exception e) {
            // A malformed reply shows the network error and keeps the screen open with the inputs
            // intact.
            ToastUtil.show(this, getString(R.string.net_ungelivable));
            LogUtils.logError(getClass().getName(), e.toString());
            e.printStackTrace();
        }
    }
}
