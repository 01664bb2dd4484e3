/*
 * Lists candidates returned by the enterprise apply_talent request and opens a talent's details on
 * tap. initView sets up the pull-to-refresh list and the load layout. initData then attaches the
 * adapter with an empty list and sends the first request, and pull-to-refresh and retry send the
 * same request again. Each successful reply rebuilds the whole list from the data array. Tapping a
 * row opens TalentdetailActivity with that candidate's uid.
 */
package com.norreza.kubeijie.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.norreza.kubeijie.android.adapter.CandidateAdapter;
import com.norreza.kubeijie.android.model.WorkExperience;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.widget.RKLoadLayout;
import com.norreza.kubeijie.android.widget.RKXListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 候选人
public class CandidateActivity extends ApiActivity implements View.OnClickListener, 
				AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
				RKLoadLayout.OnRetryListener, RKXListView.OnRefreshListener{

	private Context context;
	private UserPrefs userInfo;
	
	private RKXListView listView;
	/**
	 * Starts as an empty list in initData, so onResponse can call isEmpty on failure. Each reply
	 * replaces it with a new list rather than appending.
	 */
	private List<WorkExperience> candidates;
	private CandidateAdapter adapter;
	
	private RKLoadLayout loadLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_recruitment);
		context = this;
		initView();
		initData();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			default:
				break;
		}
	}

	private void initView() {
		String loading = this.getResources().getString(R.string.loading_value);
		this.setNavTitle(this.getString(R.string.candidate_data));
		
		listView = (RKXListView) findViewById(R.id.zp_listview);
		loadLayout = (RKLoadLayout) findViewById(R.id.rkLoadLayout_position);
		loadLayout.setRKRetryListener(this);
        loadLayout.showLoadingMessage(loading);
        
		listView.setPullRefreshEnable(true);
		// Loading more is disabled, and onLoadMore is empty; every request uses the same fixed
		// parameters.
		listView.setPullLoadEnable(false);
		listView.setRKXListViewListener(this);
		
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
	}
	
	private void initData() {
		userInfo = UserPrefs.getInstance(this);
		adapter = new CandidateAdapter(context);
		listView.setAdapter(adapter);
		candidates = new ArrayList<WorkExperience>();
		adapter.setCandidates(candidates);
		requestCandidates();
	}

	private void requestCandidates() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", userInfo.getUserAccessToken());
		params.put("view", "apply_talent");
		// ls and le are fixed at 0 and 1000 on every call, so there is no paging state.
		params.put("ls", "0");
		params.put("le", "1000");
		// Request code 1 matches the only case handled in onResponse.
		sendRequestWithMode("m.php?do=enterprise", params, 1, null, "");
	}
	
	@Override
	public void onResponse(RequestTask task) {
		hideLoading();
		// The refresh indicator is stopped for every reply, whether it succeeded or not.
		listView.stopRefreshing();
		if (task.getStatus() == 1) {
			loadLayout.showSuccess(false);
			switch (task.getRequestCode()) {
				case 1:// 简历列表
					try {
						JSONObject json = new JSONObject(task.getDecodedData());
						candidates = new ArrayList<WorkExperience>();
						JSONArray data = json.getJSONArray("data");
						int length = data.length();
						for (int i = 0; i < length; i++) {
							JSONObject jsonObject = data.getJSONObject(i);
							WorkExperience wk = new WorkExperience(jsonObject);
							candidates.add(wk);
						}
						// An empty data array shows the empty layout but still passes the empty
						// list to the adapter.
						if (length == 0) {
							loadLayout.showEmptyLayout(false);
						}
						adapter.setCandidates(candidates);
					} catch (JSONException e) {
						e.printStackTrace();
						candidates = new ArrayList<WorkExperience>();
						adapter.setCandidates(candidates);
						loadLayout.showEmptyLayout(false);
					}
					break;
				default:
					break;
			}
		} else if (candidates.isEmpty()) {
			loadLayout.showError(false);
		}
	}


	@Override
	public void onRetry() {
		// Shows the loading message before resending, so the error layout is replaced while the
		// request runs.
		loadLayout.showLoadingMessage(getString(R.string.loading_value));
		requestCandidates();
		
	}
	
	@Override
	public void onRefresh() {
		requestCandidates();
	}
	
	@Override
	public void onLoadMore() {
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent= new Intent(this, TalentdetailActivity.class);
		// Positions are offset by 2 to index candidates, so list position 2 is candidates[0].
		intent.putExtra("uid", candidates.get(position - 2).getUid());
		startActivity(intent);
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View view, int position, long id) {
		// Returning false leaves long presses unconsumed, so the list's normal long-click handling
		// carries on.
		return false;
	}

}
