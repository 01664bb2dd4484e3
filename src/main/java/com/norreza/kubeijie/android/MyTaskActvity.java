/*
 * Lists the user's tasks in pages of 10, filtered by a category and a status picked from a
 * dropdown popup. Startup requests the categories (code 0). parseCategories picks the first
 * category and its first status as the filter and loads page 0 (code 1), and parseTaskList fills
 * or extends the adapter and advances pageIndex. The popup is built on first use; when it is
 * dismissed, it reloads from page 0 only if the filter differs from the one last sent.
 * Pull-to-refresh restarts at page 0, load-more continues from pageIndex, and a detail screen
 * opened from an item can hand back an updated item.
 */
package com.norreza.kubeijie.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.norreza.kubeijie.android.adapter.ViewOnlyRequireAdapter;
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
import com.norreza.kubeijie.android.widget.RKLoadLayout;
import com.norreza.kubeijie.android.widget.RKXListView;
import com.norreza.kubeijie.android.widget.TaskChoiceView;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的任务列表
 **/
public class MyTaskActvity extends ApiActivity implements ChoiceHeadView.ChoiceHeadListener,
        RKLoadLayout.OnRetryListener, RKXListView.OnRefreshListener {
    private LayoutInflater inflater;
    private UserPrefs userSession;
    private RKLoadLayout loadLayout;
    private ChoiceHeadView choiceHead;
    private PopupWindow popupWindow;
    private RKXListView listView;
    private ViewOnlyRequireAdapter taskAdapter;
    private TaskChoiceView taskChoiceView;
    private View popupContentView;
    private ArrayList<TreeItem> categories;
    /**
     * Index of the next page to load; reset to 0 for a first load or refresh, and raised by one
     * after each non-empty page.
     */
    private int pageIndex = 0;
    /**
     * Category and status codes picked in the popup, sent as "opp" and "task_status".
     */
    private String selectedCategory = "";
    private String selectedStatus = "";
    /**
     * Filter last sent by loadTasks; onDismiss compares the picked codes against these to decide
     * whether to reload.
     */
    private String lastCategory = "";
    private String lastStatus = "";
    /**
     * Set when a category is picked; the next onChildSelected then records the status without
     * closing the popup, and clears the flag.
     */
    private boolean suppressNextChange = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_join);
        initAdapter();
        initViews();
    }

    private void initAdapter() {
        inflater = LayoutInflater.from(this);
        userSession = UserPrefs.getInstance(this);
        taskAdapter = new ViewOnlyRequireAdapter(this);
    }

    private void initViews() {
        setNavTitle(getString(R.string.mytask));
        loadLayout = (RKLoadLayout) findViewById(R.id.rkLoadLayout);
        choiceHead = (ChoiceHeadView) findViewById(R.id.choiceheadview);
        listView = (RKXListView) findViewById(R.id.require_listV);
        choiceHead.setOneText(getString(R.string.slide_right_0_item1));
        choiceHead.setTwoText(getString(R.string.task_zt));
        choiceHead.setOnChoiceChangeListener(this);
        listView.setAdapter(taskAdapter);
        loadLayout.setRKRetryListener(this);
        // The loading view stays up through the category request and the first task page.
        loadLayout.showLoading();
        listView.setRKXListViewListener(this);
        listView.setPullRefreshEnable(true);
        // Load-more stays off until parseTaskList finds that the total exceeds the tasks loaded.
        listView.setPullLoadEnable(false);
        // Categories must arrive before any task request, because loadTasks sends the codes that
        // parseCategories sets.
        requestCategories();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Resume FindRequireData = (Resume) parent.getAdapter().getItem(position);
                if (null != FindRequireData) {
                    Intent layout = new Intent(MyTaskActvity.this, TaskDetailActivity.class);
                    layout.putExtra("FindRequireData", FindRequireData);
                    // The detail screen receives the click position minus 2; the "position" it
                    // returns goes straight to taskAdapter.setItem in onActivityResult.
                    layout.putExtra("position", position - 2);
                    startActivityForResult(layout, 100);
                }
            }
        });
    }

    private void requestCategories() {
        HashMap<String, String> requestData = new HashMap<String, String>();
        requestData.put("access_token", userSession.getUserAccessToken());
        requestData.put("view", "model_list");
        requestData.put("action", "release");
        // Request code 0 routes the reply to parseCategories.
        sendRequestWithMode("m.php?do=my", requestData, 0, null, "0");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                if (data != null) {
                    try {
                        // A missing extra gives -1; any exception from the cast or setItem is
                        // caught and printed.
                        int position = data.getIntExtra("position", -1);
                        Resume FindRequireData = (Resume) data
                                .getSerializableExtra("FindRequireData");
                        taskAdapter.setItem(position, FindRequireData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Built lazily by showPopup on first use; if categories has not loaded by then, the choice
     * view gets no data.
     */
    private void initPopup() {
        popupContentView = inflater.inflate(R.layout.layout_popup_choice, null);
        popupContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choiceHead.resetChoice();
                popupWindow.dismiss();
            }
        });
        popupWindow = PopupHelper.createPopupWindow(this, popupContentView);
        // With focus and outside touches off, the popup closes only through its background tap,
        // close button, reselect, a status pick, the head toggle or the back key.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                listView.setEnabled(true);
                listView.setPullRefreshEnable(true);
                // Reloads only when the filter changed. Picking category "c" and status "d" after
                // loading "a"/"b" reloads; picking the loaded pair again does not.
                if (!lastCategory.equals(selectedCategory) || !lastStatus.equals(selectedStatus)) {
                    pageIndex = 0;
                    lastCategory = selectedCategory;
                    lastStatus = selectedStatus;
                    loadLayout.showLoading();
                    loadTasks(LoadMode.FISTLOAD);
                }
            }
        });
        taskChoiceView = (TaskChoiceView) popupContentView.findViewById(R.id.task_choiceV);
        if (categories != null) {
            // The first category's statuses are shown at the start.
            taskChoiceView.setData(categories, categories.get(0).getChildren());
        }
        taskChoiceView.setOnChoiceListener(new TaskChoiceView.OnChoiceListener() {

            @Override
            public void onReselected() {
                choiceHead.resetChoice();
                popupWindow.dismiss();
            }

            @Override
            public void onFatherSelected(String selectedCategory, int position) {
                MyTaskActvity.this.selectedCategory = selectedCategory;
                suppressNextChange = true;
                taskChoiceView.setChildView(categories.get(position).getChildren());
            }

            @Override
            public void onChildSelected(String selectedStatus) {
                MyTaskActvity.this.selectedStatus = selectedStatus;
                if (suppressNextChange) {
                    suppressNextChange = false;
                } else {
                    choiceHead.resetChoice();
                    popupWindow.dismiss();
                }
            }
        });
        popupContentView.findViewById(R.id.head_close_pop).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        choiceHead.resetChoice();
                        popupWindow.dismiss();
                    }
                });
    }

    @Override
    public void onOneChoiceChanged(boolean show) {
        // Both head choices open the same popup, and hiding either dismisses it, so onDismiss
        // decides whether to reload.
        if (show) {
            showPopup();
        } else {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onTwoChoiceChanged(boolean show) {
        if (show) {
            showPopup();
        } else {
            popupWindow.dismiss();
        }
    }

    private void showPopup() {
        if (popupWindow == null) {
            initPopup();
        }
        if (!popupWindow.isShowing()) {
            // The list and pull-to-refresh are disabled while the popup is up and restored in
            // onDismiss.
            listView.setEnabled(false);
            listView.setPullRefreshEnable(false);
            popupWindow.showAsDropDown(choiceHead);
        }
    }

    @Override
    public void onRetry() {
        loadLayout.showLoading();
        // categories is null before the first successful category reply and after a parse error,
        // so retry then starts over from the categories.
        if (categories == null) {
            requestCategories();
        } else {
            loadTasks(LoadMode.FISTLOAD);
        }
    }

    @Override
    public void onResponse(RequestTask task) {
        int status = task.getStatus();
        String result = task.getDecodedData();
        switch (task.getRequestCode()) {
            case 0:
                if (status == 1) {
                    parseCategories(result);
                } else {
                    loadLayout.showError(false);
                }
                break;
            case 1:
                LoadMode loadMode = task.getLoadMode();
                // The pull indicators are stopped before parsing, whether or not the request
                // succeeded.
                if (loadMode == LoadMode.REFRESH) {
                    listView.stopRefreshing();
                } else if (loadMode == LoadMode.LOADMORE) {
                    listView.stopLoadingMore();
                }
                if (status == 1) {
                    parseTaskList(result);
                } else {
                    showLoadError();
                }
                break;
        }
    }

    private void parseCategories(String result) {
        try {
            JSONObject json = new JSONObject(result);
            String msg = json.getString("msg");
            int status = json.getInt("status");
            if (status == 1) {
                json = json.getJSONObject("data");
                JSONArray models = json.getJSONArray("model");
                categories = TaskStatusParser.parseStatusGroups(models);
                // The defaults are the first category and its first status. Both lists must be
                // non-empty, or the error view is shown.
                selectedCategory = categories.get(0).getCode();
                selectedStatus = categories.get(0).getChildren().get(0).getCode();
                loadTasks(LoadMode.FISTLOAD);
            } else {
                ToastUtil.show(MyTaskActvity.this, msg);
                loadLayout.showError(false);
            }
        } catch (Exception e) {
            // Clearing categories makes onRetry request them again.
            categories = null;
            loadLayout.showError(false);
            e.printStackTrace();
        }
    }

    private void loadTasks(LoadMode loadMode) {
        lastCategory = selectedCategory;
        lastStatus = selectedStatus;
        HashMap<String, String> requestData = new HashMap<String, String>();
        requestData.put("access_token", userSession.getUserAccessToken());
        requestData.put("view", "task");
        // ls is pageIndex times 10 and le is 10: pageIndex 2 gives ls 20, le 10.
        requestData.put("ls", String.valueOf(pageIndex * 10));
        requestData.put("le", String.valueOf(10));
        requestData.put("u_id", userSession.getUserId());
        requestData.put("opp", selectedCategory);
        requestData.put("task_status", selectedStatus);
        sendRequestWithMode("m.php?do=my", requestData, 1, loadMode, "1");
    }

    private void parseTaskList(String result) {
        try {
            JSONObject json = new JSONObject(result);
            // Here "msg" holds the total task count as an integer; a non-numeric value throws and
            // ends in showLoadError.
            int shuliang = json.getInt("msg");
            int status = json.getInt("status");
            if (status != 1) {
                showLoadError();
            } else {
                JSONArray array = json.getJSONArray("data");
                int length = array.length();
                // An empty first page shows the empty view; an empty later page just turns
                // load-more off.
                if (length <= 0) {
                    if (0 == pageIndex) {
                        loadLayout.showEmptyLayout(false);
                    } else {
                        listView.setPullLoadEnable(false);
                    }
                } else {
                    choiceHead.setVisibility(View.VISIBLE);
                    ArrayList<Resume> requireList = TaskParser.parseTasks(array, length);
                    // More exists while the total exceeds the tasks loaded so far: a total of 25
                    // gives true at pageIndex 1 (25 > 20) and false at pageIndex 2 (25 > 30).
                    boolean hasMore = shuliang > (pageIndex + 1) * 10;
                    listView.setPullLoadEnable(hasMore);
                    // Page 0 replaces the adapter contents; later pages append to it.
                    if (0 == pageIndex) {
                        loadLayout.showSuccess(false);
                        taskAdapter.setItems(requireList);
                    } else {
                        loadLayout.showSuccess(true);
                        taskAdapter.addItems(requireList);
                    }
                    pageIndex++;
                }
            }
        } catch (Exception e) {
            showLoadError();
            LogUtils.logError(getClass().getName(), e.toString());
            e.printStackTrace();
        }
    }

    private void showLoadError() {
        // The flag passed to showError is true only once a page has been loaded.
        if (pageIndex == 0) {
            loadLayout.showError(false);
        } else {
            loadLayout.showError(true);
        }
    }

    @Override
    public void onRefresh() {
        // Refresh restarts from the first page with the current filter.
        pageIndex = 0;
        loadTasks(LoadMode.REFRESH);
    }

    @Override
    public void onLoadMore() {
        // Load-more requests page pageIndex, which parseTaskList already advanced past the last
        // page received.
        loadTasks(LoadMode.LOADMORE);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open popup first, which may reload through onDismiss, and leaves the
        // screen only when no popup is showing.
        if (popupWindow != null && popupWindow.isShowing()) {
            choiceHead.resetChoice();
            popupWindow.dismiss();
        } else {
            super.onBackPressed();
        }
    }
}
