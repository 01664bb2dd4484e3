/*
 * Shows one project's details, fetched as "enterprise_detail" for the intent's e_id: title, team
 * name with member count, date, intro and attachment images. The edit button becomes visible only
 * when the project's user id matches the signed-in user. It opens AddBusinessActivity with the
 * loaded Team, and any RESULT_OK return reloads the details. Tapping an image opens
 * PhotowallActivity at that position with every attachment name as its URL list.
 */
package com.norreza.kubeijie.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norreza.kubeijie.android.adapter.PicAdapter;
import com.norreza.kubeijie.android.model.Team;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.widget.KBListView;
import com.norreza.kubeijie.android.widget.RKLoadLayout;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProjectActivity extends ApiActivity implements
		AdapterView.OnItemClickListener {
	TextView titleView;
	TextView teamView;
	TextView dateView;
	TextView contentView;
	KBListView picList;
	RKLoadLayout loadLayout;
	private UserPrefs userStore;
	private PicAdapter picAdapter;
	private ScrollView scrollView;
	/**
	 * Null until the first successful load; the edit click passes it on as "busData".
	 */
	private Team detail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_project);
		initViews33();
		initTitleBar();
	}

	private void initTitleBar() {
		findViewById(R.id.btn_r2).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(ProjectActivity.this,
								AddBusinessActivity.class);
						intent.putExtra("from", 1);
						intent.putExtra("busData", detail);
						startActivityForResult(intent, 111);
					}
				});
		findViewById(R.id.back_btn)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
		findViewById(R.id.add_btn).setVisibility(View.GONE);
		((TextView) findViewById(R.id.nav_title)).setText("创业项目");
	}

	private void initViews33() {
		titleView = (TextView) findViewById(R.id.tv_title);
		teamView = (TextView) findViewById(R.id.tv_team);
		dateView = (TextView) findViewById(R.id.tv_date);
		contentView = (TextView) findViewById(R.id.tv_content);
		picList = (KBListView) findViewById(R.id.pic_list);
		loadLayout = (RKLoadLayout) findViewById(R.id.layout);
		scrollView = (ScrollView) findViewById(R.id.scroll);
		picAdapter = new PicAdapter(this);
		picList.setAdapter(picAdapter);
		// Runs before the click listener and loading state are set; the reply arrives
		// asynchronously in onResponse.
		loadDetail();
		picList.setOnItemClickListener(this);
		loadLayout.showLoading();
	}

	private void loadDetail() {
		String eId = getIntent().getStringExtra("e_id");
		// userStore is assigned here, so it is in place before onResponse compares user ids.
		userStore = UserPrefs.getInstance(this);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", userStore.getUserAccessToken());
		params.put("view", "enterprise_detail");
		params.put("e_id", eId);
		sendRequest("m.php?do=resume", params);
	}

	@Override
	public void onResponse(RequestTask task) {
		// Failure shows the error layout and the task's log text.
		if (task.getStatus() != 1) {
			loadLayout.showError(false);
			ToastUtil.show(this, task.getLog());
		} else {
			loadLayout.showSuccess(false);
			String data = task.getEncodedData();
			// The Team is parsed from the reply's data string.
			detail = new Team(data);
			if (detail.getUserId().equals(userStore.getUserId())){
				findViewById(R.id.btn_r2).setVisibility(View.VISIBLE);
			}
			titleView.setText(detail.getName());
			// For example, team "Alpha" with 5 members shows "Alpha  5人".
			teamView.setText(detail.getTeamName() + "  "
					+ detail.getTeamMember() + "人");
			dateView.setText(detail.getAddTime());
			contentView.setText(detail.getIntro());
			List<String> list = new ArrayList<String>();
			// The attachment save names feed both the image list and, on tap, the photo wall's URL
			// list.
			for (Team.Attachment attachment : detail.getFiles()) {
				list.add(attachment.getSaveName());
			}
			picAdapter.setItems(list);
			// Scrolls back to the top once the content is filled in.
			scrollView.smoothScrollTo(0, 0);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, PhotowallActivity.class);
		intent.putExtra("position", position);
		intent.putStringArrayListExtra("imgurls",
				(ArrayList<String>) picAdapter.getItems());
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int request, int result, Intent data) {
		// Any RESULT_OK reloads the details, whatever the request code.
		if (result == RESULT_OK) {
			loadLayout.showLoading();
			loadDetail();
		}
	}
}
