/*
 * Composes and sends a message to another user. initData takes the recipient name, id and title
 * from the launching intent, prefixing any title, or from the saved state after recreation, and
 * initView copies them into the edit boxes. On send, onClick reads the boxes back, validates them
 * and posts a "send" request through ApiActivity. onResponse parses the reply, and when the body
 * reports success it returns result 10 and closes. onSaveInstanceState stores the same three
 * values that initData restores.
 */
package com.norreza.kubeijie.android;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.util.JsonWrapper;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 写信件
 */
public class WriteMailActivity extends ApiActivity implements View.OnClickListener {

    private EditText addresseeEdit;
    private EditText titleEdit;
    private EditText contentEdit;

    private String mailTitle;
    private String mailContent;
    private String toUser;
    /**
     * Starts empty, and stays empty when no id was supplied or when the typed recipient differs
     * from the preset one.
     */
    private String toUid = "";
    private UserPrefs userSession;

    private void initData(Bundle savedInstanceState) {
        userSession = UserPrefs.getInstance(this);
        // A fresh launch reads the intent extras, while a recreated activity reads its saved
        // bundle instead.
        if (savedInstanceState == null) {
            toUser = getIntent().getStringExtra("toUser");
            mailTitle = getIntent().getStringExtra("title");
            toUid = getIntent().getStringExtra("to_uid");
            if (mailTitle != null) {
                // The reply prefix is added only on a fresh launch; a restored title already
                // carries it, so it is never added twice.
                mailTitle = getString(R.string.system_user_message_sendback) + ":" + mailTitle;
            }
        } else {
            toUser = savedInstanceState.getString("toUser");
            mailTitle = savedInstanceState.getString("title");
            toUid = savedInstanceState.getString("to_uid");
        }
    }

    /**
     * 解析发送消息之后的结果
     *
     * @param response 返回结果
     */
    private void parseSendResult(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String msg = JsonWrapper.getMessage(jsonObject);
            int status = jsonObject.getInt("status");
            // The server message is shown for success and failure alike.
            ToastUtil.show(this, msg);
            if (status == 1) {
                // Result code 10 marks a sent message; closing the screen any other way leaves the
                // default result.
                setResult(10);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        setNavTitle(getString(R.string.my_msm_Writemessage));
        addresseeEdit = (EditText) findViewById(R.id.addressee_editText);
        titleEdit = (EditText) findViewById(R.id.msmtitle_editText);
        contentEdit = (EditText) findViewById(R.id.content_EditText);
        findViewById(R.id.btn_sendMsm).setOnClickListener(this);

        // The boxes are filled only when a recipient or title was given, and focus then moves to
        // the content box.
        if (toUser != null || mailTitle != null) {
            addresseeEdit.setText(toUser);
            contentEdit.requestFocus();
            titleEdit.setText(mailTitle);
        }
    }

    /**
     * 发送信息
     */
    private void sendMessage() {
        HashMap<String, String> params = new HashMap<>();
        params.put("view", "send");
        params.put("access_token", userSession.getUserAccessToken());
        params.put("to_username", toUser);
        // to_uid comes from the launching intent and is cleared when the recipient typed in the box
        // differs from it.
        params.put("to_uid", toUid);
        params.put("msg_title", mailTitle);
        // mailContent is set only in onClick, so this must run after onClick has read the boxes.
        params.put("msg_content", mailContent);
        params.put("uid", userSession.getUserId());
        params.put("username", userSession.getUserAccount());
        // Uses the plain send with no request code; onResponse here does not check one.
        sendRequest("m.php?do=msg", params);
    }

    @Override
    public void onResponse(RequestTask requestTask) {
        // Hides the dialog that onClick showed before sending.
        hideLoading();
        int status = requestTask.getStatus();
        String jsonStr = requestTask.getDecodedData();
        if (status == 1) {
            parseSendResult(jsonStr);
        } else {
            // A failed request shows the network message and leaves the screen open for another
            // try.
            ToastUtil.show(this, getString(R.string.net_ungelivable));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sendMsm:
                String typedUser = addresseeEdit.getText().toString().trim();
                // When toUser is null because no extra was given, equals returns false and toUid
                // is cleared as well. Example: with a preset name and id, retyping the same name
                // (trimmed) keeps the id, while any other name clears it.
                if (!typedUser.equals(toUser)) {
                    toUid = "";
                }
                toUser = typedUser;
                mailTitle = titleEdit.getText().toString().trim();
                mailContent = contentEdit.getText().toString().trim();
                // The checks run in order and stop at the first failure: empty recipient, empty
                // title, empty content, and then a recipient equal to the user's own account.
                if (toUser.equals("")) {//收件联系人不能为空
                    ToastUtil.show(this, getString(R.string.main_right_mymsm_nullpeople));
                } else if (mailTitle.equals("")) {//标题不能为空
                    ToastUtil.show(this, getString(R.string.main_right_mymsm_nulltitle));
                } else if (mailContent.equals("")) {//内容不能为空
                    ToastUtil.show(this, getString(R.string.main_right_mymsm_nullcontent));

                } else if (toUser.equals(userSession.getUserAccount())) {
                    ToastUtil.show(this, getString(R.string.main_right_mymsm_nullpeople_error));
                } else {//可以发送
                    // The loading dialog stays up until onResponse hides it.
                    showLoading();
                    sendMessage();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_writebox);
        initData(savedInstanceState);
        initView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These three keys match the ones initData reads on recreation; the content is not stored
        // here.
        outState.putString("toUser", toUser);
        outState.putString("title", mailTitle);
        outState.putString("to_uid", toUid);
    }
}
