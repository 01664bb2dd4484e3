/*
 * Shows three push-notification toggles (a master switch plus personal and system ones) and keeps
 * their combined state as one integer filter: 0 both on, 1 personal only, 2 system only, 3 all
 * off. On creation it applies the filter cached in UserPrefs, or fetches it from the server with
 * request code 1 when the cached value is negative. Each user change computes a new filter and
 * sends it with request code 2 while the check listeners are detached. onResponse routes by
 * request code, and a failed save reverts the changed toggle before the listeners are reattached.
 */
package com.norreza.kubeijie.android;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.util.JsonWrapper;
import com.norreza.kubeijie.android.widget.RKLoadLayout;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class PushSettingActivity extends ApiActivity implements CompoundButton.OnCheckedChangeListener,RKLoadLayout.OnRetryListener{
	
	private RKLoadLayout loadLayout;
	
	private ToggleButton pushToggle,personalToggle,systemToggle;
	
	/**
	 * filterValue is the value being sent, toggleGroup records which toggle the user changed (0
	 * master, 1 personal, 2 system) so revertToggles knows what to undo, and lastValue is the last
	 * filter applied or saved.
	 */
	private int filterValue = 0, toggleGroup = 0, lastValue = 0;
	
	private View contentView;
	private LayoutInflater inflater;
	private UserPrefs settingCache;
	private String accessToken;
	
	private void setCheckListener(CompoundButton.OnCheckedChangeListener l){
		pushToggle.setOnCheckedChangeListener(l);
		personalToggle.setOnCheckedChangeListener(l);
		systemToggle.setOnCheckedChangeListener(l);
	}
	/**
	 * Listeners are removed first so these programmatic setChecked calls do not reach
	 * onCheckedChanged and start a save. For example, value 1 leaves master on, personal on and
	 * system off. A value outside 0–3 turns master on and leaves the other two unchanged.
	 */
	private void setToggleState(int value){
		setCheckListener(null);
		lastValue = value;
		pushToggle.setChecked(true);
		switch (value) {
		case 0:
			systemToggle.setChecked(true);
			personalToggle.setChecked(true);
			break;
		case 1:
			personalToggle.setChecked(true);
			systemToggle.setChecked(false);
			break;
		case 2:
			systemToggle.setChecked(true);
			personalToggle.setChecked(false);
			break;
		case 3:
			pushToggle.setChecked(false);
			systemToggle.setChecked(false);
			personalToggle.setChecked(false);
			break;
		}
		if(pushToggle.isChecked()){
			onPushStateChanged(true);
		}else{
			onPushStateChanged(false);
		}
		setCheckListener(this);
	}
	
	private void onPushStateChanged(boolean open){

	}
	
	//get_push_filter
	private void loadSettings(String jsonstr){
		// The "data" field is read first as an object holding "scalar", and if that throws, as a
		// bare integer. If neither works, or status is not 1, the empty view is shown.
		try {
			JSONObject json = new JSONObject(jsonstr);
			if(json.getInt("status") == 1){
				loadLayout.showSuccess(false);
				try{
					JSONObject data = json.getJSONObject("data");
					setToggleState(data.getInt("scalar"));
				}catch (Exception e) {
					e.printStackTrace();
					try {
						int data = json.getInt("data");
						setToggleState(data);
					} catch (Exception e2) {
						e2.printStackTrace();
						loadLayout.showEmptyDefault(false);
					}
				}
			}else{
				loadLayout.showEmptyDefault(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
			loadLayout.showEmptyDefault(false);
		}
	}
	private void onSaveResponse(String jsonData){
		// On success the new filter becomes both the cached and the last value; otherwise the
		// user's change is undone and the server's message is shown. Listeners are reattached on
		// every path here, including a parse failure.
		try {
			JSONObject json = new JSONObject(jsonData);
			if(json.getInt("status") == 1){
				settingCache.setPushSet(filterValue);
				lastValue = filterValue;
			}else{
				revertToggles();
				ToastUtil.show(this, JsonWrapper.getMessage(json));
			}
			if(pushToggle.isChecked()){
				onPushStateChanged(true);
			}else{
				onPushStateChanged(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.show(this, getString(R.string.net_ungelivable));
		}
		setCheckListener(this);
	}	
	private void initData(){
		settingCache = UserPrefs.getInstance(this);
		accessToken = settingCache.getUserAccessToken();
	}
	
	private void initViews34(){
		this.setNavTitle(getString(R.string.push_setting));
		loadLayout = (RKLoadLayout) findViewById(R.id.rkLoadLayout);
		pushToggle = (ToggleButton)findViewById(R.id.push_message_btn);
		personalToggle = (ToggleButton)findViewById(R.id.pesonal_info_btn);
		systemToggle = (ToggleButton)findViewById(R.id.system_info_btn);
		
		// This local shadows the field, so the field filterValue stays at its previous value; a
		// negative cached value leads to a server fetch instead.
		int filterValue = settingCache.getPushSet();
		if(filterValue > -1){
			loadLayout.showSuccess(false);
			setToggleState(filterValue);
		}else{
			requestFilter();
		}
	}
	
	private void requestFilter(){
		loadLayout.showLoading();
		HashMap<String, String> params = new HashMap<String, String>();		
		params.put("view", "get_push_filter");
		params.put("device_type", "other");
		params.put("access_token", this.accessToken);
		// Request code 1 sends the reply to loadSettings in onResponse; saveFilter uses 2 to reach
		// onSaveResponse.
		this.sendRequestWithMode("m.php?do=user", params, 1, null, "");
	}
	
	private void saveFilter(){
		this.showLoading();
		HashMap<String, String> params = new HashMap<String, String>();		
		params.put("view", "push_filter");
		params.put("device_type", "other");
		params.put("access_token", this.accessToken);
		params.put("filter", filterValue+"");
		this.sendRequestWithMode("m.php?do=user", params, 2, null, "");
	}
	
	// Undoes the toggle change made by the user when saving fails
	private void revertToggles(){
		// Listeners are still detached here, so these changes do not trigger another save. For
		// group 0, a now-checked master means the user had turned push on, so everything goes off;
		// otherwise lastValue is restored. For groups 1 and 2 the single toggle is flipped back
		// and master follows whether either sub-toggle is on.
		switch(toggleGroup){
		case 0:
			if(pushToggle.isChecked()){
				pushToggle.setChecked(false);
				personalToggle.setChecked(false);
				systemToggle.setChecked(false);
				onPushStateChanged(false);
			}else {
				setToggleState(lastValue);
			}
			break;
		case 1:
			if(personalToggle.isChecked()){
				personalToggle.setChecked(false);
			}else{
				personalToggle.setChecked(true);
			}
			pushToggle.setChecked(personalToggle.isChecked() || systemToggle.isChecked());
			break;
		case 2:
			if(systemToggle.isChecked()){
				systemToggle.setChecked(false);;
			}else{
				systemToggle.setChecked(true);
			}
			pushToggle.setChecked(personalToggle.isChecked() || systemToggle.isChecked());
			break;
		}
	}
	
	@Override
	public void onResponse(RequestTask task) {
		try{
			this.hideLoading();
			int stateCode = task.getStatus();
			int requestCode = task.getRequestCode();
			String data = task.getDecodedData();
			if(stateCode == 1){
				switch(requestCode){
				case 1:
					this.loadSettings(data);
					break;
				case 2:
					this.onSaveResponse(data);
					break;
				}
			}else{
				// A failed load shows the error layout, whose retry calls onRetry and reloads; a
				// failed save reverts the toggles and then reattaches the listeners.
				if(requestCode == 1){
					loadLayout.showError(false);
				}else{
					if(requestCode==2){
						revertToggles();
						setCheckListener(this);
					}
					ToastUtil.show(this, getString(R.string.net_ungelivable));
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			ToastUtil.show(this, this.getString(R.string.net_ungelivable));
		}
		
	}
	@Override
	public void onRetry() {
		requestFilter();
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Without detaching, the setChecked calls below would re-enter this method and send extra
		// saves. The listeners come back only after the save response is handled.
		this.setCheckListener(null);
		switch(buttonView.getId()){
		case R.id.push_message_btn:
			toggleGroup = 0;
			onPushStateChanged(isChecked);
			if(isChecked){
				filterValue = 0;
			}else{
				filterValue = 3;
			}
			personalToggle.setChecked(isChecked);
			systemToggle.setChecked(isChecked);
			break;
		case R.id.pesonal_info_btn:
			toggleGroup = 1;
			// Example: personal turned off while system is already off gives filter 3 and switches
			// master off; turned off while system is on gives 2.
			pushToggle.setChecked(true);
			if(isChecked){
				pushToggle.setChecked(true);
				if(systemToggle.isChecked()){
					filterValue = 0;
				}else{
					filterValue = 1;
				}
			}else{
				if(systemToggle.isChecked()){
					filterValue = 2;
				}else{
					filterValue = 3;
					pushToggle.setChecked(false);
				}
			}
			break;
		case R.id.system_info_btn:
			toggleGroup = 2;
			pushToggle.setChecked(true);
			if(isChecked){
				if(personalToggle.isChecked()){
					filterValue = 0;
				}else{
					filterValue = 2;
				}
			}else{
				if(personalToggle.isChecked()){
					filterValue = 1;
				}else{
					filterValue = 3;
					pushToggle.setChecked(false);
				}
			}
			break;
		}
		this.saveFilter();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = LayoutInflater.from(this);
		contentView = inflater.inflate(R.layout.layout_pushsetting, null);
		setContentView(contentView);
		// initData must run first because initViews34 reads settingCache, and requestFilter reads
		// accessToken.
		initData();
		initViews34();
	}
}
