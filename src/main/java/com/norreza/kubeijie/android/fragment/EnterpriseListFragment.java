/*
 * Shows a paged list of enterprises that match a search keyword, with pull-to-refresh and
 * load-more. search, onRetry, onRefresh and onLoadMore set pageIndex and call
 * requestEnterpriseList with a load mode. For request code 2, onResponse stops the list's refresh
 * or load indicator and passes the decoded body to handleResponse, which parses it and hands the
 * entries to showList. pageIndex is the shared state: zero replaces the adapter rows, any other
 * value appends to them. The view and its data are built once, either in a() or in search if
 * search is called first.
 */
package com.norreza.kubeijie.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.norreza.kubeijie.android.HomeActivity;
import com.norreza.kubeijie.android.ProjectActivity;
import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.adapter.FindProjectAdapter;
import com.norreza.kubeijie.android.json.EnterpriseInfo;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.net.RequestTask.LoadMode;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.util.JsonWrapper;
import com.norreza.kubeijie.android.widget.RKLoadLayout;
import com.norreza.kubeijie.android.widget.RKXListView;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class EnterpriseListFragment extends BaseRequestFragment implements
		AdapterView.OnItemClickListener, RKLoadLayout.OnRetryListener, RKXListView.OnRefreshListener {

	private View rootView;
	private String loadingText;
	private RKLoadLayout loadLayout;
	private RKXListView listView;
	private FindProjectAdapter adapter;
	private UserPrefs userManager;
	/**
	 * Zero-based page number; each request sends it multiplied by 10 as the row offset.
	 */
	private int pageIndex = 0;
	/**
	 * Sent as the last argument of every list request and never changed in this class.
	 */
	private String enterpriseId = "0";
	private String searchKey = "";
	
	private HomeActivity homeActivity;
	
	public static EnterpriseListFragment newInstance() {
		return new EnterpriseListFragment();
	}
	
	private void initData(){
		homeActivity = HomeActivity.showMainMenu();
		loadingText = c().getString(R.string.loading_value);
		adapter = new FindProjectAdapter(b());
		userManager = UserPrefs.getInstance(b());
	}
	
	private void initView(){
		
		loadLayout = (RKLoadLayout) rootView.findViewById(R.id.rkLoadLayout);
		loadLayout.setRKRetryListener(this);
		loadLayout.showLoadingMessage(loadingText);
		
		listView = (RKXListView) rootView.findViewById(R.id.require_listV);
		listView.setRKXListViewListener(this);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		listView.setAdapter(adapter);
	}
	
	/**
	 * 请求企业列表数据
	 * @param page
	 * @param mode
	 */
	private void requestEnterpriseList(int page, LoadMode mode) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", userManager.getUserAccessToken());
		params.put("view", "get_enterprise_list");
		params.put("k", searchKey);
		// Offset plus a fixed page size, so page 2 asks for 10 rows starting at row 20.
		params.put("page", String.valueOf(page * 10));
		params.put("pagesize", String.valueOf(10));
		// Request code 2 is the code onResponse switches on for this list.
		requestWithType("m.php?do=resume", params, 2, mode, enterpriseId);
	}
	/**
	 * 解析企业列表数据
	 * @param response
	 * @param url
	 * @param mode
	 */
	private void handleResponse(String response, String url, LoadMode mode) {
		try {
			JSONObject obj = new JSONObject(response);
			int status = obj.getInt("status");
			if (status == 1) {
				ArrayList<EnterpriseInfo> data = (ArrayList<EnterpriseInfo>) EnterpriseInfo.parseList(obj.optString("data"));
				showList(data, url , mode);
			} else {
				// On first load or refresh a non-success status replaces the list with the empty
				// layout; during load-more the rows already shown stay visible.
				if(mode == LoadMode.FISTLOAD || mode == LoadMode.REFRESH){
					loadLayout.showEmptyLayout(false);
				}
				String msg = JsonWrapper.getMessage(obj);
				ToastUtil.show(b(), msg);
			}
		} catch (Exception e) {
			// A parse failure shows the error layout only on first load; for refresh and load-more
			// it is only printed.
			if(mode == LoadMode.FISTLOAD)
				loadLayout.showError(false);
			e.printStackTrace();
		}
	}
	
	private void showList(ArrayList<EnterpriseInfo> enterpriseInfoArrayList, String target, LoadMode mode){
		if(enterpriseInfoArrayList==null||enterpriseInfoArrayList.size()<=0){
			if(mode == LoadMode.FISTLOAD || mode == LoadMode.REFRESH){
				loadLayout.showEmpty("暂无数据", false);
			}
			
		}else{
			// The flag is true whenever rows are being appended to an existing page.
			loadLayout.showSuccess((pageIndex != 0));
			
			if (pageIndex == 0) {
				adapter.replaceItems(enterpriseInfoArrayList);
			} else {
				adapter.appendItems(enterpriseInfoArrayList);
			}

			// Load-more stays enabled only after a full page of 10 arrives, so a page of 7 rows is
			// treated as the last one.
			listView.setPullLoadEnable(enterpriseInfoArrayList.size() == 10);
		}
	}

	@Override
	public View a(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across calls; it is detached from its old parent first because
		// Android throws IllegalStateException when a view that still has a parent is added again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.layout_search_findproject, null);
			initData();
			initView();
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		return rootView;
	}

	@Override
	public void onResponse(RequestTask request) {

		int code = request.getRequestCode();
		int status = request.getStatus();
        String url = request.getUrl();
		if (status == 1) {
			switch (code) {

			case 2:
				if (request.getLoadMode() == LoadMode.REFRESH) {
					listView.stopRefreshing();
					// Item clicks are attached only after a successful first load or refresh.
					listView.setOnItemClickListener(this);
				} else if (request.getLoadMode() == LoadMode.LOADMORE) {
					listView.stopLoadingMore();
				} else {
					listView.setOnItemClickListener(this);
				}
				handleResponse(request.getDecodedData(),url, request.getLoadMode());
				break;
			}
		} else {
			switch (code) {
			case 2:
				if (request.getLoadMode() == LoadMode.REFRESH) {
					listView.stopRefreshing();
				} else if (request.getLoadMode() == LoadMode.LOADMORE) {
					listView.stopLoadingMore();
					// Undoes the increment made in onLoadMore so the next load-more asks for the
					// same page again.
					pageIndex--;
				} else {
					loadLayout.showError(false);
				}
				break;
			}
		}
	}

	@Override
	public void k() {

	}

	/**
	 * 搜索内容
	 * @param searchKeyword
	 */
	public void search(String searchKeyword) {
		this.searchKey = searchKeyword;
		pageIndex = 0;
		// A null userManager means initData has not run yet; search can arrive before a(), so it
		// builds the view itself.
		if (userManager == null) {
			if (rootView == null)
				rootView = LayoutInflater.from(b()).inflate(R.layout.layout_search_findproject, null);
			initData();
			initView();
		}
		loadLayout.showLoadingMessage(loadingText);
		requestEnterpriseList(pageIndex, LoadMode.FISTLOAD);
	}

	@Override
	public void onRetry() {
		loadLayout.showLoadingMessage(loadingText);
		requestEnterpriseList(pageIndex, LoadMode.FISTLOAD);
	}

	@Override
	public void onRefresh() {
		pageIndex = 0;
		requestEnterpriseList(pageIndex, LoadMode.REFRESH);
	}

	
	@Override
	public void onLoadMore() {
		pageIndex++;
		requestEnterpriseList(pageIndex, LoadMode.LOADMORE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Subtracts the list's header rows because adapter positions do not count them.
		EnterpriseInfo enterpriseInfo = adapter.getItemAt(position - listView.getHeaderViewsCount());
		// Enterprise info Intent.
		if (enterpriseInfo != null) {
			Intent intent = new Intent(b(),ProjectActivity.class);
			intent.putExtra("e_id", enterpriseInfo.getEntryId());
			a(intent);
		}
	}
}
