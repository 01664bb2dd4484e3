/*
 * Sends a titled message to another user through the msg endpoint and can start a phone call to
 * them. onCreate reads the target from the launch intent or from saved state, then sets up the
 * views from those values; onSaveInstanceState writes the same keys back so a recreated screen
 * keeps its target. Sending checks title and content, shows the loader and posts; onResponse shows
 * the server message and closes on status 1. The call button is hidden for a missing or hidden
 * number and for non-VIP users coming from the screen tagged "TaskDetailActivity"; onClick repeats
 * those checks, adds device and SIM checks, and only then dials.
 */
package com.norreza.kubeijie.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norreza.kubeijie.android.model.ShopCard;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.util.JsonWrapper;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Lets the user message another user, and call them when a number is present and allowed.
 * Arguments come from plain extras when "tag" is set, otherwise from a ShopCard under
 * "findsuperior".
 */
public class ContactActivity extends ApiActivity implements
        View.OnClickListener {

    private EditText titleEdit, contentEdit;
    private TextView nameText;
    private ImageButton callButton;

    /**
     * tag names the screen that opened this one; readArguments turns null into "" so the later
     * equals calls are never made on null.
     */
    private String toName, phone, tag, toUid, title, content;
    /**
     * A value of 1 hides the number: the call button is hidden and the call is refused.
     */
    private int mobileHidden = 0;

    private TelephonyManager telephonyManager;
    private UserPrefs session;

    /**
     * Also fetches the telephony service and session, which initViews and onClick use.
     */
    private void readArguments(Bundle savedInstanceState) {
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        session = UserPrefs.getInstance(this);
        // An empty token opens login and finishes, but finish() does not return from this method,
        // so the arguments are still read and initViews still runs.
        if (session.getUserAccessToken().equals("")) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
        // A fresh start reads the intent; a recreated screen reads the keys that
        // onSaveInstanceState wrote.
        if (savedInstanceState == null) {
            tag = getIntent().getStringExtra("tag");
            if (tag != null) {
                toUid = getIntent().getStringExtra("uid");
                toName = getIntent().getStringExtra("name");
                phone = getIntent().getStringExtra("phone");
                mobileHidden = getIntent().getIntExtra("mobile_hidden", 0);
            } else {
                // Without a tag, the fields travel in ShopCard: code holds the user id, title
                // the name, website the phone and total the hide flag.
                ShopCard searchParams = (ShopCard) getIntent()
                        .getSerializableExtra("findsuperior");
                toUid = searchParams.getCode();
                toName = searchParams.getTitle();
                phone = searchParams.getWebsite();
                mobileHidden = searchParams.getTotal();
            }
        } else {
            toUid = savedInstanceState.getString("uid");
            toName = savedInstanceState.getString("name");
            phone = savedInstanceState.getString("phone");
            mobileHidden = savedInstanceState.getInt("mobile_hidden", 0);
            tag = savedInstanceState.getString("tag");
        }
        if (tag == null) {
            tag = "";
        }
    }

    /**
     * The server message is shown whatever the status; status 1 also closes the screen. Any
     * parsing failure shows the network error toast.
     */
    private void handleSendResponse(String decodedData) {
        try {
            JSONObject object = new JSONObject(decodedData);
            String msg = JsonWrapper.getMessage(object);
            int status = object.getInt("status");
            ToastUtil.show(this, msg);
            if (status == 1) {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(this, getString(R.string.net_ungelivable));
        }
    }

    private void initViews() {
        setNavTitle(getString(R.string.system_user_contact_people_value));
        titleEdit = (EditText) findViewById(R.id.contact_title);
        nameText = (TextView) findViewById(R.id.contact_name);
        contentEdit = (EditText) findViewById(R.id.contact_content);
        callButton = (ImageButton) findViewById(R.id.contact_call);
        callButton.setOnClickListener(this);
        findViewById(R.id.contact_send_btn).setOnClickListener(this);
        // INVISIBLE keeps the button's layout space. A number that is present and shown can still
        // be hidden for a non-VIP user coming from TaskDetailActivity.
        if (phone.equals("") || mobileHidden == 1) {
            callButton.setVisibility(View.INVISIBLE);
        } else {
            if (session.getIsVip() != 1 && tag.equals("TaskDetailActivity")) {
                callButton.setVisibility(View.INVISIBLE);
            }
        }
        nameText.setText(toName);
    }

    /**
     * Uses the title and content just trimmed in onClick, and takes the sender's id and account
     * from the session.
     */
    private void sendMessage() {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("view", "send");
        parameters.put("access_token", session.getUserAccessToken());
        parameters.put("to_username", toName);
        parameters.put("to_uid", toUid);
        parameters.put("msg_title", title);
        parameters.put("msg_content", content);
        parameters.put("uid", session.getUserId());
        parameters.put("username", session.getUserAccount());
        sendRequest("m.php?do=msg", parameters);
    }

    @Override
    public void onResponse(RequestTask result) {
        // The loader is hidden first; a transport status other than 1 gets the generic network
        // toast without parsing.
        hideLoading();
        if (result.getStatus() == 1) {
            handleSendResponse(result.getDecodedData());
        } else {
            ToastUtil.show(this, getString(R.string.net_ungelivable));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.contact_call:
                // Checks run in order: telephony service present, device id non-empty with the SIM
                // ready, number present and not hidden, then the VIP gate. For example, a non-VIP
                // user from TaskDetailActivity with a valid number gets the VIP toast.
                if (telephonyManager == null) {
                    ToastUtil.show(this, getString(R.string.phone_error_value));
                } else if (telephonyManager.getDeviceId() == null
                        || telephonyManager.getDeviceId().equals("")
                        || telephonyManager.getSimState() != TelephonyManager.SIM_STATE_READY) {
                    ToastUtil.show(this, getString(R.string.phone_error_value));
                } else if (phone.equals("") || mobileHidden == 1) {
                    ToastUtil.show(this,
                            getString(R.string.is_empty_phone_one_value));
                } else {
                    if (session.getIsVip() != 1 && tag.equals("TaskDetailActivity")) {
                        ToastUtil.show(this,
                                getString(R.string.is_vip_phone_value));
                    } else {
                        // ACTION_CALL dials at once rather than opening the dialer, which on
                        // Android needs the CALL_PHONE permission.
                        startActivity(new Intent(Intent.ACTION_CALL, Uri
                                .parse("tel:" + phone)));
                    }
                }
                break;
            case R.id.contact_send_btn:
                // Both values are trimmed, so a title of only spaces counts as empty and is
                // rejected.
                title = titleEdit.getText().toString().trim();
                content = contentEdit.getText().toString().trim();
                if (title.equals("")) {
                    ToastUtil
                            .show(this,
                                    getString(R.string.system_user_contact_people_title_error_value));
                } else if (content.equals("")) {
                    ToastUtil.show(this,
                            getString(R.string.system_user_message_error_value));
                } else {
                    showLoading();
                    sendMessage();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_contact);
        // Must run before initViews, which reads phone, mobileHidden and tag.
        readArguments(savedInstanceState);
        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The keys match those readArguments reads from savedInstanceState.
        super.onSaveInstanceState(outState);
        outState.putString("uid", toUid);
        outState.putString("name", toName);
        outState.putString("phone", phone);
        outState.putInt("mobile_hidden", mobileHidden);
        outState.putString("tag", tag);
    }
}
