/*
 * Screen listing the day's recommended jobs. On creation it sets up a load layout and a
 * pull-to-refresh list with load-more turned off, shows the loading state and requests the
 * daily_list view with the user's access token; pull-to-refresh repeats the same request.
 * onResponse fills the adapter or shows an empty or error state, and tapping a row opens the job's
 * detail screen.
 */
package com.norreza.kubeijie.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.norreza.kubeijie.android.adapter.RecommendAdapter;
import com.norreza.kubeijie.android.json.JobListing;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.widget.RKLoadLayout;
import com.norreza.kubeijie.android.widget.RKXListView;

import java.util.HashMap;

public class RecomDailyJobActivity extends ApiActivity implements
		AdapterView.OnItemClickListener, RKLoadLayout.OnRetryListener, RKXListView.OnRefreshListener {
	RKLoadLayout loadLayout;
	RKXListView listView;
	private RecommendAdapter jobAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recom_daily);
		initViews();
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

	private void initViews() {
		setNavTitle("每日推荐");
		loadLayout = (RKLoadLayout)findViewById(R.id.wkloadlayout);
		loadLayout.setRKRetryListener(this);
		loadLayout.setSmallBackground(this);
		
		listView = (RKXListView)findViewById(R.id.work_listV);
		listView.setRKXListViewListener(this);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		
		jobAdapter = new RecommendAdapter(this);
		listView.setAdapter(jobAdapter);
		
		
		loadLayout.showLoading();
		listView.setOnItemClickListener(this);
		loadJobs();
	}

	private void loadJobs() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("view", "daily_list");
		params.put("access_token", UserPrefs.getInstance(this)
				.getUserAccessToken());
		// onResponse does not check this request code; every reply is handled the same way.
		sendRequestWithMode("m.php?do=resume", params, 10086, null,"");
	}

	@Override
	public void onResponse(RequestTask response) {
		// Refreshing stops first, so the pull indicator clears on success, empty and error alike.
		listView.stopRefreshing();
		int status = response.getStatus();
		if (status == 1) {
			JobListing jobListing = JobListing.parseJobList(response
					.getDecodedData());
			// A null result, a null list and an empty list all lead to the empty state.
			if (jobListing != null
					&& jobListing.getItems() != null 
					&& jobListing.getItems().size() > 0) {
				loadLayout.showSuccess(false);
				jobAdapter.setResumes(jobListing.getItems());
			} else {
				loadLayout.showEmpty("没有数据哦", false);
			}
		} else {
			loadLayout.showError(false);
			showToast(response.getLog());
		}
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// List positions include the header views, so the header count is subtracted before the
		// adapter lookup; a null result opens nothing.
		JobListing jobListing = jobAdapter.getResume
				(position - listView.getHeaderViewsCount());
		if (jobListing != null) {
			Intent jobDetailIntent = new Intent(this, JobDetailActivity.class);
			jobDetailIntent.putExtra("pos_id", jobListing.getPositionId());
			startActivity(jobDetailIntent);
		
		}
	}
}
