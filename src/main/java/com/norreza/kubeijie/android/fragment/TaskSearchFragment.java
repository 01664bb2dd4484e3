/*
 * Searches tasks by keyword with an optional filter, and keeps each keyword's rows, page number
 * and scroll position so that returning to an earlier keyword restores its list without a new
 * request. search saves the scroll position of the keyword being left, then either shows the
 * cached rows or sends a first-load request. onRefresh, onLoadMore and onRetry request pages for
 * currentKeyword. onResponse treats the request's getUrl() value as the keyword key and updates
 * pageByKeyword; handleSearchResult then parses the body, and showTasks draws it only if that
 * keyword is still current and appends it to dataByKeyword. Request code 1 is search, 2 is favor
 * and 3 is unfavor; a favor result updates the cached row and, for the current keyword, the
 * adapter row.
 */
package com.norreza.kubeijie.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.norreza.kubeijie.android.LoginActivity;
import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.TaskDetailActivity;
import com.norreza.kubeijie.android.adapter.RequireAdapter;
import com.norreza.kubeijie.android.json.TaskParser;
import com.norreza.kubeijie.android.model.TaskFilter;
import com.norreza.kubeijie.android.model.PersonName;
import com.norreza.kubeijie.android.model.Resume;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.net.RequestTask.LoadMode;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.util.JsonWrapper;
import com.norreza.kubeijie.android.util.LogUtils;
import com.norreza.kubeijie.android.widget.RKLoadLayout;
import com.norreza.kubeijie.android.widget.RKXListView;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskSearchFragment extends BaseRequestFragment implements
		RequireAdapter.CollectListener, RKLoadLayout.OnRetryListener,
		RKXListView.OnRefreshListener {

	private View rootView;
	private String loadingText;
	private RKLoadLayout loadLayout;
	private RKXListView listView;
	private RequireAdapter adapter;
	private UserPrefs userManager;

	/**
	 * Zero-based number of the last page stored for each keyword.
	 */
	private HashMap<String, Integer> pageByKeyword;
	/**
	 * False while a keyword's first request is pending and true once any response has arrived; the
	 * entry is removed when a keyword ends with no rows, so a later search requests it again.
	 */
	private HashMap<String, Boolean> loadedByKeyword;
	/**
	 * Every row loaded so far for each keyword; an entry exists only after a non-empty page.
	 */
	private HashMap<String, ArrayList<Resume>> dataByKeyword;
	// 上次状态
	private HashMap<String, Integer> scrollXByKeyword;
	/**
	 * Both scroll maps are written in search for the keyword being left and read back when that
	 * keyword is searched again.
	 */
	private HashMap<String, Integer> scrollYByKeyword;

	/**
	 * Stored only when a keyword is first requested from search; refresh, retry and load-more
	 * reuse it.
	 */
	private TaskFilter filter;
	private String currentKeyword = "";

	private void initData() {
		loadingText = c().getString(R.string.loading_value);
		userManager = UserPrefs.getInstance(b());
		adapter = new RequireAdapter(b());
		adapter.setListener(this);

		pageByKeyword = new HashMap<String, Integer>();
		dataByKeyword = new HashMap<String, ArrayList<Resume>>();
		loadedByKeyword = new HashMap<String, Boolean>();
		scrollXByKeyword = new HashMap<String, Integer>();
		scrollYByKeyword = new HashMap<String, Integer>();
	}

	private void initView() {
		loadLayout = (RKLoadLayout) rootView.findViewById(R.id.rkLoadLayout);
		loadLayout.setRKRetryListener(this);
		loadLayout.showLoadingMessage(loadingText);

		listView = (RKXListView) rootView.findViewById(R.id.require_listV);
		listView.setRKXListViewListener(this);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Resume taskDetail = (Resume) parent.getAdapter().getItem(position);
				// item被点击
				if (taskDetail != null) {
					PersonName[] names = taskDetail.getCertificates();
					if (names != null && names.length > 0) {
						// Each certificate's nick name is parsed as an integer; a value of 4
						// requires a login, so with an empty access token the login screen opens
						// instead of the detail screen.
						int is_pause = 2;
						for (int i = 0; i < names.length; i++) {
							is_pause = Integer.valueOf(names[i].getNickName());
							if (is_pause == 4) {
								if (userManager.getUserAccessToken().equals("")) {
									Intent it = new Intent(b(),LoginActivity.class);
									a(it);
									return;
								}
								break;
							}
						}
					}
					Intent taskIntent = new Intent(b(),TaskDetailActivity.class);
					taskIntent.putExtra("FindRequireData", taskDetail);
					taskIntent.putExtra("position", position - 2);
					// Request code 100 matches the result handler below, which puts the returned
					// Resume back at the returned position.
					a(taskIntent, 100);

				}
			}
		});
	}

	private void requestTasks(int page, String keyword, LoadMode loadMode) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", userManager.getUserAccessToken());
		params.put("action", "task");
		// ls is the row offset and le the page size, so page 3 sends ls=30 and le=10.
		params.put("ls", String.valueOf(page * 10));
		params.put("le", String.valueOf(10));
		params.put("search_key", keyword);
		// Only the filter fields that are not null are sent.
		if (filter != null) {
			if (filter.getAddress() != null) {
				params.put("model_id", filter.getAddress());
			}
			if (filter.getName() != null) {
				params.put("cash_status", filter.getName());
			}
			if (filter.getPhone() != null) {
				params.put("is_delay", filter.getPhone());
			}
			if (filter.getEmail() != null) {
				params.put("province", filter.getEmail());
			}
			if (filter.getRemark() != null) {
				params.put("order", filter.getRemark());
			}
		}
		// The keyword is passed as the last argument; onResponse reads it back through getUrl().
		requestWithType("m.php?do=search", params, 1, loadMode, keyword);
	}

	/**
	 * Runs when a page is empty or fails; it does nothing for a keyword that is no longer current.
	 * With cached rows the empty view gets a true flag; without them the loaded flag is dropped so
	 * the keyword can be requested again.
	 */
	private void updateLoadState(String keyword) {
		if (keyword.equals(currentKeyword)) {
			if (dataByKeyword.containsKey(currentKeyword)) {
				loadLayout.showEmptyDefault(true);
			} else {
				loadedByKeyword.remove(keyword);
				loadLayout.showEmptyDefault(false);
			}
		}
	}
	/**
	 * 收藏该任务
	 * @param response
	 * @param type
	 * @param keyword
	 * @param position
	 */
	private void handleFavorResult(String response, int type, String keyword, int position) {
		try {
			JSONObject obj = new JSONObject(response);
			int status = obj.getInt("status");
			if (status == 1) {
				if (type == 2) {
					// A favor (type 2) sets status 1 and an unfavor sets 0; the cache for the
					// request's keyword is always updated, but the adapter and the toast change
					// only if that keyword is still shown.
					dataByKeyword.get(keyword).get(position).setStatus(1);
					if (keyword.equals(currentKeyword)) {
						adapter.updateStatus(position, 1);
						ToastUtil.show(b(),a(R.string.main_right_mymsm_soucang));
					}
				} else {
					dataByKeyword.get(keyword).get(position).setStatus(0);
					if (keyword.equals(currentKeyword)) {
						adapter.updateStatus(position, 0);
						ToastUtil.show(b(),a(R.string.main_right_mymsm_nosoucang));
					}
				}
			} else {
				String msg = JsonWrapper.getMessage(obj);
				ToastUtil.show(b(), msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 展示搜索结果
	 * @param response
	 * @param keyword
	 */
	private void handleSearchResult(String response, String keyword) {
		try {
			JSONObject obj = new JSONObject(response);
			int status = obj.getInt("status");
			if (status == 1) {
				// Parse work data.
				int count = obj.getInt("msg");
				JSONArray data = obj.getJSONArray("data");
				int size = data.length();
				if (size <= 0) {
					updateLoadState(keyword);
				} else {
					ArrayList<Resume> list = TaskParser.parseTasks(data, size);
					showTasks(list, keyword, count);
				}
			} else {
				updateLoadState(keyword);
				String msg = JsonWrapper.getMessage(obj);
				ToastUtil.show(b(), msg);
			}
		} catch (Exception e) {
			LogUtils.logError(getClass().getName() + "-->find", e.toString());
			updateLoadState(keyword);
			e.printStackTrace();
		}
	}
	/**
	 * 展示此次搜索结果
	 * @param list
	 * @param keyword
	 * @param count
	 */
	private void showTasks(ArrayList<Resume> list, String keyword, int count) {
		// Match the visible keyword.
		if (keyword.equals(currentKeyword)) {
			// onResponse has already stored the page before this call: 0 for first load or
			// refresh, and the incremented value for load-more.
			int currentPage = pageByKeyword.get(currentKeyword);
			if (currentPage == 0) {
				loadLayout.showSuccess(false);
				adapter.replaceItems(list);
				listView.setSelection(0);
			} else {
				loadLayout.showSuccess(true);
				adapter.appendItems(list);
			}
			currentPage++;
			// With a total of 25, after page 0 the check is 25 > 10, so load-more is on; after
			// page 2 it is 25 > 30, so it turns off.
			boolean canLoadMore = count > (currentPage * 10);
			listView.setPullLoadEnable(canLoadMore);
		}
		// Update the cache list.
		if (dataByKeyword.containsKey(keyword)) {
			ArrayList<Resume> currentList = dataByKeyword.get(keyword);
			currentList.addAll(list);
			dataByKeyword.put(keyword, currentList);
		} else {
			dataByKeyword.put(keyword, list);
		}
	}
	
	/**
	 * 收藏任务
	 * @param isAdd
	 * @param taskId
	 * @param taskPrice
	 * @param position
	 * @param uid
	 */
	private void requestFavor(boolean isAdd, String taskId, String taskPrice, int position, String uid) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", userManager.getUserAccessToken());
		params.put("view", "work");
		params.put("task_id", taskId);
		params.put("uid", taskPrice);
		params.put("username", uid);
		// Favor.
		if (isAdd) {
			params.put("action", "favor");
			// The row position and current keyword travel with the request; onResponse reads them
			// back through getResultCode() and getUrl().
			requestPage("m.php?do=task", params, 2, position, currentKeyword);
		} else {
			params.put("action", "unfavor");
			requestPage("m.php?do=task", params, 3, position, currentKeyword);
		}
	}

	/**
	 * Drops every per-keyword cache, then asks the list to refresh itself.
	 */
	public void reset() {
		pageByKeyword.clear();
		dataByKeyword.clear();
		scrollXByKeyword.clear();
		scrollYByKeyword.clear();
		loadedByKeyword.clear();
		listView.autoRefresh();
	}

	@Override
	public View a(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Same reuse of the inflated view as in EnterpriseListFragment, detaching it from any
		// previous parent.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.layout_search_findrequire, null);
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
	public void a(int requestCode, int resultCode, Intent data) {
		super.a(requestCode, resultCode, data);
		switch (requestCode) {

		case 100:
			if (data != null) {
				try {
					// position defaults to -1 when the extra is absent.
					int position = data.getIntExtra("position", -1);
					Resume taskDetailRe = (Resume) data.getSerializableExtra("FindRequireData");
					adapter.replaceItem(position, taskDetailRe);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}

	@Override
	public void onResponse(RequestTask request) {
		int code = request.getRequestCode();
		int status = request.getStatus();
		String response = request.getDecodedData();
		String keyword = request.getUrl();
		// Every response marks its keyword as loaded, including favor responses, whose getUrl()
		// value is also a keyword.
		loadedByKeyword.put(keyword, true);

		if (status == 1) {
			switch (code) {
			case 1:
				if (request.getLoadMode() == LoadMode.REFRESH) {
					// Refresh resets the page and drops cached rows, so showTasks replaces the
					// list instead of appending to it.
					pageByKeyword.put(keyword, 0);
					dataByKeyword.remove(keyword);
					listView.stopRefreshing();
				} else if (request.getLoadMode() == LoadMode.LOADMORE) {
					// The stored page rises only on a successful load-more; onLoadMore asks for
					// page + 1 without writing the map, so a failed load-more leaves it unchanged.
					int page = pageByKeyword.get(keyword);
					pageByKeyword.put(keyword, page + 1);
					listView.stopLoadingMore();
				} else {
					pageByKeyword.put(keyword, 0);
				}
				handleSearchResult(response, keyword);
				break;

			case 2:
				String favorUrl = request.getUrl();
				int favorPosition = request.getResultCode();
				String decodedData = request.getDecodedData();
				handleFavorResult(decodedData, 2, favorUrl, favorPosition);
				break;

			case 3:
				String unFavorUrl = request.getUrl();
				int unFavorPosition = request.getResultCode();
				decodedData = request.getDecodedData();
				handleFavorResult(decodedData, 3, unFavorUrl, unFavorPosition);
				break;
			}
		} else {
			switch (code) {
			case 1:
				// Failure handling touches the view only for the current keyword; the error flag
				// is true when cached rows are still shown.
				if (keyword.equals(currentKeyword)) {
					if (request.getLoadMode() == LoadMode.REFRESH) {
						listView.stopRefreshing();
					} else if (request.getLoadMode() == LoadMode.LOADMORE) {
						listView.stopLoadingMore();
					}
					if (!dataByKeyword.containsKey(currentKeyword)) {
						loadLayout.showError(false);
					} else {
						loadLayout.showError(true);
					}
				}
				break;
			}
		}
	}

	/**
	 * 任务搜索
	 * @param searchKeyword
	 * @param filter
	 */
	public void search(String searchKeyword, TaskFilter filter) {
		// userManager is null until initData runs, so a search that arrives before a() builds the
		// view here.
		if (userManager == null) {
			if (rootView == null)
				rootView = LayoutInflater.from(b()).inflate(R.layout.layout_search_findrequire, null);
			initData();
			initView();
		}
		// A failure while stopping the list's indicators is only printed, so the keyword switch
		// still goes ahead.
		try {
			listView.stopAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Records the outgoing keyword's scroll position before currentKeyword is replaced.
		scrollXByKeyword.put(currentKeyword, listView.getScrollX());
		scrollYByKeyword.put(currentKeyword, listView.getScrollY());
		currentKeyword = searchKeyword;
		// Three cases: a keyword never requested gets a first load; a keyword whose request
		// already answered without rows shows the error, and one still pending shows nothing new;
		// a cached keyword has its rows and scroll position restored.
		if (!dataByKeyword.containsKey(currentKeyword)) {
			if (!loadedByKeyword.containsKey(searchKeyword)) {
				loadedByKeyword.put(searchKeyword, false);
				this.filter = filter;
				loadLayout.showLoadingMessage(loadingText);
				requestTasks(0, currentKeyword, LoadMode.FISTLOAD);
			} else {
				boolean isLoaded = loadedByKeyword.get(searchKeyword);
				if (isLoaded) {
					loadLayout.showError(false);
				}
			}
		} else {
			adapter.replaceItems(dataByKeyword.get(currentKeyword));
			if (scrollXByKeyword.containsKey(currentKeyword)) {
				listView.scrollTo(scrollXByKeyword.get(searchKeyword),
						scrollYByKeyword.get(searchKeyword));
			}
			loadLayout.showSuccess(false);
		}
	}

	@Override
	public void onCollectClick(boolean isAdd, String taskId, String taskPrice, int position,
			String uid) {
		requestFavor(isAdd, taskId, taskPrice, position, uid);
	}

	@Override
	public void onRetry() {
		loadLayout.showLoadingMessage(loadingText);
		requestTasks(0, currentKeyword, LoadMode.FISTLOAD);
	}

	@Override
	public void onRefresh() {
		requestTasks(0, currentKeyword, LoadMode.REFRESH);
	}

	@Override
	public void onLoadMore() {
		// Asks for the page after the stored one; the map is updated only when that request
		// succeeds.
		int currentPage = pageByKeyword.get(currentKeyword);
		requestTasks((currentPage + 1), currentKeyword, LoadMode.LOADMORE);
	}
}
