/*
 * Shows one message passed in as a UserInfo, lets the user delete it or reply to it, and follows
 * links in its HTML text to other screens. loadState restores the message from the intent or the
 * saved bundle and, when the viewer is not the sender, marks it read on the server. initViews21
 * then fills the views from the message, so the message must already be set. Both server calls go
 * through sendRequestWithMode and come back in onResponse, where request code 0 is the read mark
 * and 1 the deletion. Result codes 101 and 100 tell the caller which of these succeeded.
 */
package com.norreza.kubeijie.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.norreza.kubeijie.android.model.UserInfo;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.util.JsonWrapper;
import com.norreza.kubeijie.android.util.LogUtils;
import com.norreza.kubeijie.android.util.StringUtils;
import com.norreza.kubeijie.android.util.TextLinkHandler;
import com.norreza.kubeijie.android.util.TextLinkHandler.OnLinkActionListener;
import com.norreza.kubeijie.android.widget.ConfirmDialog;
import com.norreza.kubeijie.android.widget.ConfirmDialog.ConfirmListener;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class MailboxDetailActivity extends ApiActivity implements OnClickListener, OnLinkActionListener{
	private UserPrefs userPrefs;
	private TextView titleView, descView, contentView, timeView;
	private Button deleteButton, sendBackButton;
	private UserInfo message;
	/**
	 * Name and id used by the reply button; both stay empty unless initViews21 sets them from the
	 * message type.
	 */
	private String replyName = "", replyUid = "";
	/**
	 * Passed to TextLinkHandler; cleared when the content contains "talent", "job" or "user"
	 * anywhere.
	 */
	private boolean showDetails = true;

	private void loadState(Bundle savedInstanceState) {
		userPrefs = UserPrefs.getInstance(this);
		if (savedInstanceState == null) {
			Intent intent = getIntent();
			message = (UserInfo) intent.getSerializableExtra("data");
		} else {
			message = (UserInfo) savedInstanceState.getSerializable("data");
		}
		// Opening a message the user sent themselves sends no read mark.
		if(!userPrefs.getUserId().equals(message.getFromUid())) {
			markRead();
		}
		
		String type = message.getContent();
		if(type.contains("talent") || type.contains("job") || type.contains("user")) {
			showDetails = false;
		}
	}
	
	
	/**
	 * On status 1 the screen returns result 100 and finishes. The server's message is toasted
	 * either way, including on failure.
	 */
	private void onDeleteResult(String result) {
		try {
			JSONObject jo = new JSONObject(result);
			int status = jo.getInt("status");
			String msg = JsonWrapper.getMessage(jo);
			if(status == 1) {
				this.setResult(100);
				this.finish();
			}
			ToastUtil.show(this, msg);
		}catch(Exception e) {
			LogUtils.logError(getClass().getName(), e.toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * Updates the local copy, so the saved state and result 101 show the message as read. Failures
	 * are only printed, since the read mark runs without a loading indicator.
	 */
	private void onReadResult(String result) {
		try {
			JSONObject jo = new JSONObject(result);
			int status = jo.getInt("status");
			if(status == 1) {
				this.message.setViewStatus(1);
				this.setResult(101);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initViews21() {
		setNavTitle(getString(R.string.my_msm_messagecontent));
		titleView = (TextView) findViewById(R.id.mailboxdetail_title);
		descView = (TextView) findViewById(R.id.mailboxdetail_desc);
		contentView = (TextView) findViewById(R.id.mailboxdetail_content);
		timeView = (TextView) findViewById(R.id.mailboxdetail_time);
		deleteButton = (Button) findViewById(R.id.delete_btn);
		sendBackButton = (Button) findViewById(R.id.sendback_btn);
		deleteButton.setOnClickListener(this);
		sendBackButton.setOnClickListener(this);
		titleView.setText(message.getTitle());
		// Only "accept" messages can be answered, and the reply goes to the sender. Other messages
		// that are neither "system" nor "top" show the recipient's name instead, and "top"
		// messages cannot be deleted.
		if(message.getType().equals("accept")) {
			sendBackButton.setVisibility(View.VISIBLE);
			replyName = message.getFromUsername();
			replyUid = message.getFromUid();
		} else {
			sendBackButton.setVisibility(View.GONE);
			if(!message.getType().equals("system") && !message.getType().equals("top")) {				
				replyName = message.getToUsername();
			}
		}
		if(message.getType().equals("top")) {
			deleteButton.setVisibility(View.GONE);
		}
		contentView.setText(replyName);
		TextLinkHandler.getInstance().setHtmlText(this, message.getContent(), descView);
		TextLinkHandler.getInstance().setListener(this, showDetails);
		// The send time is treated as seconds, so three zeros are appended to get milliseconds:
		// "1400000000" becomes 1400000000000.
		timeView.setText(StringUtils.formatDateTime(Long.valueOf(message.getSendTime() + "000")));
	}
	
	private void markRead() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("view", "read");
		map.put("access_token", userPrefs.getUserAccessToken());
		map.put("msg_id", message.getMsgId());
		// Request code 0 with no loading indicator shown; the reply goes to onReadResult.
		sendRequestWithMode("m.php?do=msg", map, 0, null, "0");
	}
	
	private void deleteMessage() {
		showLoading();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("view", "del");
		map.put("access_token", userPrefs.getUserAccessToken());
		map.put("msg_id", message.getMsgId());
		// Request code 1; the loading indicator shown here is hidden in onResponse.
		sendRequestWithMode("m.php?do=msg", map, 1, null, "1");
	}
	
	@Override
	public void onResponse(RequestTask task) {
		hideLoading();
		int status = task.getStatus();
		int request_code = task.getRequestCode();
		String result = task.getDecodedData();
		if(status == 1) {
			switch (request_code) {
			case 0: {
				onReadResult(result);
			} break;
			
			case 1: {
				onDeleteResult(result);
			} break;
			
			default:
				break;
			}
		}else{
			// Only a failed deletion is reported to the user; a failed read mark is ignored.
			if(request_code == 1) {
				ToastUtil.show(this, getString(R.string.net_ungelivable));
			}
		}
	}

	@Override
	public void onLinkClick(String url) {
		Intent intent = new Intent();
		if(url.contains("talent")) {
			intent.setClass(this, TalentdetailActivity.class);
			String uid = url.substring(url.lastIndexOf("=") + 1, url.length());
			intent.putExtra("uid", uid);
			startActivity(intent);
		}else if(url.contains("job")) {
			intent.setClass(this, JobDetailActivity.class);
			int word_first = url.lastIndexOf("=");
			String workId = url.substring(word_first + 1, url.length());
			intent.putExtra("pos_id", workId);
			startActivity(intent);
		}else if(url.contains("user")) {
			intent.setClass(this, CandidateActivity.class);
			startActivity(intent);
		}else{
			showLoading();
		}
	}

	@Override
	public void onRequestDone() {
		hideLoading();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.delete_btn: {
			// Deletion happens only after the user confirms; cancelling does nothing.
			new ConfirmDialog(this, getResources().getString(R.string.delete_msg_value), new ConfirmListener() {

				@Override
				public void onCancel() {
					
				}

				@Override
				public void onOk() {
					deleteMessage();
				}
				
			}).show();
		} break;
		
		case R.id.sendback_btn: {
			Intent intent = new Intent(this, WriteMailActivity.class);
			intent.putExtra("title", message.getTitle());
			// replyName and replyUid are set only for "accept" messages, the only type whose reply
			// button is visible.
			intent.putExtra("toUser", replyName);
			intent.putExtra("to_uid", replyUid);
			startActivity(intent);
		} break;
		
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_mailboxdetail);
		this.loadState(savedInstanceState);
		this.initViews21();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the message, with any viewStatus set by onReadResult, for loadState to restore on
		// recreation.
		outState.putSerializable("data", message);
	}
	
	
	
	
}
