/*
 * Lets the user change a security code: the current code and a new code are typed into two fields,
 * checked locally, then sent to the server as MD5 hashes. onCreate wires the views, reads the
 * shared UserPrefs instance and then attaches the eye toggle, in that order because initListeners
 * needs mEye, which initViews44 finds. A tap on the ok button validates the input and calls
 * submitSecurityCodeChange. The reply comes back through onResponse to handleUpdateResult, which
 * closes the screen on status 1. mNowCode and mNewCode hold the trimmed input between the click
 * and the request.
 */
package com.norreza.kubeijie.android;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.util.JsonWrapper;
import com.norreza.kubeijie.android.util.Md5Utils;
import com.norreza.kubeijie.android.util.StringUtils;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class SafetyCodeActivity extends ApiActivity implements OnClickListener {
    private ImageView mEye;
    /**
     * 0 while the new-code field is masked, 1 while it shows plain text; onClick flips it together
     * with the eye icon.
     */
    private int pwdType = 0;

    private String mNowCode, mNewCode;
    private EditText mNowCodeEdit, mNewCodeEdit;
    private UserPrefs mUserPrefs;

    private void initViews44() {
        TextView tv_title = (TextView) findViewById(R.id.nav_title);
        tv_title.setText(getString(R.string.editsafetycode));
        mEye = (ImageView) findViewById(R.id.safe_show);
        mNowCodeEdit = (EditText) findViewById(R.id.now_safety_code);
        mNowCodeEdit.setSingleLine();//设置为单行
        mNewCodeEdit = (EditText) findViewById(R.id.new_safety_code);
        // The current code accepts any masked text, while the new code below is limited to masked
        // digits.
        mNowCodeEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mNewCodeEdit.setSingleLine();//设置为单行
        mNewCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_VARIATION_PASSWORD);

        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.ok_btn).setOnClickListener(this);

        mNewCodeEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Cuts input longer than six characters back to six. Setting the text fires this
                // watcher again, but that second pass sees length 6 and stops, so it cannot loop.
                // Example: typing a seventh digit after "123456" shows the toast and restores
                // "123456" with the cursor at the end.
                int num_case = s.length();
                if (num_case > 6) {
                    ToastUtil.show(SafetyCodeActivity.this, getString(R.string.new_safecode_not_lenth));
                    mNewCodeEdit.setText(s.subSequence(0, 6));
                    mNewCodeEdit.setSelection(6);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initUserSession() {
        mUserPrefs = UserPrefs.getInstance(this);
    }

    private void initListeners() {
        mEye.setOnClickListener(this);
    }

    /**
     * Sends both codes as MD5 hashes, never the raw digits, under request code 2, which
     * onResponse routes to handleUpdateResult.
     */
    private void submitSecurityCodeChange() {
        this.showLoading();
        HashMap<String, String> params = new HashMap<String, String>();
        // The access token is read from prefs at submit time, so initUserSession must already have
        // run.
        params.put("access_token", mUserPrefs.getUserAccessToken());
        params.put("view", "update_securitycode");

        String oldMd5 = Md5Utils.md5(mNowCode);
        String newMd5 = Md5Utils.md5(mNewCode);

        params.put("old_sepwd", oldMd5);
        params.put("new_sepwd", newMd5);
        this.sendRequestWithMode("m.php?do=forget", params, 2, null, "");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editsafetycode);
        initViews44();
        initUserSession();
        initListeners();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    @SuppressLint("NewApi")
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.safe_show:
                // Only the new-code field toggles between masked and plain; the current-code field
                // stays masked.
                if (pwdType == 0) {
                    pwdType = 1;
                    Drawable dra = getResources().getDrawable(R.drawable.eye_show);
                    mEye.setBackground(dra);
                    mNewCodeEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    pwdType = 0;
                    Drawable dra = getResources().getDrawable(R.drawable.eye_hide);
                    mEye.setBackground(dra);
                    mNewCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                }
                Editable etext = mNewCodeEdit.getText();
                Selection.setSelection(etext, etext.length()); //光标放到末尾
                break;
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.ok_btn:
                // Both values are trimmed before any check, so leading or trailing spaces never
                // count toward a length.
                mNowCode = mNowCodeEdit.getText().toString().trim();
                mNewCode = mNewCodeEdit.getText().toString().trim();
                if (mNowCode.isEmpty()) {
                    ToastUtil.show(this, getString(R.string.safetycode_not_null));
                    return;
                }
                if (mNewCode.isEmpty()) {
                    ToastUtil.show(this, getString(R.string.newsafetycode_not_null));
                    return;
                }
                // The current code must be 6 to 20 characters after trimming; for example "12345"
                // is rejected here.
                if (mNowCode.length() < 6 || mNowCode.length() > 20) {
                    ToastUtil.show(this, getString(R.string.now_safecode_not_lenth));
                    return;
                }
                // The watcher caps the new field at six characters, so passing this check means
                // exactly six. The request is sent only when StringUtils.isSimplePattern returns
                // true; otherwise the rule toast is shown.
                if (mNewCode.length() >= 6) {
                    if (!StringUtils.isSimplePattern(mNewCode)) {
                        ToastUtil.show(this, getString(R.string.safe_code_rule));
                        return;
                    }
                    submitSecurityCodeChange();
                } else {
                    ToastUtil.show(this, getString(R.string.new_safecode_not_lenth));
                }
                break;
        }
    }

    private void handleUpdateResult(String p) {
        try {
            // The server message is toasted whatever the status, and only status 1 closes the
            // screen. A body that does not parse or lacks "status" ends in the fallback toast
            // instead.
            JSONObject root = new JSONObject(p);
            String message = JsonWrapper.getMessage(root);
            ToastUtil.show(this, message);
            int status = root.getInt("status");
            if (status == 1) {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(this, getString(R.string.main_right_mymsm_soucang_faile));
        }
    }

    @Override
    public void onResponse(RequestTask task) {
        this.hideLoading();
        int status = task.getStatus();
        int requestCode = task.getRequestCode();
        // This status is the transport result from RequestTask; the JSON body carries its own
        // status, which handleUpdateResult checks. Request codes other than 2 are ignored.
        if (status == 1) {
            String p = task.getDecodedData();
            switch (requestCode) {
                case 2:
                    handleUpdateResult(p);
                    break;
            }
        } else {
            ToastUtil.show(this, getString(R.string.net_ungelivable));
        }
    }

}
