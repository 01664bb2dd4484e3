/*
 * Shows a paged list of applicants with pull-to-refresh, load-more, a filter and a post-job
 * button. onCreateView builds the views and list, then sends the first request; onResponse either
 * starts a new resumeList or appends to it and hands it to the adapter. Paging is one pageIndex
 * counter, and filters sit in filterMap under currentType, which nothing in this class reassigns.
 */
package com.norreza.kubeijie.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.norreza.kubeijie.android.LoginActivity;
import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.ReleseJobActivity;
import com.norreza.kubeijie.android.TalentdetailActivity;
import com.norreza.kubeijie.android.adapter.ResumeAdapter;
import com.norreza.kubeijie.android.model.Applicant;
import com.norreza.kubeijie.android.model.DataBundle;
import com.norreza.kubeijie.android.model.ResumeFilter;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.net.RequestTask.LoadMode;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.widget.RKLoadLayout;
import com.norreza.kubeijie.android.widget.RKXListView;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindResumeFragment extends BaseRequestFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener,RKLoadLayout.OnRetryListener,RKXListView.OnRefreshListener {
	private RKXListView listView;
	private RKLoadLayout loadLayout;
	private ResumeAdapter adapter;
	private String currentType = "0";
	private ImageView postImage;
	/**
	 * Reset to 0 by refresh and first-load replies.
	 */
	private int pageIndex=0;
	/**
	 * Replaced by a new list on refresh and first-load replies and appended to on load-more; the
	 * whole list is then given to the adapter.
	 */
	private List<Applicant> resumeList;
	private View rootView;
	private UserPrefs userManager;
	private HashMap<String, ResumeFilter> filterMap;
	/**
	 * Sent as k only when non-empty; nothing in this class sets it.
	 */
	private String keyword = "";

	public static FindResumeFragment newInstance() {
		return new FindResumeFragment();
	}

	/**
	 * Must run before initData, which hands the list to the adapter created here.
	 */
	private void initView() {
		String loadingText = c().getString(R.string.loading_value);
		adapter = new ResumeAdapter(b());
		loadLayout = (RKLoadLayout) rootView.findViewById(R.id.rkLoadLayout);
		loadLayout.setRKRetryListener(this);
		loadLayout.showLoadingMessage(loadingText);
		
		listView = (RKXListView) rootView.findViewById(R.id.require_listV);
		listView.setRKXListViewListener(this);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setAdapter(adapter);
		postImage = (ImageView) rootView.findViewById(R.id.post_iv);
		postImage.setOnClickListener(this);
	}

	private void initData() {
		userManager = UserPrefs.getInstance(b());
		resumeList = new ArrayList<Applicant>();
		filterMap = new HashMap<String, ResumeFilter>();
		adapter.setItems(resumeList);
		
		loadResumes(currentType,pageIndex, LoadMode.FISTLOAD);

	}

	/**
	 * 请求数据列表
	 */
	private void loadResumes(String type,int cur_page, LoadMode mode) {
		// ls is cur_page * 10 and le is fixed at 10, so page 3 sends ls=30, le=10. The filter and
		// the request tag come from currentType, and each non-null filter field adds one
		// parameter.
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("access_token", userManager.getAccessToken());
		paramsMap.put("view", "list");
		paramsMap.put("ls", String.valueOf(cur_page*10));
		paramsMap.put("le", String.valueOf(10));
		if (filterMap.get(currentType) != null) {
			if (filterMap.get(currentType).getNature() != null)
				paramsMap.put("s_natrue", filterMap.get(currentType).getNature());
			if (filterMap.get(currentType).getIndustry() != null)
				paramsMap.put("s_industry", filterMap.get(currentType).getIndustry());
			if (filterMap.get(currentType).getDegrees() != null)
				paramsMap.put("s_degrees", filterMap.get(currentType).getDegrees());
		}
		if (keyword != null && !keyword.isEmpty())
			paramsMap.put("k", keyword);
		requestWithType("m.php?do=resume", paramsMap, 2, mode,
				currentType);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated again on every call, so the views, filters and list are rebuilt and a new first
		// request is sent.
		rootView = inflater.inflate(R.layout.layout_findresumes, null);
		initView();
		initData();
		return rootView;
	}

	public void applyFilter(int type, DataBundle bundle) {
		// The filter is stored under currentType whatever type is passed, then page 0 is
		// refreshed.
		filterMap.put(currentType, bundle.getResumeFilter());
		loadResumes(currentType,0, LoadMode.REFRESH);

	}

	@Override
	public void onResponse(RequestTask task) {
		hideLoading();
		int flag = task.getStatus();
		if (flag == 1) {
			// A successful transport shows the success layout before the body is checked.
			loadLayout.showSuccess(false);
			try {
				JSONObject json = new JSONObject(task.getResponse());
				int status = json.getInt("status");
				if (status == 1) {					
					if (task.getLoadMode() == LoadMode.REFRESH) {						
						pageIndex=0;
						listView.stopRefreshing();
						resumeList = new ArrayList<Applicant>();
					} else if (task.getLoadMode() == LoadMode.LOADMORE) {
						listView.stopLoadingMore();						
					}else{
						pageIndex=0;
						resumeList = new ArrayList<Applicant>();
						listView.setOnItemClickListener(this);
					}
					JSONArray data = json.getJSONArray("data");
					int length = data.length();

					for (int i = 0; i < length; i++) {
						Applicant resume = new Applicant(
								data.getJSONObject(i));
						resumeList.add(resume);
					}
					// The empty layout appears only for an empty first page; during load-more
					// pageIndex is above 0, so an empty page just ends paging.
					if(length==0 && pageIndex==0){
						loadLayout.showEmptyLayout(false);
					}
					// A page under 10 rows is taken as the last: 7 rows turn load-more off, while
					// a full page of 10 keeps it on, and if nothing follows the next load-more
					// gets no rows and turns it off.
					if(length<10){
						listView.setPullLoadEnable(false);
					}else{
						listView.setPullLoadEnable(true);
					}
					adapter.setItems(resumeList);
				} else {
					// A server status other than 1 only stops the spinner and undoes the page
					// step, without the error layout.
					onLoadFailed(task.getLoadMode());
				}
			} catch (JSONException e) {
				e.printStackTrace();
				loadLayout.showError(true);
				onLoadFailed(task.getLoadMode());
			}
		} else {
			loadLayout.showError(true);
			onLoadFailed(task.getLoadMode());
		}

	}
	/**
	 * Stops the spinner that matches the mode; a failed load-more also undoes onLoadMore's
	 * increment, never going below 0. A first load needs nothing here.
	 */
	private void onLoadFailed(LoadMode mode) {
		if (mode == LoadMode.REFRESH) {
			listView.stopRefreshing();
		} else if (mode == LoadMode.LOADMORE) {
			listView.stopLoadingMore();
			if (pageIndex > 0)
				pageIndex--;
		}
	}

	@Override
	public void onRetry() {
		// The first-load reply also sets the item click listener again.
		loadResumes(currentType,0, LoadMode.FISTLOAD);
	}
	@Override
	public void onRefresh() {
		loadResumes(currentType,0, LoadMode.REFRESH);

	}

	@Override
	public void onLoadMore() {
		
		// pageIndex is incremented before the request is sent and stepped back if the load fails.
		pageIndex++;
		loadResumes(currentType,pageIndex, LoadMode.LOADMORE);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.post_iv:
			if (userManager.getAccessToken().equals("")) {
				Intent intent0 = new Intent(b(), LoginActivity.class);
				intent0.putExtra("shops", false);
				a(intent0, 1);
			} else {
				// A company state of "0" only shows a message; any other state goes on to the job
				// form.
				if (userManager.getCompanyState().equals("0")) {
					ToastUtil.show(b(), a(R.string.wanshancompany_err));
				} else {
					a(new Intent(b(), ReleseJobActivity.class));
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		// The item is looked up at position - 2 and its uid is sent as a string extra.
		intent.putExtra("uid", String.valueOf(adapter.getItemAt(position - 2)
				.getUid()));
		intent.setClass(b(), TalentdetailActivity.class);
		a(intent);
	}
}
