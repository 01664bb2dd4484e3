/*
 * Lists the user's work history entries from the server and lets them be added, edited and
 * deleted. initView wires the swipe list and load layout and starts the first load. Retry,
 * pull-to-refresh and load more all go through loadData, which sends the same "get_work" request
 * tagged with a load mode. onResponse routes the reply to parseList, which uses that mode to
 * choose the load layout's success, empty or error state and the list's c() or d() call. Deletion
 * asks for confirmation and then sends a "del_info" request; selectedPosition tells onResponse
 * which row to remove. Adding and editing open AddWorkExperienceActivity with request code 100.
 */
package com.norreza.kubeijie.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.norreza.kubeijie.android.adapter.WorkHistoryAdapter;
import com.norreza.kubeijie.android.json.JsonModelParser;
import com.norreza.kubeijie.android.model.WorkHistoryEntry;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.receiver.UpdateBroadcaster;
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
 * 工作经历页面
 */
public class WorkExperienceActivity extends ApiActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        SwipeMenuListView.OnMenuItemClickListener, RKLoadLayout.OnRetryListener, RKXListView.OnRefreshListener {

    /**
     * Replaced on first load and refresh, appended to on load more, and shrunk by one row after a
     * successful delete.
     */
    private WorkHistoryAdapter adapter;
    private UserPrefs userSession;
    private SwipeMenuListView listView;
    /**
     * Last page loaded: reset to 0 by first load and refresh, and raised by one on each load-more
     * reply that brings entries.
     */
    private int pageIndex = 0;
    private RKLoadLayout loadLayout;
    /**
     * Row chosen for deletion, as an adapter index; -1 until a row is picked.
     */
    private int selectedPosition = -1;

    private void deleteItem(int postion) {
        // The dialog shown here is hidden again by onResponse.
        showLoading();
        HashMap<String, String> params = new HashMap<>();
        params.put("view", "del_info");
        params.put("access_token", userSession.getUserAccessToken());
        params.put("del_type", "work");
        // The entry's job id names the record to delete; postion must be a valid adapter index.
        params.put("id", adapter.getItemAt(postion).getJobId());
        // Sent with 2 where loadData sends 1; onResponse's case 2 handles the delete reply and
        // uses no load mode for it.
        sendRequestWithMode("m.php?do=resume", params, 2, null, "");
    }

    /**
     * 展示加载状态
     *
     * @param loadMode loadMode
     * @param message  数据加载错误message
     */
    private void showLoadState(RequestTask.LoadMode loadMode, String message) {
        // Used when the list request fails or its reply cannot be parsed. A first load shows the
        // error state, and the load layout was given this activity as its retry listener.
        if (loadMode == RequestTask.LoadMode.FISTLOAD) {//第一次加载
            loadLayout.showError(false);
        } else if (loadMode == RequestTask.LoadMode.REFRESH) {//刷新
            // The list's c() follows a refresh and d() follows a load more, the same pairing
            // parseList uses.
            listView.c();
            loadLayout.showEmpty(message, true);
        } else {//加载更多
            listView.d();
            loadLayout.showEmpty(message, true);
        }
    }

    /**
     * 解析结果
     *
     * @param jsonStr  返回的结果
     * @param loadMode loadMode
     */
    private void parseList(String jsonStr, RequestTask.LoadMode loadMode) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            int status = jsonObject.getInt("status");
            if (status == 1) {
                // On success, "msg" is read as an integer count, which is later compared with the
                // adapter size.
                int count = jsonObject.getInt("msg");
                ArrayList<WorkHistoryEntry> infos = JsonModelParser.parseNotices(jsonObject);
                // An empty page shows the empty text in every mode, after the c() or d() call that
                // matches a refresh or load more.
                if (infos == null || infos.size() == 0) {
                    if (loadMode == RequestTask.LoadMode.REFRESH) {
                        listView.c();
                    } else if (loadMode == RequestTask.LoadMode.LOADMORE) {
                        listView.d();
                    }
                    loadLayout.showEmpty(getString(R.string.skill_empty_value), false);
                } else {
                    if (loadMode == RequestTask.LoadMode.FISTLOAD) {
                        pageIndex = 0;//第一页
                        adapter.setItems(infos);
                        loadLayout.showSuccess(false);
                    } else if (loadMode == RequestTask.LoadMode.REFRESH) {
                        pageIndex = 0;
                        adapter.setItems(infos);
                        listView.c();
                    } else {
                        pageIndex++;//页数 +1
                        adapter.addItems(infos);
                        listView.d();
                    }
                    // Load more stays enabled while the count exceeds the rows held: with a count
                    // of 25 and 10 rows it stays on, and once the rows reach 25 it turns off.
                    listView.setPullLoadEnable(count > adapter.getCount());
                }
            } else {
                // A body status other than 1 shows the generic empty layout rather than the error
                // state.
                if (loadMode == RequestTask.LoadMode.REFRESH) {
                    listView.c();
                } else if (loadMode == RequestTask.LoadMode.LOADMORE) {
                    listView.d();
                }
                loadLayout.showEmptyLayout(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // An unparsable body gets the same handling as a failed request, with the failure text
            // as its message.
            showLoadState(loadMode, getString(R.string.main_right_mymsm_soucang_faile));
        }

    }

    private void initUserSession() {
        userSession = UserPrefs.getInstance(this);
    }

