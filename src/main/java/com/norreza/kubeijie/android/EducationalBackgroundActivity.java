/*
 * Shows the signed-in user's education entries in a swipe-menu list fetched from the resume
 * endpoint with the stored access token. loadData sends request code 0x01 tagged with a LoadMode,
 * and onResponse passes the reply to handleListResponse, which replaces or appends adapter data
 * and switches the load layout. Long press and the swipe menu both open a confirm dialog that
 * stores selectedPosition; deleteItem sends request 0x02, and a successful reply removes the entry
 * at whatever selectedPosition holds when it arrives. Adding or editing opens AddEducationActivity
 * with request code 100, and a result of 100 reloads the list from scratch.
 */
package com.norreza.kubeijie.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.baoyz.swipemenulistview.SwipeMenuListView.OnMenuItemClickListener;
import com.norreza.kubeijie.android.adapter.EducationAdapter;
import com.norreza.kubeijie.android.json.JsonModelParser;
import com.norreza.kubeijie.android.model.Education;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.net.RequestTask.LoadMode;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.receiver.UpdateBroadcaster;
import com.norreza.kubeijie.android.util.SwipeMenuUtils;
import com.norreza.kubeijie.android.widget.ConfirmDialog;
import com.norreza.kubeijie.android.widget.ConfirmDialog.ConfirmListener;
import com.norreza.kubeijie.android.widget.RKLoadLayout;
import com.norreza.kubeijie.android.widget.RKXListView;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EducationalBackgroundActivity extends ApiActivity implements
		OnClickListener, OnItemClickListener, OnItemLongClickListener,
		OnMenuItemClickListener, RKLoadLayout.OnRetryListener,
		RKXListView.OnRefreshListener {

	private SwipeMenuListView listView;
	private EducationAdapter adapter;
	private RKLoadLayout loadLayout;
	/**
	 * Reset to 0 by a successful first load or refresh, raised by one per non-empty load-more
	 * page, and handed to loadData by onLoadMore.
	 */
	private int pageIndex = 0;
	/**
	 * Adapter index of the entry pending deletion; stays -1 until a delete is requested, and is
	 * read again when the delete reply arrives.
	 */
	private int selectedPosition = -1;
	private UserPrefs userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_educationalbackground);
		initUserInfo();
		initView();
	}

	private void deleteItem(int position) {
		// The loading shown here is hidden at the top of onResponse, whatever the outcome.
		showLoading();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("view", "del_info");
		params.put("access_token", userInfo.getUserAccessToken());
		params.put("del_type", "education");
		// The server deletes by the entry's own id, looked up from the adapter at the position
		// given.
		params.put("id", adapter.getEducation(position).getEduId());
		// Request code 0x02 with no LoadMode, so onResponse routes the reply to the delete branch
		// rather than the list handler.
		sendRequestWithMode("m.php?do=resume", params, 0x02, null, "");
	}

	/**
	 * Failure display per mode: a first load shows the error layout, whose retry calls onRetry;
	 * refresh and load-more make the same per-mode list calls as handleListResponse before showing
	 * the message in the empty view.
	 */
	private void showLoadState(LoadMode loadMode, String errorInfo) {
		if (loadMode == LoadMode.FISTLOAD) {
			loadLayout.showError(false);
		} else if (loadMode == LoadMode.REFRESH) {
			listView.c();
			loadLayout.showEmpty(errorInfo, true);
		} else {
			listView.d();
			loadLayout.showEmpty(errorInfo, true);
		}

	}

	private void handleListResponse(String decodedData, LoadMode loadMode) {
		try {
			JSONObject response = new JSONObject(decodedData);
			int status = response.getInt("status");
			if (status == 1) {
				// On success the "msg" field carries the total entry count as an integer; a
				// missing or non-integer value throws and ends in showLoadState.
				int totalNum = response.getInt("msg");
				ArrayList<Education> educations = JsonModelParser
						.parseCategories(response);
				if (educations != null && educations.size() != 0) {
					if (loadMode == LoadMode.FISTLOAD) {
						pageIndex = 0;
						adapter.setEducations(educations);
						loadLayout.showSuccess(false);
					} else if (loadMode == LoadMode.REFRESH) {
						pageIndex = 0;
						adapter.setEducations(educations);
						// ends the pull-to-refresh state
						listView.c();
					} else {
						pageIndex++;
						adapter.addEducations(educations);
						// ends the load-more state
						listView.d();
					}
					// Load-more stays enabled while the server reports more entries than the
					// adapter holds, e.g. total 25 with 20 shown enables it, total 20 with 20
					// shown disables it.
					listView.setPullLoadEnable(totalNum > adapter.getCount());
				} else {
					if (loadMode == LoadMode.REFRESH) {
						listView.c();
					} else if (loadMode == LoadMode.LOADMORE) {
						listView.d();
					}
					loadLayout.showEmpty(getString(R.string.skill_empty_value),
							false);
				}
			} else {
				if (loadMode == LoadMode.REFRESH) {
					listView.c();
				} else if (loadMode == LoadMode.LOADMORE) {
					listView.d();
				}
				// A non-1 server status ends any pull in progress and shows the empty layout
				// without a message.
				loadLayout.showEmptyLayout(false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Malformed JSON is reported through the same per-mode failure display as a network
			// error.
			showLoadState(loadMode,
					getString(R.string.main_right_mymsm_soucang_faile));
		}
	}

	private void initUserInfo() {
		userInfo = UserPrefs.getInstance(this);
	}

	private void initView() {
		setNavTitle(getString(R.string.educationalbackground));
		findViewById(R.id.add_btn).setOnClickListener(this);
		loadLayout = (RKLoadLayout) findViewById(R.id.wkloadlayout);
		// Listeners and the adapter are wired before loadData at the end, so the first reply finds
		// them in place.
		loadLayout.setRKRetryListener(this);
		loadLayout.setSmallBackground(this);
		listView = (SwipeMenuListView) findViewById(R.id.educa_listV);
		listView.setRKXListViewListener(this);
		listView.setPullRefreshEnable(true);
		adapter = new EducationAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		listView.setMenuCreator(createMenuCreator());
		listView.setOnMenuItemClickListener(this);
		loadData(0, LoadMode.FISTLOAD);
	}

	private SwipeMenuCreator createMenuCreator() {
		// One swipe button: the single colour and single drawable arrays describe the same delete
		// item, so their lengths must match.
		return SwipeMenuUtils.createMenuCreator(this,
				new int[] { R.color.text_color_1 },
				new int[] { R.drawable.selector_delete_drawable });
	}

	public void loadData(int page, LoadMode loadMode) {
		if (loadMode == LoadMode.FISTLOAD) {
			loadLayout.showLoading();
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("view", "get_education");
		params.put("access_token", userInfo.getUserAccessToken());
		sendRequestWithMode("m.php?do=resume", params, 0x01, loadMode, "");
	}

	@Override
	public void onResponse(RequestTask requestTask) {
		hideLoading();
		int status = requestTask.getStatus();
		int requestCode = requestTask.getRequestCode();
		LoadMode loadMode = requestTask.getLoadMode();
		// This status comes from the request layer; the JSON "status" inside the decoded data is
		// the server's own result and is checked separately.
		if (status == 1) {
			String decodedData = requestTask.getDecodedData();
			switch (requestCode) {
			case 0x01:
				handleListResponse(decodedData, loadMode);
				break;
			case 0x02:
				try {
					JSONObject jsonObject = new JSONObject(decodedData);
					int statu = jsonObject.getInt("status");
					// The server's message is toasted whether the delete succeeded or not.
					ToastUtil.show(this, jsonObject.getString("msg"));
					if (statu == 1) {
						adapter.removeEducation(selectedPosition);
						// Removing the last entry switches to the empty view, as an empty list
						// reply would.
						if (adapter.getCount() == 0) {
							loadLayout.showEmpty(
									getString(R.string.skill_empty_value),
									false);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		} else {
			// A failed delete request shows nothing beyond hiding the loading indicator.
			if (requestCode == 0x01) {
				showLoadState(loadMode, getString(R.string.net_ungelivable));
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter position excludes header views, so a negative index means a header was
		// tapped and is ignored.
		int index = position - listView.getHeaderViewsCount();
		if (index >= 0) {
			Intent intent = new Intent(this, AddEducationActivity.class);
			// flag 1 plus the entry under "data" opens the editor on that entry; the add button
			// opens it with no extras.
			intent.putExtra("flag", 1);
			intent.putExtra("data", adapter.getEducation(index));
			startActivityForResult(intent, 100);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		selectedPosition = position - listView.getHeaderViewsCount();
		ConfirmDialog confirmDialog = new ConfirmDialog(this, getResources()
				.getString(R.string.delete_msg_value), new ConfirmListener() {
			@Override
			public void onOk() {
				deleteItem(selectedPosition);
			}

			@Override
			public void onCancel() {
			}

		});
		confirmDialog.show();
		// Returning true consumes the long press so the item click does not also fire.
		return true;
	}

	@Override
	public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
		// The swipe menu position is stored without subtracting header views, unlike
		// onItemLongClick.
		selectedPosition = position;
		ConfirmDialog confirmDialog = new ConfirmDialog(this, getResources()
				.getString(R.string.delete_msg_value), new ConfirmListener() {
			@Override
			public void onOk() {
				deleteItem(selectedPosition);
			}

			@Override
			public void onCancel() {
			}

		});
		confirmDialog.show();
		// Returning false lets the swipe menu library close the menu after the click.
		return false;
	}

	@Override
	public void onRetry() {
		loadData(0, LoadMode.FISTLOAD);
	}

	@Override
	public void onRefresh() {
		loadData(0, LoadMode.REFRESH);
	}

	@Override
	public void onLoadMore() {
		loadData(pageIndex, LoadMode.LOADMORE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 100:
			switch (resultCode) {
			// Only result 100 from the editor triggers a broadcaster registration and a full
			// reload; other results leave the list as is.
			case 100:
				UpdateBroadcaster.register(this);
				loadData(0, LoadMode.FISTLOAD);
				break;
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_btn:
			startActivityForResult(new Intent(this, AddEducationActivity.class),
					100);
			break;
		}
	}
}
