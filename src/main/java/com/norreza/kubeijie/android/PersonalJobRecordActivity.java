/*
 * Lists the user's job applications in a swipe-menu list, with pull-to-refresh, paging and
 * delete-by-swipe after a confirm dialog. Three request codes share onResponse: 1 for a page of
 * the list, 2 for a delete, and 3 for a check that shows a "daily recommend" title button, which
 * opens RecomDailyJobActivity. pageIndex holds the last page loaded, and pendingDeletePosition
 * carries the confirmed row from the dialog to the delete reply. initUserInfo must run before
 * initViews, because initViews sends requests at once and they need the access token.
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

public class PersonalJobRecordActivity extends ApiActivity
        implements AdapterView.OnItemClickListener, SwipeMenuListView.OnMenuItemClickListener,
        RKLoadLayout.OnRetryListener, RKXListView.OnRefreshListener {

    private SwipeMenuListView listView;
    private InterviewAdapter adapter;
    private RKLoadLayout loadLayout;
    private UserPrefs userInfoManager;

    /**
     * Zero-based index of the last page loaded. First load and refresh reset it, and each
     * non-empty load-more page adds one.
     */
    private int pageIndex = 0;
    /**
     * Set when a delete is confirmed. It is read again when the delete reply arrives to remove
     * that row.
     */
    private int pendingDeletePosition = -1;

    /**
     * Sets up the list and its swipe menu, then sends both the first page request and the
     * daily-entrance check.
     */
    private void initViews() {
        setNavTitle(getString(R.string.personaljobrecord));

        loadLayout = (RKLoadLayout) findViewById(R.id.wkloadlayout);
        loadLayout.setRKRetryListener(this);
        loadLayout.setSmallBackground(this);
        listView = (SwipeMenuListView) findViewById(R.id.work_listV);
        listView.setRKXListViewListener(this);
        listView.setPullRefreshEnable(true);//下拉刷新
        adapter = new InterviewAdapter(this);
        adapter.setListType(1);//设置什么样子的Adapter配置
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);
        listView.setMenuCreator(createMenuCreator());
        listView.setOnMenuItemClickListener(this);
        loadJobList(0, RequestTask.LoadMode.FISTLOAD);
        //每日推荐
        loadDailyEntrance();
    }

    @Override
    protected void onRightClick() {
        startActivity(new Intent(this, RecomDailyJobActivity.class));
    }

    /**
     * Request code 3. Its reply is read raw, and only a "1" status inside "data" shows the
     * right-side title text.
     */
    private void loadDailyEntrance() {
        HashMap<String, String> params = new HashMap<>();
        params.put("view", "daily_entrance");
        params.put("access_token", userInfoManager.getAccessToken());
        sendRequestWithMode("m.php?do=resume", params, 3, null, "");
    }

    /**
     * Builds a swipe menu with one delete item, one colour and one drawable per item.
     */
    private SwipeMenuCreator createMenuCreator() {
        return SwipeMenuUtils.createMenuCreator(
                this,
                new int[]{R.color.text_color_1},
                new int[]{R.drawable.selector_delete_drawable}
        );
    }

    /**
     * A failed first load shows the error layout, whose retry calls onRetry. Refresh and load-more
     * failures show a toast and leave the current rows in place.
     */
    private void showLoadState(RequestTask.LoadMode mode, String defResult) {
        if (mode == RequestTask.LoadMode.FISTLOAD) {
            loadLayout.showError(false);
        } else if (mode == RequestTask.LoadMode.REFRESH) {
            ToastUtil.show(this, defResult);
            listView.c();
        } else {
            ToastUtil.show(this, defResult);
            listView.d();
        }
    }

    private void initUserInfo() {
        userInfoManager = UserPrefs.getInstance(this);
    }

    /**
     * The page index becomes a row window. For example, index 2 sends ls=20 and le=10. The
     * full-screen loading view is shown only on the first load.
     */
    public void loadJobList(int index, RequestTask.LoadMode mode) {
        if (mode == RequestTask.LoadMode.FISTLOAD) {
            loadLayout.showLoading();
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("view", "apply_list");
        params.put("access_token", userInfoManager.getAccessToken());
        params.put("ls", String.valueOf(index * 10));
        params.put("le", String.valueOf(10));
        sendRequestWithMode("m.php?do=resume", params, 1, mode, "");
    }

    /**
     * The row's server id is read from the adapter at the swipe position, so the adapter must not
     * change before this runs.
     */
    private void deleteJob(int position) {
        showLoading();
        HashMap<String, String> params = new HashMap<>();
        params.put("view", "del_job_apply");
        params.put("access_token", userInfoManager.getAccessToken());
        params.put("id", adapter.getItemAt(position).getId());
        sendRequestWithMode("m.php?do=resume", params, 2, null, "");
    }

    /**
     * "msg" holds the total row count on the server. First load and refresh replace the rows and
     * set pageIndex to 0, while load-more appends and adds one to pageIndex.
     */
    private void parseJobList(String response, RequestTask.LoadMode loadMode) {
        try {
            JSONObject resultObject = new JSONObject(response);
            int resultStatus = resultObject.getInt("status");
            if (resultStatus == 1) {
                int dataTotal = resultObject.getInt("msg");
                ArrayList<InviteItem> itemList = JsonModelParser.parseJobBriefs(resultObject);
                if (itemList != null && itemList.size() != 0) {
                    if (loadMode == RequestTask.LoadMode.FISTLOAD) {
                        pageIndex = 0;
                        adapter.setItems(itemList);
                        loadLayout.showSuccess(false);
                    } else if (loadMode == RequestTask.LoadMode.REFRESH) {
                        pageIndex = 0;
                        adapter.setItems(itemList);
                        listView.c();
                    } else {
                        pageIndex++;
                        adapter.addItems(itemList);
                        listView.d();
                    }
                    // Load-more stays on while the server has more rows than are shown. With a
                    // total of 25, it is on after 20 rows and off after 25.
                    listView.setPullLoadEnable(dataTotal > adapter.getCount());
                } else if (loadMode == RequestTask.LoadMode.LOADMORE) {
                    // An empty later page keeps the rows already shown.
                    listView.d();
                    listView.setPullLoadEnable(false);
                } else {
                    listView.c();
                    String emptyMessage = getString(R.string.skill_empty_value);
                    loadLayout.showEmpty(emptyMessage, false);
                }
            } else {
                // A non-success status shows the empty layout, whatever the load mode.
                loadLayout.showEmptyLayout(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            String errorMessage = getString(R.string.main_right_mymsm_soucang_faile);
            showLoadState(loadMode, errorMessage);
        }
    }

    /**
     * Parse and delete results are handled only when the task status is 1. A failed request is
     * reported only for list loads, through showLoadState.
     */
    @Override
    public void onResponse(RequestTask task) {
        hideLoading();
        int resultStatus = task.getStatus();
        int requestCode = task.getRequestCode();
        RequestTask.LoadMode loadMode = task.getLoadMode();
        if (resultStatus == 1) {
            String response = task.getResponse();
            switch (requestCode) {
                case 1:
                    parseJobList(response, loadMode);
                    break;
                case 2:
                    try {
                        JSONObject dataObject = new JSONObject(response);
                        int status = dataObject.getInt("status");
                        ToastUtil.show(this, dataObject.getString("msg"));
                        if (status == 1) {
                            // Removal uses the position stored when the delete was confirmed.
                            adapter.removeAt(pendingDeletePosition);
                            if (adapter.getCount() == 0) {
                                String emptyMessage = getString(R.string.skill_empty_value);
                                loadLayout.showEmpty(emptyMessage, false);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    try {
                        JSONObject jsonObject = new JSONObject(task.getRawResponse());
                        JSONObject jsonObject1 = jsonObject.optJSONObject("data");
                        // Only the exact string "1" counts as a success status.
                        if ("1".equals(jsonObject1.optString("status"))) {
                            setRightText("每日推荐");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        } else {
            if (requestCode == 1) {
                String errorMessage = getString(R.string.net_ungelivable);
                showLoadState(loadMode, errorMessage);
            }
        }
    }

    /**
     * The adapter index is the clicked list position minus two, and the detail screen is opened by
     * that item's id.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position >= 0) {
            Intent intent = new Intent(this, JobDetailActivity.class);
            intent.putExtra("pos_id", adapter.getItemAt(position - 2).getId());
            startActivity(intent);
        }
    }

    /**
     * Nothing is deleted until the user confirms. The position is stored first so the delete reply
     * can remove the same row.
     */
    @Override
    public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
        ConfirmDialog mConfirmDialog = new ConfirmDialog(this, getResources().getString(R.string.delete_msg_value), new ConfirmDialog.ConfirmListener() {

            @Override
            public void onOk() {
                pendingDeletePosition = position;
                deleteJob(position);

            }

            @Override
            public void onCancel() {

            }
        });
        mConfirmDialog.show();

        return false;
    }

    /**
     * Retry and refresh both reload page 0; retry also brings back the full-screen loading view.
     */
    @Override
    public void onRetry() {
        loadJobList(0, RequestTask.LoadMode.FISTLOAD);
    }

    @Override
    public void onRefresh() {
        loadJobList(0, RequestTask.LoadMode.REFRESH);
    }

    /**
     * Asks for the page after the last one loaded, so it stays in step with the pageIndex updates
     * in parseJobList.
     */
    @Override
    public void onLoadMore() {
        loadJobList(pageIndex + 1, RequestTask.LoadMode.LOADMORE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_enterpriseinvita);
        initUserInfo();
        initViews();
    }

}
