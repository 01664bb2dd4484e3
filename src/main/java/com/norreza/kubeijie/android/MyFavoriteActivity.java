/*
 * Lists the user's favourite tasks page by page, filtered by a category and a status chosen from a
 * dropdown popup, and lets each row be favoured or unfavoured. Startup first requests the category
 * tree (request code 0). Its reply picks the first category and that category's first status as
 * the filter, then loads the first page (code 1), so the list only loads once categories exist.
 * Favour changes use codes 2 and 3 and carry the row's adapter position as the result code so the
 * reply can update that row. pageIndex is shared by loading, refreshing and error display: it
 * resets to 0 for a new filter or a refresh and advances after each page shown.
 */
package com.norreza.kubeijie.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.norreza.kubeijie.android.adapter.FindRequireAdapter;
import com.norreza.kubeijie.android.adapter.FindRequireAdapter.OnCollectListener;
import com.norreza.kubeijie.android.json.TaskParser;
import com.norreza.kubeijie.android.json.TaskStatusParser;
import com.norreza.kubeijie.android.model.Resume;
import com.norreza.kubeijie.android.model.TreeItem;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.net.RequestTask.LoadMode;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.util.LogUtils;
import com.norreza.kubeijie.android.util.PopupHelper;
import com.norreza.kubeijie.android.widget.ChoiceHeadView;
import com.norreza.kubeijie.android.widget.ChoiceHeadView.ChoiceHeadListener;
import com.norreza.kubeijie.android.widget.RKLoadLayout;
import com.norreza.kubeijie.android.widget.RKLoadLayout.OnRetryListener;
import com.norreza.kubeijie.android.widget.RKXListView;
import com.norreza.kubeijie.android.widget.RKXListView.OnRefreshListener;
import com.norreza.kubeijie.android.widget.TaskChoiceView;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFavoriteActivity extends ApiActivity implements OnCollectListener,
	ChoiceHeadListener, OnRetryListener, OnRefreshListener {
	
	private ArrayList<TreeItem> categories;
	private RKXListView listView;
	private FindRequireAdapter adapter;
	private RKLoadLayout loadLayout;
	private TaskChoiceView choiceView;
	private LayoutInflater inflater;
	private UserPrefs userPrefs;
	private ChoiceHeadView choiceHead;
	private PopupWindow popupWindow;
	private View popupContent;
	/**
	 * Number of pages loaded so far; each page holds 10 rows, so it also gives the next offset.
	 */
	private int pageIndex = 0;
	/**
	 * The selected values hold the filter being chosen in the popup and the last values the filter
	 * of the list on screen. A difference when the popup closes triggers a reload.
	 */
	private String selectedOpp = "", selectedStatus = "", lastOpp = "", lastStatus = "";
	/**
	 * Set by a parent selection so that the next child selection keeps the popup open instead of
	 * closing it.
	 */
	private boolean choiceChanged = false;
	
	/**
	 * Offset is pageIndex times 10 with a page size of 10, so pageIndex 2 asks for rows from
	 * offset 20. The current selectedOpp and selectedStatus are sent as the filter.
	 */
	private void loadPage(LoadMode loadMode) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("access_token", userPrefs.getUserAccessToken());
		map.put("view", "favorite");
		map.put("ls", String.valueOf(pageIndex * 10));
		map.put("le", String.valueOf(10));
		map.put("u_id", userPrefs.getUserId());
		map.put("opp", selectedOpp);
		map.put("task_status", selectedStatus);
		sendRequestWithMode("m.php?do=my", map, 1, loadMode, "1");
	}
	
	/**
	 * tag 2 is a favour reply and anything else an unfavour reply. request_code here carries the
	 * row position taken from the task's result code, and only status 1 changes that row's
	 * collected flag.
	 */
	private void onFavorResult(String result, int tag, int request_code) {
		try {
			JSONObject jo = new JSONObject(result);
			int staus = jo.getInt("status");
			if(staus == 1) {
				if(tag == 2) {
					adapter.setCollected(request_code, 1);
					ToastUtil.show(this, getString(R.string.main_right_mymsm_soucang));
				}else{
					adapter.setCollected(request_code, 0);
					ToastUtil.show(this, getString(R.string.main_right_mymsm_nosoucang));
				}
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * true sends "favor" with request code 2 and false sends "unfavor" with code 3. request_code
	 * is passed as the result code so onResponse can tell which row the reply belongs to.
	 */
	private void requestFavor(boolean type, String id, String uid,int request_code,String username) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("access_token", userPrefs.getUserAccessToken());
		map.put("view", "work");
		map.put("task_id", id);
		map.put("uid", uid);
		map.put("username", username);
		if(type) {
			map.put("action", "favor");
			sendRequestWithType("m.php?do=task", map, 2, request_code, "1");
		}else{
			map.put("action", "unfavor");
			sendRequestWithType("m.php?do=task", map, 3, request_code, "2");
		}
	}
	
	/**
	 * The first category and its first status become the default filter and are also recorded as
	 * the last loaded one, so closing the popup does not reload at once. Any failure here,
	 * including an empty category list, clears categories so that onRetry asks for them again.
	 */
	private void onCategoriesResult(String result) {
		try {
			JSONObject jo = new JSONObject(result);
			String msg = jo.getString("msg");
			int code = jo.getInt("status");
			if(code == 1) {
				JSONObject opp_obj = jo.getJSONObject("data");
				JSONArray array = opp_obj.getJSONArray("model");
				categories = TaskStatusParser.parseStatusGroups(array);
				selectedOpp = categories.get(0).getCode();
				selectedStatus = categories.get(0).getChildren().get(0).getCode();
				lastOpp = selectedOpp;
				lastStatus = selectedStatus;
				this.loadPage(LoadMode.FISTLOAD);
			}else{
				ToastUtil.show(this, msg);
				loadLayout.showError(false);
			}
		}catch(Exception e) {
			e.printStackTrace();
			categories = null;
			loadLayout.showError(false);
		}
	}
	
	private void onListResult(String result) {
		try {
			JSONObject jo = new JSONObject(result);
			// The "msg" field is read as the total number of favourite rows and is used to work
			// out hasMore.
			int count = jo.getInt("msg");
			int status = jo.getInt("status");
			if(status != 1) {
				this.showLoadError();
				return;
			}
			JSONArray data = jo.getJSONArray("data");
			int size = data.length();
			// An empty array shows the empty layout and leaves pageIndex unchanged.
			if (size <= 0) {
				loadLayout.showEmptyLayout(false);
				return;
			}
			choiceHead.setVisibility(View.VISIBLE);
			ArrayList<Resume> list = TaskParser.parseTasks(data, size);
			// More pages exist while the total exceeds the rows loaded so far. A total of 25 at
			// pageIndex 1 gives 25 > 20, so load-more stays on; at pageIndex 2, 25 > 30 is false
			// and it turns off.
			boolean hasMore = count > (pageIndex + 1) * 10;
			listView.setPullLoadEnable(hasMore);
			// The first page replaces the adapter contents; later pages are appended.
			if(pageIndex == 0) {
				loadLayout.showSuccess(false);
				adapter.setItems(list);
			}else{
				loadLayout.showSuccess(true);
				adapter.addItems(list);
			}
			// Advanced only after a page was shown, so a failed load retries the same offset.
			pageIndex++;
		}catch(Exception e) {
			this.showLoadError();
			LogUtils.logError(getClass().getName(), e.toString());
			e.printStackTrace();
		}
	}
	
	private void initData() {
		inflater = LayoutInflater.from(this);
		userPrefs = UserPrefs.getInstance(this);
		adapter = new FindRequireAdapter(this);
		adapter.setOnCollectListener(this);
	}
	
	/**
	 * Pull-to-load-more starts off and is turned on by onListResult once more rows are known to
	 * exist. The category request sent here starts the loading chain.
	 */
	private void initViews23() {
		setNavTitle(getString(R.string.myfavorite));
		loadLayout = (RKLoadLayout) this.findViewById(R.id.rkLoadLayout);
		choiceHead = (ChoiceHeadView) this.findViewById(R.id.choiceheadview);
		listView = (RKXListView) this.findViewById(R.id.require_listV);
		choiceHead.setOneText(getString(R.string.slide_right_0_item1));
		choiceHead.setTwoText(getString(R.string.task_zt));
		choiceHead.setOnChoiceChangeListener(this);
		listView.setAdapter(adapter);
		loadLayout.setRKRetryListener(this);
		loadLayout.showLoading();
		listView.setRKXListViewListener(this);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		this.requestCategories();
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Resume data = (Resume) parent.getAdapter().getItem(position);
				if(data != null) {
					Intent intent = new Intent(MyFavoriteActivity.this, TaskDetailActivity.class);
					intent.putExtra("FindRequireData", data);
					// position minus 2 is sent as the "position" extra, and onActivityResult uses
					// the "position" extra it gets back as the adapter index to replace.
					intent.putExtra("position", position - 2);
					MyFavoriteActivity.this.startActivityForResult(intent, 100);
				}
			}
			
		});
	}
	
	
	/**
	 * Built on the first showPopup. Tapping the backdrop, the close button, reselecting, or making
	 * a final child choice each resets the header choice and dismisses, which runs the reload
	 * check in onDismiss.
	 */
	private void initPopup() {
		popupContent = inflater.inflate(R.layout.layout_popup_choice,
				null);
		
		popupContent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				choiceHead.resetChoice();
				popupWindow.dismiss();
			}

		});
		popupWindow = PopupHelper
				.createPopup(this, popupContent);
		popupWindow.setFocusable(false);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				listView.setEnabled(true);
				listView.setPullRefreshEnable(true);
				// Reloads from the first page only when the filter actually changed; closing
				// without a new choice keeps the current list.
				if(!lastOpp.equals(selectedOpp) || !lastStatus.equals(selectedStatus)) {
					pageIndex = 0;
					lastOpp = selectedOpp;
					lastStatus = selectedStatus;
					loadLayout.showLoading();
					loadPage(LoadMode.FISTLOAD);
				}
			}
		});
		choiceView = (TaskChoiceView)popupContent.findViewById(R.id.task_choiceV);
		
		// If categories failed to load, the popup opens without data.
		if(categories != null) {
			choiceView.setData(categories, categories.get(0).getChildren());
		}
		choiceView.setOnChoiceListener(new TaskChoiceView.OnChoiceListener(){

			@Override
			public void onReselected() {
				choiceHead.resetChoice();
				popupWindow.dismiss();
			}

			@Override
			public void onChildSelected(String code) {
				selectedStatus = code;
				// After a parent selection, the first child selection only clears the flag and the
				// popup stays open. A child selection with no parent change before it closes the
				// popup.
				if(choiceChanged) {
					choiceChanged = false;
				}else{
					choiceHead.resetChoice();
					popupWindow.dismiss();
				}
			}

			@Override
			public void onFatherSelected(String code, int pos) {
				choiceChanged = true;
				selectedOpp = code;
				choiceView.setChildView(categories.get(pos).getChildren());
			}
			
		});
		
		popupContent.findViewById(R.id.head_close_pop).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				choiceHead.resetChoice();
				popupWindow.dismiss();
			}
			
		});
	}
	
	/**
	 * Request code 0 with tag "0"; the reply goes to onCategoriesResult.
	 */
	private void requestCategories() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("access_token", userPrefs.getUserAccessToken());
		map.put("view", "model_list");
		map.put("action", "join");
		sendRequestWithMode("m.php?do=my", map, 0, null, "0");
	}
	
	/**
	 * pageIndex 0 means no page is on screen yet, so showError is called with false; after at
	 * least one page it is called with true.
	 */
	private void showLoadError() {
		if(pageIndex == 0) {
			loadLayout.showError(false);
		}else{
			loadLayout.showError(true);
		}
	}
	
	private void showPopup() {
		// While the popup is open, the list and its pull refresh are disabled; onDismiss turns
		// them back on.
		if(popupWindow == null) {
			initPopup();
		}
		if(!popupWindow.isShowing()) {
			listView.setEnabled(false);
			listView.setPullRefreshEnable(false);
			popupWindow.showAsDropDown(choiceHead);
		}
	}
	
	@Override
	public void onResponse(RequestTask task) {
		int status = task.getStatus();
		int request_code = task.getRequestCode();
		String result = task.getDecodedData();
		switch (request_code) {
		case 1:
			// The pull indicator for the load mode is stopped before the result is handled,
			// whether the request succeeded or not.
			if(task.getLoadMode() == LoadMode.REFRESH) {
				listView.stopRefreshing();
			}else if(task.getLoadMode() == LoadMode.LOADMORE) {
				listView.stopLoadingMore();
			}
			if(status == 1) {
				this.onListResult(result);
			}else{
				showLoadError();
			}
			break;
			
		case 0: {
			if(status == 1) {
				this.onCategoriesResult(result);
			}else{
				loadLayout.showError(false);
			}
		} break;
		
		case 2:
			 // The result code carries the row position given to requestFavor.
			 int position1 = task.getResultCode();
			 this.onFavorResult(task.getDecodedData(), 2, position1);
			break;
			
		case 3:
			 int position2 = task.getResultCode();
			 this.onFavorResult(task.getDecodedData(), 3, position2);
			break;
			
		default:
			break;
		}
	}
	
	@Override
	public void onCollect(boolean isFavor, String id, String uid,int request_code,String username) {
		this.requestFavor(isFavor, id, uid,request_code,username);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_join);
		this.initData();
		this.initViews23();
	}

	@Override
	public void onOneChoiceChanged(boolean isShow) {
		if(isShow) {
			showPopup();
		}else{
			popupWindow.dismiss();
		}
	}

	@Override
	public void onRetry() {
		loadLayout.showLoading();
		// Retries the step that failed: the category request when no categories exist, otherwise
		// the first page.
		if(categories == null) {
			this.requestCategories();
		}else{
			this.loadPage(LoadMode.FISTLOAD);
		}
	}

	@Override
	public void onTwoChoiceChanged(boolean isShow) {
		if(isShow) {
			showPopup();
		}else{
			popupWindow.dismiss();
		}
	}

	@Override
	public void onRefresh() {
		// A refresh restarts from offset 0, and onListResult then replaces the list because
		// pageIndex is 0.
		pageIndex = 0;
		this.loadPage(LoadMode.REFRESH);
	}

	@Override
	public void onLoadMore() {
		this.loadPage(LoadMode.LOADMORE);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 100: {
			if(data != null) {
				try {
					// The task returned by the detail screen replaces the row at the returned
					// position. -1 is used when the extra is absent, and any failure is caught and
					// printed.
					int position = data.getIntExtra("position", -1);
					Resume model = (Resume) data.getSerializableExtra("FindRequireData");
					adapter.setItem(position, model);
				}catch(Exception e) {
					e.printStackTrace();
				}
			}
		}break;
		
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes an open popup, which runs the same reload check as any other
		// dismissal, and only leaves the screen when no popup is showing.
		if(popupWindow != null && popupWindow.isShowing()) {
			this.choiceHead.resetChoice();
			this.popupWindow.dismiss();
		}else{
			super.onBackPressed();
		}
	}
	
	
}
