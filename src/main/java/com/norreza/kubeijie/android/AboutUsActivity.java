/*
 * Screen that shows the app name, the installed version and the last known update state, and
 * offers a version check, an about page, feedback, a support call and downloads of two companion
 * apps. Tapping the update row sends a check request whose reply comes back through onResponse. A
 * newer server version opens a confirm dialog that starts UpdateService. Each check result is
 * stored in UserPrefs, so refreshVersionInfo shows it the next time the screen is created.
 * forceUpdate, set from the last reply, is passed on by all three download dialogs.
 */
package com.norreza.kubeijie.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.norreza.kubeijie.android.app.WKApplication;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.service.UpdateService;
import com.norreza.kubeijie.android.util.AppUtils;
import com.norreza.kubeijie.android.util.LogUtils;
import com.norreza.kubeijie.android.widget.ConfirmDialog;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class AboutUsActivity extends ApiActivity implements View.OnClickListener {
	/**
	 * Assigned in refreshVersionInfo during onCreate; the reply handler and the download dialogs
	 * read it, so they rely on onCreate having run first.
	 */
	private UserPrefs appConfig;
	private TextView  updateText,versionText;
	/**
	 * Zero until a version check reply sets it; when above zero, cancelling the update dialog
	 * exits the app.
	 */
	private int forceUpdate=0;

	@Override
	public void onResponse(RequestTask result) {
		// Hides the loading indicator that checkVersion showed, whatever the outcome.
		hideLoading();
		int apiCode=result.getStatus();
		int requestCode = result.getRequestCode();//请求码
		// Status 1 means the request succeeded; any other status only shows a network error toast
		// and leaves the update state unchanged.
		switch (apiCode) {
		case 1:
			String json = result.getResponse();
			switch (requestCode) {
			// Code 0 is the one checkVersion sends; replies with other codes are ignored.
			case 0://检测更新
				handleVersionResponse(json);
				break;
			default:
				break;
			}
			break;
		default:
			ToastUtil.show(this, getString(R.string.net_ungelivable));
			break;
		}
	}

	private void handleVersionResponse(String json){
		try {
			JSONObject jsonObject = new JSONObject(json);
			int status = jsonObject.getInt("status");
			// Any other status in the body is ignored without a message, leaving the label and the
			// stored flag as they were.
			if (status == 1) {
				JSONObject data = jsonObject.getJSONObject("data");
				// Versions are compared part by part as numbers, so "1.10" counts as higher
				// than "1.9".
				String lastVer = data.getString("version");
				String url = data.getString("url");
				forceUpdate=data.getInt("force_update");
				String currentVer = AppUtils.getVersionName(this);
				// For example, server "2.0" against installed "2.0" compares as 0, so the else
				// branch shows the up-to-date text.
				if (AppUtils.compareVersion(lastVer, currentVer) > 0) {
					showUpdateDialog(url);
					// Only the stored flag changes here; the label is left as it is and
					// refreshVersionInfo shows the flag on the next creation.
					appConfig.setUpdate(true);
				} else {
					updateText.setText(
							getString(R.string.best));
					appConfig.setUpdate(false);
				}
			}
		} catch (Exception e) {
			LogUtils.logError(getClass().getName(), e.toString());
			e.printStackTrace();
		}
	}
	private void showUpdateDialog(final String url) {
		ConfirmDialog mDialog = new ConfirmDialog(this, getResources().getString(R.string.update_content_value),
				new ConfirmDialog.ConfirmListener() {

			@Override
			public void onOk() {
				Intent mIntent = new Intent(AboutUsActivity.this,
						UpdateService.class);
				mIntent.putExtra("appurl", url);
				mIntent.putExtra("appname", AppUtils.getAppName(AboutUsActivity.this));
				mIntent.putExtra("dirname", "wkApp");
				mIntent.putExtra("force_update",forceUpdate);
				startService(mIntent);
			}

			@Override
			public void onCancel() {
				// With a forced update, declining closes the whole application rather than just
				// the dialog.
				if(forceUpdate >0){
					WKApplication.getInstance().exitApp();
				}
			}
		});
		// The dialog is shown as an ordinary application window of this activity.
		mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
		mDialog.show();
	}
	private void initView() {
		setNavTitle(getString(R.string.about_epwk)+AppUtils.getAppName(this));
		updateText=(TextView) findViewById(R.id.update);
		versionText=(TextView)findViewById(R.id.version);

		findViewById(R.id.layout_update).setOnClickListener(this);
		findViewById(R.id.layout_about_us).setOnClickListener(this);
		findViewById(R.id.layout_fankui).setOnClickListener(this);
		findViewById(R.id.layout_phone).setOnClickListener(this);
		findViewById(R.id.layout_jiedan).setOnClickListener(this);
		findViewById(R.id.layout_zhongbao).setOnClickListener(this);
	}

	/**
	 * Shows the up-to-date or needs-update text from the stored flag, then the app name and
	 * version name joined by a space.
	 */
	private void refreshVersionInfo(){
		appConfig = UserPrefs.getInstance(this);
		boolean isUpdate = appConfig.getIsUpdate();
		if(!isUpdate){
			updateText.setText(
					getString(R.string.best));
		}else{
			updateText.setText(
					getString(R.string.need_update));
		}
		versionText.setText(AppUtils.getAppName(this)+" "+ AppUtils.getVersionName(this));
	}

	private void initData() {
	}
	private void checkVersion() {
		showLoading();
		HashMap<String, String> param = new HashMap<>();

		param.put("view", "android");
		// Request code 0 routes the reply to handleVersionResponse.
		sendRequestWithMode("m.php?do=check_version",
				param,
				0, null, null);
	}

	/**
	 * Confirming starts UpdateService with the URL stored in UserPrefs, the app's logo and name,
	 * and the "gzApp" directory; cancelling does nothing.
	 */
	private void showGuzhuDownloadDialog(){
		ConfirmDialog dialog = new ConfirmDialog(this, getString(R.string.wenxintishi),
				getString(R.string.download_guzhu_tishi),getString(R.string.btn_text_confirm),
				new ConfirmDialog.ConfirmListener() {
					@Override
					public void onOk() {
						Intent mIntent = new Intent(AboutUsActivity.this,
								UpdateService.class);
						mIntent.putExtra("appurl", appConfig.getIsLoagGuzhu());
						mIntent.putExtra("logo", R.drawable.gz_logo);
						mIntent.putExtra("appname", getString(R.string.guzhu_name));
						mIntent.putExtra("dirname", "gzApp");
						mIntent.putExtra("force_update", forceUpdate);
						startService(mIntent);
					}

					@Override
					public void onCancel() {
					}
				});
		dialog.show();
	}
	/**
	 * Same flow as showGuzhuDownloadDialog, but it saves into "wkApp", the directory the
	 * self-update also uses.
	 */
	private void showWeikeDownloadDialog(){
		ConfirmDialog dialog = new ConfirmDialog(this, getString(R.string.wenxintishi),
				getString(R.string.download_weike_tishi),getString(R.string.btn_text_confirm),
				new ConfirmDialog.ConfirmListener() {
					@Override
					public void onOk() {
						Intent mIntent = new Intent(AboutUsActivity.this,
								UpdateService.class);
						mIntent.putExtra("appurl", appConfig.getIsLoagWeike());
						mIntent.putExtra("logo", R.drawable.wk_logo);
						mIntent.putExtra("appname", getString(R.string.weike_name));
						mIntent.putExtra("dirname", "wkApp");
						mIntent.putExtra("force_update", forceUpdate);
						startService(mIntent);
					}

					@Override
					public void onCancel() {
					}
				});
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		// Each row registered in initView maps to one action; any other id does nothing.
		switch (v.getId()) {
			case R.id.layout_update:
				checkVersion();
				break;
			case R.id.layout_about_us:
				startActivity(new Intent(this, AboutActivity.class));
				break;
			case R.id.layout_fankui:
				startActivity(new Intent(this, FeedbackActivity.class));
				break;
			case R.id.layout_phone:
				AppUtils.callPhone(this,null,getString(R.string.service_phone_num));
				break;
			case R.id.layout_jiedan:
				showWeikeDownloadDialog();
				break;
			case R.id.layout_zhongbao:
				showGuzhuDownloadDialog();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutus);
		// initView must run before refreshVersionInfo, which writes into the text views that
		// initView looks up.
		initView();
		refreshVersionInfo();
		initData();
	}
}
