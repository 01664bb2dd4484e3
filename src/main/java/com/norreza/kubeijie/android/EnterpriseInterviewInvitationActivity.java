/*
 * Shows the signed-in user's interview invitations in a paged, pull-to-refresh swipe list and lets
 * each one be deleted after a confirmation. onCreate sets up the user prefs and views, then
 * loadInvites fetches pages of ten through sendRequestWithMode. List requests are tagged with code
 * 1 and deletes with code 2, so onResponse can dispatch them. parseInviteList replaces or appends
 * adapter items according to the LoadMode and keeps pageIndex in step with the pages loaded. A
 * delete starts from the swipe menu, which records selectedPosition, and that row is removed from
 * the adapter only once the server reports success.
 */
package com.norreza.kubeijie.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.norreza.kubeijie.android.adapter.InterviewAdapter;
import com.norreza.kubeijie.android.json.JsonModelParser;
import com.norreza.kubeijie.android.model.InviteItem;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.net.RequestTask.LoadMode;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.util.SwipeMenuUtils;
import com.norreza.kubeijie.android.widget.ConfirmDialog;
import com.norreza.kubeijie.android.widget.RKLoadLayout;
import com.norreza.kubeijie.android.widget.RKXListView;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 面试邀请
 *
 */
public class EnterpriseInterviewInvitationActivity extends ApiActivity implements
		AdapterView.OnItemClickListener, SwipeMenuListView.OnMenuItemClickListener, RKLoadLayout.OnRetryListener,
        RKXListView.OnRefreshListener{

	private RKLoadLayout loadLayout;
	private SwipeMenuListView listView;
	private InterviewAdapter adapter;
	private UserPrefs userManager;
	
	/**
	 * Zero-based index of the last page merged into the adapter. It is reset to 0 on first load or
	 * refresh and advances only when a load-more page returns items.
	 */
	private int pageIndex = 0;
	/**
	 * Row chosen in the swipe menu. Both the confirm dialog and the delete response read it again,
	 * so it must stay unchanged until the delete completes.
	 */
	private int selectedPosition = -1;
	
	/**
	 * Sends the delete as request code 2 with no LoadMode, so onResponse routes it to the delete
	 * branch rather than to the list parser.
	 */
	private void deleteInvite(int position) {
		showLoading();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("view", "del_job_invite");
		map.put("access_token", userManager.getAccessToken());
		map.put("id", adapter.getItemAt(position).getId());
		sendRequestWithMode("m.php?do=resume", map, 2, null, "");
	}
	/**
	 * A failed first load shows the error view without a message; refresh and load-more failures
	 * show the empty view with msg instead.
	 */
	private void showLoadStatus(final LoadMode loadmode, String msg) {
		if (loadmode == LoadMode.FISTLOAD) {
			loadLayout.showError(false);
		} else if (loadmode == LoadMode.REFRESH) {
			loadLayout.showEmpty(msg, true);
		} else {
			loadLayout.showEmpty(msg, true);
		}
	}
	
	private void parseInviteList(String data, final LoadMode loadmode) {
		try {
			JSONObject json = new JSONObject(data);
			int status = json.getInt("status");
			if (status == 1) {
				
				// Here the msg field carries the total invitation count, which is used below to
				// decide whether more pages remain.
				int count = json.getInt("msg");
				ArrayList<InviteItem> list = JsonModelParser.parseJobBriefs(json);

				if (list != null && list.size() != 0) {

					if (loadmode == LoadMode.FISTLOAD) {
						pageIndex = 0;
						adapter.setItems(list);
						loadLayout.showSuccess(false);
					} else if (loadmode == LoadMode.REFRESH) {
						pageIndex = 0;
						adapter.setItems(list);
						listView.c();
					} else {
						pageIndex++;
						adapter.addItems(list);
						listView.d();
					}

					// More pages remain while the total exceeds the rows loaded so far. With 25
					// invitations, after the second page (pageIndex 1) 25 - 20 = 5 keeps load-more
					// on; after the third page 25 - 30 is negative, so it is turned off.
					boolean isLoadEnable =((count - 10 * (pageIndex + 1)) > 0) ?true : false;
					listView.setPullLoadEnable(isLoadEnable);

				} else {
					loadLayout.showEmpty(
							getString(R.string.skill_empty_value), false);
				}

			} else {
				loadLayout.showEmptyLayout(false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			showLoadStatus(loadmode,
					getString(R.string.main_right_mymsm_soucang_faile));
		}
	}
	
	
	private void initUser() {
		userManager = UserPrefs.getInstance(this);
	}
	
	private void initView() {
		
		setNavTitle(getString(R.string.enterpriseinterviewinvitation));
		
		loadLayout = (RKLoadLayout) findViewById(R.id.wkloadlayout);
		loadLayout.setRKRetryListener(this);
		loadLayout.setSmallBackground(this);
		listView = (SwipeMenuListView) findViewById(R.id.work_listV);
		
		listView.setRKXListViewListener(this);
		listView.setPullRefreshEnable(true);

        adapter = new InterviewAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setMenuCreator(createMenuCreator());
		listView.setOnMenuItemClickListener(this);
		// Runs last because the load needs loadLayout and the adapter, which are set up above.
		loadInvites(0, LoadMode.FISTLOAD);
		
	}
	
	private SwipeMenuCreator createMenuCreator() {
		return SwipeMenuUtils.createMenuCreator(this,
				new int[] { R.color.text_color_1 },
				new int[] { R.drawable.selector_delete_drawable });

	}
	
	public void loadInvites(int page, LoadMode loadmode) {
		if (loadmode == LoadMode.FISTLOAD) {
			loadLayout.showLoading();
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("view", "invite_list");
		map.put("access_token", userManager.getAccessToken());
		// ls is the row offset and le the page size, so page 2 asks for ten rows starting at
		// offset 20.
		map.put("ls", String.valueOf(page * 10));
		map.put("le", String.valueOf(10));

		sendRequestWithMode("m.php?do=resume", map, 1, loadmode, "");

	}

	@Override
	public void onResponse(RequestTask task) {
		hideLoading();
		int status = task.getStatus();
		int requestCode = task.getRequestCode();
		LoadMode loadmode = task.getLoadMode();
		// Only a successful transport status reaches the parsers. A failed delete shows nothing,
		// and only a failed list load updates the load layout.
		if(status == 1){
			String data = task.getDecodedData();
			switch (requestCode) {
			
			case 1:
				parseInviteList(data, loadmode);
				break;
			case 2:
				try {
					JSONObject json = new JSONObject(data);
					int delStatus = json.getInt("status");
					ToastUtil.show(this, json.getString("msg"));
					if (delStatus == 1) {
                        // Uses the position saved by onMenuItemClick, because the response carries
                        // no row index.
                        adapter.removeAt(selectedPosition);
						if (adapter.getCount() == 0) {
							loadLayout.showEmpty(
									getString(R.string.skill_empty_value), false);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		} else{
			if(requestCode == 1){
				showLoadStatus(loadmode, getString(R.string.net_ungelivable));
            }
        }
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(position >= 0){
			Intent intent = new Intent(this,JobDetailActivity.class);
			// The adapter index is taken as the click position minus two.
			intent.putExtra("pos_id", adapter.getItemAt(position-2).getId());
            startActivity(intent);
		}
	}

	@Override
	public boolean onMenuItemClick(int position, SwipeMenu menu,
			int index) {
		// Saved before the dialog opens, so that onOk and the later delete response both act on
		// this row.
		selectedPosition = position;
		new ConfirmDialog(this,getResources().getString(R.string.delete_msg_value), new ConfirmDialog.ConfirmListener() {

			@Override
			public void onOk() {
				deleteInvite(selectedPosition);
			}

			@Override
			public void onCancel() {
				
			}
		}).show();
		return false;
	}

	@Override
	public void onRetry() {
		loadInvites(0, LoadMode.FISTLOAD);
	}

	@Override
	public void onRefresh() {
		loadInvites(0, LoadMode.REFRESH);
	}

	@Override
	public void onLoadMore() {
		// Requests the page after the last one merged; pageIndex itself only advances once that
		// page's items arrive.
		loadInvites(pageIndex + 1, LoadMode.LOADMORE);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_enterpriseinvita);
		// initUser must run first because initView starts the first load, and that load reads the
		// access token.
		initUser();
		initView();
	}
}
