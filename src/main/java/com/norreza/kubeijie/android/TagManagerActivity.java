/*
 * Loads the user's tags as groups of child tags, each flagged by "show", and lets the user toggle
 * them in a pinned-header expandable list before submitting. The load uses request code 1 and the
 * submit uses code 2; onResponse sends them to parseTags and saveTags. Right after loading, the
 * selection is captured as a string in originalSelection, so submitTags can refuse an empty or
 * unchanged selection. After a successful save, the selected tags go back to the caller as the
 * "skills" extra with result code 101, and the activity finishes.
 */
package com.norreza.kubeijie.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.norreza.kubeijie.android.adapter.TagManagerAdapter;
import com.norreza.kubeijie.android.model.ItemGroup;
import com.norreza.kubeijie.android.model.LinkItem;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.util.JsonWrapper;
import com.norreza.kubeijie.android.widget.PinnedHeaderExpandableListView;
import com.norreza.kubeijie.android.widget.RKLoadLayout;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TagManagerActivity extends ApiActivity implements
		View.OnClickListener, PinnedHeaderExpandableListView.HeaderUpdateListener,
		RKLoadLayout.OnRetryListener {

	private RKLoadLayout loadLayout;
	private PinnedHeaderExpandableListView listView;

	private TagManagerAdapter adapter;

	private UserPrefs accountManager;

	/**
	 * groups holds every group, while items and selectedNames hold only the tags the server
	 * flagged with show == 1, which form the initial selection handed to the adapter.
	 */
	private ArrayList<ItemGroup> groups;
	private ArrayList<LinkItem> items;
	private ArrayList<String> selectedNames;

	private String selectedText;
	private String originalSelection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_tag_manager);

		initData();
		bindViews();
	}

	private void parseTags(String data) {
		try {
			JSONObject jsonObject = new JSONObject(data);
			int status = jsonObject.getInt("status");
			if (status == 1) {
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				int size = jsonArray.length();
				for (int i = 0; i < size; i++) {
					ItemGroup itemGroup = new ItemGroup();
					// jsonObject is reused for each group element, because the outer response
					// object is not needed once "data" has been read.
					jsonObject = jsonArray.getJSONObject(i);
					// A group's tag and name come from its nested "pid" object, not from the
					// element itself.
					itemGroup.setTag(jsonObject.getJSONObject("pid")
							.getString("indus_id"));
					itemGroup.setName(jsonObject.getJSONObject("pid")
							.getString("indus_name"));

					JSONArray jsonarry = jsonObject.getJSONArray("body");
					// This local list shadows the field: it collects every child of the current
					// group, while this.items collects only the shown children across all groups.
					ArrayList<LinkItem> items = new ArrayList<LinkItem>();
					int bodysize = jsonarry.length();
					for (int j = 0; j < bodysize; j++) {
						LinkItem item = new LinkItem();
						JSONObject jsonObj = jsonarry.getJSONObject(j);
						String stag = jsonObj.getString("indus_id");
						// The tag id goes into title, the display name into url, and the show flag
						// into sortOrder.
						item.setTitle(stag);
						item.setUrl(jsonObj.getString("indus_name"));
						int show = jsonObj.getInt("show");
						item.setSortOrder(show);

						items.add(item);
						// A show value of 1 marks a tag as already chosen; a child {indus_id:"5",
						// show:1} puts "5" into selectedNames and its item into this.items.
						if (show == 1) {
							this.items.add(item);
							selectedNames.add(stag);
						}
					}
					itemGroup.setItems(items);
					groups.add(itemGroup);
				}

				// The adapter is created only after a successful parse; until then it stays null,
				// which onClick checks before submitting.
				adapter = new TagManagerAdapter(this, this.items, selectedNames);
				adapter.setGroups(groups);
				listView.setAdapter(adapter);
				// This snapshot is what submitTags compares against to detect an unchanged
				// selection.
				originalSelection = adapter.getSelectedNames();
				loadLayout.showSuccess(false);
			} else {
				// When the status is not 1, the server's own message is shown in the empty layout.
				loadLayout.showEmpty(JsonWrapper.getMessage(jsonObject), false);
			}
		} catch (Exception e) {
			e.printStackTrace();
			loadLayout.showEmptyDefault(false);
		}

	}

	private void saveTags(String data) {
		try {
			JSONObject json = new JSONObject(data);
			int status = json.getInt("status");
			// The server message is shown whatever the status; only status 1 returns the result
			// and finishes.
			ToastUtil.show(this, JsonWrapper.getMessage(json));
			if (status == 1) {
				Intent intent = new Intent();
				intent.putExtra("skills", adapter.getSelectedTags());
				setResult(101, intent);
				finish();

			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.show(this, getString(R.string.main_right_mymsm_soucang_faile));
		}
	}

	private void initData() {
		accountManager = UserPrefs.getInstance(this);

		groups = new ArrayList<ItemGroup>();
		items = new ArrayList<LinkItem>();
		selectedNames = new ArrayList<String>();
	}

	private void bindViews() {
		setNavTitle(getString(R.string.manager_tag));

		loadLayout = (RKLoadLayout) findViewById(R.id.rkLoadLayout);
		listView = (PinnedHeaderExpandableListView) findViewById(R.id.exp_listv);
		listView.setOnHeaderUpdateListener(this);

		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// The adapter flips the tag; returning false leaves the list's own child-click
				// handling in place.
				adapter.toggleTag(groupPosition, childPosition);
				return false;
			}
		});
		loadLayout.setRKRetryListener(this);

		findViewById(R.id.ok_btn).setOnClickListener(this);
		// The load starts from here, after listView and loadLayout are bound, because parseTags
		// and the loading calls use both.
		loadTags();
	}

	private void loadTags() {
		loadLayout.showLoading();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("view", "edittag");
		params.put("access_token", accountManager.getUserAccessToken());
		sendRequestWithMode("m.php?do=tag", params, 1, null, "");
	}

	private void submitTags() {
		selectedText = adapter.getSelectedNames();
		// An empty string from the adapter means no tag is selected.
		if (selectedText.equals("")) {
			ToastUtil.show(this, getString(R.string.manager_null));
		} else if (originalSelection.equals(selectedText)) {
			ToastUtil.show(this, getString(R.string.manager_unChange));
		} else {
			showLoading();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("view", "deltag");
			params.put("access_token", accountManager.getUserAccessToken());
			// The whole selection is sent as a single string under "str".
			params.put("str", selectedText);
			sendRequestWithMode("m.php?do=tag", params, 2, null, "");
		}
	}

	@Override
	public void bindGroupHeader(View header, int gPosition) {
		ItemGroup group = (ItemGroup) adapter.getGroup(gPosition);
		TextView textView = (TextView) header
				.findViewById(R.id.tagmanager_group_textV);
		CheckBox checkBox = (CheckBox) header
				.findViewById(R.id.tagmanager_group_IV);

		textView.setText(group.getName());
		// The pinned header's checkbox mirrors whether that group is currently expanded.
		checkBox.setChecked(listView.isGroupExpanded(gPosition));
	}

	@Override
	public void onResponse(RequestTask request) {
		// Only submitTags opens the loading dialog, but it is closed for every reply.
		hideLoading();
		int status = request.getStatus();
		int requestCode = request.getRequestCode();
		if (status == 1) {
			String data = request.getDecodedData();
			switch (requestCode) {
			case 1:
				parseTags(data);
				break;
			case 2:
				saveTags(data);
				break;
			default:
				break;
			}
		} else {
			// A failed load shows the error layout, whose retry calls loadTags; a failed submit
			// only closes the dialog.
			if (requestCode == 1) {
				loadLayout.showError(false);
			}
		}
	}

	@Override
	public void onRetry() {
		loadTags();
	}

	@Override
	public View onCreateHeaderView() {

		return LayoutInflater.from(this).inflate(
				R.layout.adapter_tagmanager_group, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok_btn:
			if (adapter == null) {
				ToastUtil.show(this, getString(R.string.data_initialize));
			} else {
				submitTags();
			}
			break;

		default:
			break;
		}
	}

}
