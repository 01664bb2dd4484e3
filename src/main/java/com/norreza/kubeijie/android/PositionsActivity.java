/*
 * Lists the current user's posted jobs with pull-to-refresh. A tap opens the job's details, a
 * confirmed long press deletes it, and the add button opens ReleseJobActivity. Request code 1
 * loads the list and 2 deletes a job, and returning from either launched screen (11 or 22) reloads
 * the list. List positions are shifted by two header rows, so every lookup into jobs subtracts 2.
 */
package com.norreza.kubeijie.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.norreza.kubeijie.android.adapter.PositionAdapter;
import com.norreza.kubeijie.android.model.JobInfo;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.widget.ConfirmDialog;
import com.norreza.kubeijie.android.widget.RKLoadLayout;
import com.norreza.kubeijie.android.widget.RKXListView;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PositionsActivity extends ApiActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		SwipeMenuListView.OnMenuItemClickListener, RKLoadLayout.OnRetryListener,
		RKXListView.OnRefreshListener {

	private RKXListView listView;

	private PositionAdapter adapter;

	private Context context;

	private ImageButton addButton;

	private UserPrefs userStore;

	private RKLoadLayout loadLayout;

	/**
	 * Null until the first successful load, then replaced wholesale on each load.
	 */
	private List<JobInfo> jobs;

	/**
	 * Index into jobs of the pending delete, read when the delete reply arrives so the row can be
	 * removed locally without reloading.
	 */
	private int selectedPos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_positions);
		context = this;
		initViews32();
		initAdapter();
	}

	private void deleteJob(int pos) {
		// list positions are offset by the list's header views
		selectedPos = pos - 2;
		showLoading();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", userStore.getUserAccessToken());
		params.put("view", "del_job");
		params.put("id", jobs.get(selectedPos).getPositionId());
		sendRequestWithMode("m.php?do=enterprise", params, 2, null, "");
	}

	private void initAdapter() {
		// userStore is assigned before loadJobs, which reads its access token.
		adapter = new PositionAdapter(this);
		listView.setAdapter(adapter);
		userStore = UserPrefs.getInstance(this);
		loadLayout.showLoading();
		loadJobs();
	}

	private void initViews32() {
		setNavTitle(getString(R.string.position_data));
		loadLayout = (RKLoadLayout) findViewById(R.id.rkLoadLayout_position);
		loadLayout.setRKRetryListener(this);
		listView = (RKXListView) findViewById(R.id.position_list);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		listView.setRKXListViewListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		addButton = (ImageButton) findViewById(R.id.add_btn);
		addButton.setBackgroundResource(R.drawable.title_require_btn_bg);
		addButton.setOnClickListener(this);
	}

	/**
	 * The same request serves the first load, pull-to-refresh and the return from add or detail
	 * screens.
	 */
	private void loadJobs() {
		HashMap< String, String> params = new HashMap<String, String>();
		params.put("access_token", userStore.getUserAccessToken());
		params.put("view", "job");
		params.put("type", "personal");
		sendRequestWithMode("m.php?do=enterprise", params, 1, null, "");
	}

	@Override
	public void onResponse(RequestTask task) {
		if (task.getStatus() == 1) {
			// Any successful reply, load or delete, dismisses the load layout and stops the
			// refresh indicator.
			loadLayout.showSuccess(false);
			listView.stopRefreshing();
			switch (task.getRequestCode()) {
			case 1:
				try {
					JSONObject responseObject = new JSONObject(
							task.getDecodedData());
					// Builds a fresh list each time. An empty result shows the empty layout, and
					// the adapter receives the list either way.
					jobs = new ArrayList<JobInfo>();
					JSONArray jobList = responseObject.getJSONArray("data");
					int count = jobList.length();
					for (int i = 0; i < count; i++) {
						JobInfo info = new JobInfo(jobList.getJSONObject(i));
						jobs.add(info);
					}
					if (count == 0) {
						loadLayout.showEmptyLayout(false);
					}
					adapter.setItems(jobs);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				try {
					hideLoading();
					JSONObject responseObject = new JSONObject(
							task.getDecodedData());
					String msg = responseObject.getString("msg");
					ToastUtil.show(this, msg);
					// The row is removed whenever the transport status is 1; the body's message is
					// only shown. The bounds check keeps a stale index from throwing.
					if (selectedPos < jobs.size()) {
						jobs.remove(selectedPos);
						adapter.setItems(jobs);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		} else {
			// On failure the refresh and loading views are cleared so the list does not stay
			// stuck.
			hideLoading();
			listView.stopRefreshing();
			loadLayout.showSuccess(false);
		}
	}

	@Override
	public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {

		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.add_btn:

			// An enterprise id of "0" blocks adding and shows an error toast.
			if (userStore.getEnterpriseId().equals("0")) {
				ToastUtil.show(context, getString(R.string.wanshancompany_err));
			} else {
				Intent intent = new Intent(context, ReleseJobActivity.class);
				startActivityForResult(intent, 11);
			}

			break;
		default:
			break;
		}
	}

	@Override
	public void onRetry() {

	}

	@Override
	public void onRefresh() {
		loadJobs();
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both launch codes reload the list whatever the result code.
		switch (requestCode) {
		case 11:
			loadJobs();
			break;
		case 22:
			loadJobs();
			break;
		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, JobDetailActivity.class);
		// Uses the same two-row header offset as deleteJob.
		intent.putExtra("pos_id", jobs.get(position - 2).getPositionId());
		intent.putExtra("from", 1);
		startActivityForResult(intent, 22);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		ConfirmDialog dialog = new ConfirmDialog(this, getResources()
				.getString(R.string.delete_msg_value), new ConfirmDialog.ConfirmListener() {

			@Override
			public void onOk() {
				deleteJob(position);
			}

			@Override
			public void onCancel() {

			}
		});
		dialog.show();
		// Returning true consumes the long press, so no item click follows it.
		return true;
	}

}