    /**
     * 初始化view
     */
    private void initView() {
        setNavTitle(getString(R.string.workexpenrice));
        findViewById(R.id.add_btn).setOnClickListener(this);

        loadLayout = (RKLoadLayout) findViewById(R.id.wkloadlayout);
        loadLayout.setRKRetryListener(this);
        loadLayout.setSmallBackground(this);
        listView = (SwipeMenuListView) findViewById(R.id.work_listV);
        listView.setRKXListViewListener(this);
        listView.setPullRefreshEnable(true);
        adapter = new WorkHistoryAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setMenuCreator(createMenuCreator());
        listView.setOnMenuItemClickListener(this);
        // The first request goes out as soon as the views are wired, so userSession must already
        // be set; onCreate does this by calling initUserSession first.
        loadData(0, RequestTask.LoadMode.FISTLOAD);
    }

    /**
     *
     * @return return a MenuCreator
     */
    private SwipeMenuCreator createMenuCreator() {
        int textColor = R.color.text_color_1;
        int icon = R.drawable.selector_delete_drawable;
        // Builds one menu item, a delete icon with the given text colour; onMenuItemClick does not
        // check which item was tapped.
        return SwipeMenuUtils.createMenuCreator(this, new int[]{textColor}, new int[]{icon});
    }

    /**
     * 获取数据
     */
    public void loadData(int pageNum, RequestTask.LoadMode loadMode) {
        // Only the first load switches the layout to its full-screen loading state; refresh and
        // load more leave the layout as it is.
        if (loadMode == RequestTask.LoadMode.FISTLOAD) {
            loadLayout.showLoading();
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("view", "get_work");
        params.put("access_token", userSession.getUserAccessToken());
        // Request 1 is the list fetch; onResponse reads the load mode back from the task to decide
        // how to update the views.
        sendRequestWithMode("m.php?do=resume", params, 1, loadMode, "");
    }

    @Override
    public void onResponse(RequestTask requestTask) {
        // Runs for every reply; for list replies, where no dialog was shown, hiding does nothing.
        hideLoading();
        int status = requestTask.getStatus();
        int requestCode = requestTask.getRequestCode();
        RequestTask.LoadMode loadMode = requestTask.getLoadMode();
        // The task status is checked first, and each body carries its own "status" field, checked
        // separately below.
        if (status == 1) {
            String jsonStr = requestTask.getDecodedData();
            switch (requestCode) {
                case 1://获取工作经历
                    parseList(jsonStr, loadMode);
                    break;
                case 2://删除
                    try {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        int deleteResult = jsonObject.getInt("status");
                        // The server's message is shown whatever the delete result.
                        ToastUtil.show(this, jsonObject.getString("msg"));
                        if (deleteResult == 1) {//删除成功
                            // selectedPosition still holds the row confirmed in the dialog, so one
                            // row is removed locally without reloading the list.
                            adapter.removeAt(selectedPosition);
                            if (adapter.getCount() == 0) {
                                loadLayout.showEmpty(getString(R.string.skill_empty_value), false);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        } else {
            // A failed delete shows nothing; only the list request updates the load state here.
            if (requestCode == 1) {
                showLoadState(loadMode, getString(R.string.net_ungelivable));
            }
        }
    }


    @Override
    public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
        // Stored so that the dialog callback and the later delete reply both use the same row.
        selectedPosition = position;
        new ConfirmDialog(this, getResources().getString(R.string.delete_msg_value),
                new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onOk() {
                        deleteItem(selectedPosition);
                    }

                    @Override
                    public void onCancel() {

                    }
                }).show();
        return false;
    }

    @Override
    public void onRetry() {
        // Retry restarts from the first load, showing the full loading state again.
        loadData(0, RequestTask.LoadMode.FISTLOAD);
    }

    @Override
    public void onRefresh() {
        loadData(0, RequestTask.LoadMode.REFRESH);
    }

    @Override
    public void onLoadMore() {
        // Asks for the page after the last one loaded; pageIndex moves only when a reply brings
        // entries.
        loadData(pageIndex + 1, RequestTask.LoadMode.LOADMORE);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                switch (resultCode) {
                    // A result of 100 from the add or edit screen notifies other screens through
                    // UpdateBroadcaster and reloads the list from the start; any other result
                    // changes nothing.
                    case 100://添加成功
                        UpdateBroadcaster.broadcast(this);
                        loadData(0, RequestTask.LoadMode.FISTLOAD);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_btn:
                // Request code 100 is shared with editing, so onActivityResult treats adding and
                // editing alike.
                startActivityForResult(new Intent(this, AddWorkExperienceActivity.class), 100);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_workexperience);
        // The session must exist before initView sends the first request.
        initUserSession();
        initView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows come first, so their positions give negative indexes and are ignored.
        int index = position - listView.getHeaderViewsCount();
        if (index >= 0) {
            Intent it = new Intent(this, AddWorkExperienceActivity.class);
            // Passes flag 1 and the tapped entry, while the add button passes neither.
            it.putExtra("flag", 1);
            it.putExtra("data", adapter.getItemAt(index));
            startActivityForResult(it, 100);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Converted to an adapter index so that deleteItem and removeAt can use it directly.
        selectedPosition = position - listView.getHeaderViewsCount();//返回点击item在listView中的位置
        new ConfirmDialog(this, getResources().getString(R.string.delete_msg_value),
                new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onOk() {
                        deleteItem(selectedPosition);
                    }

                    @Override
                    public void onCancel() {

                    }
                }).show();
        // Returning true consumes the long press, so onItemClick does not also fire.
        return true;
    }
}
