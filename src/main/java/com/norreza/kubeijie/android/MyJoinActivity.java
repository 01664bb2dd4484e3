/*
 * Lists the tasks the user has joined, filtered by a group code and a status code chosen in a
 * drop-down popup. onCreate first fetches the filter groups (request code 0). handleModelList
 * picks the first group and its first status as the default, then pages the task list (request
 * code 1) ten rows at a time. Favor toggles from the adapter go out as request codes 2 and 3, with
 * the row position sent along and read back as the result code. onResponse routes every reply by
 * request code, and page, the selected filter and the last loaded filter are shared across these
 * paths.
 */
package com.norreza.kubeijie.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.norreza.kubeijie.android.adapter.FindRequireAdapter;
import com.norreza.kubeijie.android.json.TaskParser;
import com.norreza.kubeijie.android.json.TaskStatusParser;
import com.norreza.kubeijie.android.model.Resume;
import com.norreza.kubeijie.android.model.TreeItem;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.util.JsonWrapper;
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
import org.json.JSONException;
import org.json.JSONObject;

public class MyJoinActivity extends ApiActivity implements FindRequireAdapter.OnCollectListener, ChoiceHeadView.ChoiceHeadListener, RKLoadLayout.OnRetryListener, RKXListView.OnRefreshListener {

    private LayoutInflater inflater;
    private UserPrefs session;
    private RKXListView listView;
    private FindRequireAdapter adapter;
    /**
     * Index of the next page to request. It starts at zero and handleTaskList increments it after
     * each non-empty page, so requestList's offset follows it.
     */
    private int page = 0; // 记录页数
    private ChoiceHeadView choiceHeadView;

    /**
     * Filter codes picked in the popup. requestList sends them, and onDismiss compares them with
     * lastOpp and lastStatus.
     */
    private String selectedOpp = "";
    private String selectedStatus = "";
    /**
     * Filter codes of the list currently shown. When the popup closes and these differ from the
     * selected pair, the list reloads from page 0.
     */
    private String lastOpp = "";
    private String lastStatus = "";
    /**
     * Filter groups parsed from the model reply. They stay null until that reply succeeds and are
     * set back to null when it fails, which onRetry uses to decide which request to repeat.
     */
    private ArrayList<TreeItem> categories;
    /**
     * Set when a group is picked, so that the next child selection keeps the popup open instead of
     * closing it.
     */
    private boolean choiceChanged = false;


    private RKLoadLayout loadLayout;

    private PopupWindow popupWindow;
    private View popupView;
    private TaskChoiceView choiceView;

    /**
     * Builds the paged task query: ls is the row offset and le the page size, so page 2 asks for
     * rows starting at 20. The reply comes back under request code 1 with the given load mode.
     */
    private void requestList(RequestTask.LoadMode loadMode) {
        HashMap<String, String> map = new HashMap<>();
        map.put("access_token", session.getUserAccessToken());
        map.put("view", "bid");
        map.put("ls", String.valueOf((page * 10)));
        map.put("le", String.valueOf(10));
        map.put("u_id", session.getUserId());
        map.put("opp", selectedOpp);
        map.put("task_status", selectedStatus);
        sendRequestWithMode("m.php?do=my", map, 1, loadMode, "1");
    }

    @Override
    public void onResponse(RequestTask task) {
        int status = task.getStatus();
        int requestCode = task.getRequestCode();
        String decodedData = task.getDecodedData();
        switch (requestCode) {
            case 0:
                if (status == 1) {
                    handleModelList(decodedData);
                } else {
                    loadLayout.showError(false);
                }
                break;
            case 1:
                // Stops the pull indicator that started this request before the body is handled,
                // so it also stops on failure.
                if (task.getLoadMode() == RequestTask.LoadMode.REFRESH) {
                    listView.stopRefreshing();
                }else if(task.getLoadMode() == RequestTask.LoadMode.LOADMORE){
                    listView.stopLoadingMore();
                }
                if(status == 1){
                    handleTaskList(decodedData);
                }else{
                    showLoadError();
                }
                break;
            case 2: // 收藏
                // The row position passed to sendRequestWithType comes back as the result code.
                // Task status is not checked here, so handleFavorResult judges success from the
                // JSON itself.
                int postion = task.getResultCode();
                String data = task.getDecodedData();
                handleFavorResult(data, 2, postion);
                break;
            case 3: // 取消收藏
                int posi = task.getResultCode();
                String datas = task.getDecodedData();
                handleFavorResult(datas, 3, posi);
                break;
            default:
                break;
        }
    }

    /**
     * colloect carries the request code: 2 marks the row collected (1) and any other value
     * uncollected (0). A non-1 status toasts the server message, and JSON that fails to parse is
     * only printed.
     */
    private void handleFavorResult(String result, int colloect, int pos) {
        try {
            JSONObject json = new JSONObject(result);
            if (json.getInt("status") == 1) {
                if (colloect == 2) {
                    adapter.setCollected(pos, 1);
                    ToastUtil.show(MyJoinActivity.this, getString(R.string.main_right_mymsm_soucang));
                } else {
                    adapter.setCollected(pos, 0);
                    ToastUtil.show(MyJoinActivity.this, getString(R.string.main_right_mymsm_nosoucang));
                }
            } else {
                ToastUtil.show(MyJoinActivity.this, JsonWrapper.getMessage(json));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both actions post to the same endpoint and differ only in the action value and the request
     * code. position is sent along so the reply can update the right row.
     */
    private void requestFavor(boolean isFavor, String taskId, String uId, int position, String userName) {
        HashMap<String, String> favorParam = new HashMap<>();
        favorParam.put("access_token", session.getUserAccessToken());
        favorParam.put("view", "work");
        favorParam.put("task_id", taskId);
        favorParam.put("uid", uId); // 用户ID
        favorParam.put("username", userName); // 用户名
        if (isFavor) {
            favorParam.put("action", "favor");
            sendRequestWithType("m.php?do=task", favorParam, 2, position,"1");
        } else {
            favorParam.put("action", "unfavor");
            sendRequestWithType("m.php?do=task", favorParam, 3, position,"2");
        }
    }

    @Override
    public void onCollect(boolean isFavor, String taskId, String uId, int position, String userName) {
        requestFavor(isFavor, taskId, uId, position, userName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_join);
        // initData runs first because initViews24 hands the adapter to the list and later code
        // uses inflater and session.
        initData();
        initViews24();
    }

    private void initData() {
        inflater = LayoutInflater.from(MyJoinActivity.this);
        session = UserPrefs.getInstance(MyJoinActivity.this);
        adapter = new FindRequireAdapter(MyJoinActivity.this);
        adapter.setOnCollectListener(this);
    }

    private void initViews24() {
        setNavTitle(getString(R.string.myjoin));
        loadLayout = (RKLoadLayout) findViewById(R.id.rkLoadLayout);


        // 头部
        choiceHeadView = (ChoiceHeadView) findViewById(R.id.choiceheadview);
        listView = (RKXListView) findViewById(R.id.require_listV);
        choiceHeadView.setOneText(getString(R.string.slide_right_0_item1));
        choiceHeadView.setTwoText(getString(R.string.task_zt));
        choiceHeadView.setOnChoiceChangeListener(MyJoinActivity.this);
        listView.setAdapter(adapter);
        loadLayout.setRKRetryListener(this);
        loadLayout.showLoading();
        listView.setRKXListViewListener(this);
        listView.setPullRefreshEnable(true);
        // Load more stays off until handleTaskList finds more rows than have been loaded.
        listView.setPullLoadEnable(false);
        // The task list is not requested here. handleModelList requests it once the default
        // filters are known.
        requestModelList();
        // 点击跳转
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list's own adapter resolves the clicked row. It can return null, and such
                // clicks are ignored.
                Resume data = (Resume) parent.getAdapter().getItem(position);
                if (data != null) {
                    // 跳转
                    Intent intent = new Intent(MyJoinActivity.this, TaskDetailActivity.class);
                    intent.putExtra("FindRequireData", data);
                    // The detail screen receives position minus two, and onActivityResult passes
                    // the returned value straight to adapter.setItem. This offset therefore turns
                    // list positions into adapter indices.
                    intent.putExtra("position", position - 2);
                    startActivityForResult(intent, 100);
                }
            }
        });
    }

    /**
     * Built lazily on first showPopup. Because it is neither focusable nor outside-touchable, it
     * closes only through the dismiss calls here, in onOneChoiceChanged, onTwoChoiceChanged and
     * onBackPressed.
     */
    private void initPopup() {
        popupView = inflater.inflate(R.layout.layout_popup_choice, null);
        popupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choiceHeadView.resetChoice();
                popupWindow.dismiss();
            }
        });
        popupWindow = PopupHelper.createPopup(this,popupView);
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Turns back on what showPopup disabled. Only when the chosen filter differs from
                // the loaded one does it restart at page 0 with a full loading view, so picking
                // the same filter just closes the popup.
                listView.setEnabled(true);
                listView.setPullRefreshEnable(true);
                if (!lastOpp.equals(selectedOpp) || !lastStatus.equals(selectedStatus)){
                    page = 0;
                    lastOpp = selectedOpp;
                    lastStatus = selectedStatus;
                    loadLayout.showLoading();
                    requestList(RequestTask.LoadMode.FISTLOAD);
                }
            }
        });

        choiceView = (TaskChoiceView)popupView.findViewById(R.id.task_choiceV);
        // If the popup is built before the groups arrive, choiceView gets no data here. Otherwise
        // the first group's children are shown by default.
        if (categories != null){
            choiceView.setData(categories, categories.get(0).getChildren());
        }
        choiceView.setOnChoiceListener(new TaskChoiceView.OnChoiceListener() {
            @Override
            public void onReselected() {
                choiceHeadView.resetChoice();
                popupWindow.dismiss();
            }

            @Override
            public void onChildSelected(String code) {
                selectedStatus = code;
                // The first child selection after a group change only clears the flag and leaves
                // the popup open. Any other child selection resets the header and closes the
                // popup, which runs the reload check in onDismiss.
                if (choiceChanged) {
                    choiceChanged = false;
                } else {
                    choiceHeadView.resetChoice();
                    popupWindow.dismiss();
                }
            }

            @Override
            public void onFatherSelected(String code, int index) {
                choiceChanged = true;
                selectedOpp = code;
                // index is a position within categories, so this needs the groups to have loaded.
                choiceView.setChildView(categories.get(index).getChildren());
            }
        });

        popupView.findViewById(R.id.head_close_pop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choiceHeadView.resetChoice();
                popupWindow.dismiss();
            }
        });
    }

    /**
     * header请求
     */
    private void requestModelList(){
        HashMap<String, String> map = new HashMap<>();
        map.put("access_token", session.getUserAccessToken());
        map.put("view", "model_list");
        map.put("action", "join");
        // Sent under request code 0 with no load mode. onResponse passes a status-1 reply to
        // handleModelList.
        sendRequestWithMode("m.php?do=my", map, 0, null, "0");
    }

    /**
     * Reads the first group and its first child as the default filter, then loads page 0. An empty
     * model array or a group with no children throws inside the try and shows the retry error.
     */
    private void handleModelList(String result){
        try {
            JSONObject json = new JSONObject(result);
            String msg = json.getString("msg");
            if (json.getInt("status") == 1){
                JSONObject obj = json.getJSONObject("data");
                JSONArray array = obj.getJSONArray("model");
                categories = TaskStatusParser.parseStatusGroups(array);
                selectedOpp = categories.get(0).getCode();
                selectedStatus = categories.get(0).getChildren().get(0).getCode();
                // Copying the defaults into the last pair means the first popup dismissal reloads
                // only if the user picked a different filter.
                lastOpp = selectedOpp;
                lastStatus = selectedStatus;
                requestList(RequestTask.LoadMode.FISTLOAD);
            }else{
                ToastUtil.show(this,msg);
                loadLayout.showError(false);
            }
        } catch (Exception e) {
            categories = null;
            loadLayout.showError(false);
            e.printStackTrace();
        }
    }

    private void handleTaskList(String result) {
        try {
            JSONObject json = new JSONObject(result);
            // msg holds the total row count and is read before the status check. A missing or
            // non-integer value throws and shows the load error.
            int msg = json.getInt("msg"); // 总条数
            if (json.getInt("status") == 1) {
                JSONArray array = json.getJSONArray("data");
                int len = array.length();
                if (len > 0) {
                    choiceHeadView.setVisibility(View.VISIBLE);
                    ArrayList<Resume> list = TaskParser.parseTasks(array,len);
                    // With 25 rows in total, page 0 gives 10 < 25 and load more stays on. Page 2
                    // gives 30 < 25, which is false, so it turns off.
                    boolean hasMore = 10 * (page + 1) < msg;
                    listView.setPullLoadEnable(hasMore);
                    // Page 0 replaces the adapter's rows (first load or refresh), and later pages
                    // append.
                    if (page == 0) {
                        loadLayout.showSuccess(false);
                        adapter.setItems(list);
                    } else {
                        loadLayout.showSuccess(true);
                        adapter.addItems(list);
                    }
                    // Advanced only after a non-empty page, so a failed load-more asks for the
                    // same page again.
                    page++;
                }else{
                    // An empty array shows the empty layout and leaves page unchanged.
                    loadLayout.showEmptyLayout(false);
                }
            } else {
                showLoadError();
            }
        } catch (Exception e) {
            showLoadError();
            LogUtils.logError(getClass().getName(), e.toString());
            e.printStackTrace();
        }
    }

    private void showLoadError() {
        // page is still 0 when the first page fails, so that case gets the full error view. Once
        // rows are shown the argument becomes true.
        if(page == 0) {
            loadLayout.showError(false);
        }else {
            loadLayout.showError(true);
        }
    }


    private void showPopup() {
        // Created on first use. If the groups have loaded by then, initPopup fills the choice view
        // with them.
        if (popupWindow == null){
            initPopup();
        }
        if (!popupWindow.isShowing()) {
            // The list and pull refresh stay disabled while the popup is open, and onDismiss turns
            // them back on.
            listView.setEnabled(false);
            listView.setPullRefreshEnable(false);
            popupWindow.showAsDropDown(choiceHeadView);
        }
    }

    @Override
    public void onOneChoiceChanged(boolean show) {
        // Both header choices open the same popup. A hide request dismisses it, which runs
        // onDismiss's reload check.
        if (show){
            showPopup();
        }else{
            popupWindow.dismiss();
        }
    }

    @Override
    public void onRetry() {
        loadLayout.showLoading();
        // Without groups, the filter fetch is repeated, since the task list needs the defaults it
        // sets. Otherwise the list request is repeated at the current page in first-load mode.
        if (categories == null){
            requestModelList();
        }else{
            requestList(RequestTask.LoadMode.FISTLOAD);
        }

    }

    @Override
    public void onTwoChoiceChanged(boolean show) {
        // Handled the same way as onOneChoiceChanged.
        if (show){
            showPopup();
        }else{
            popupWindow.dismiss();
        }
    }


    @Override
    public void onRefresh() {
        // Resetting page first makes the request ask for offset 0 and makes handleTaskList replace
        // the rows.
        page = 0;
        requestList(RequestTask.LoadMode.REFRESH);
    }

    @Override
    public void onLoadMore() {
        // page already points past the last loaded page, so this asks for the next one.
        requestList(RequestTask.LoadMode.LOADMORE);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                if (data != null) {
                    try {
                        // The detail screen returns the index it was given in onItemClick, with -1
                        // as the default when the extra is absent. Any exception from the cast or
                        // from setItem is caught and printed.
                        int postion = data.getIntExtra("position", -1);
                        Resume data2= (Resume) data.getSerializableExtra("FindRequireData");
                        adapter.setItem(postion, data2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open popup first and resets the header choice. It leaves the screen only
        // when no popup is showing.
        if (popupWindow != null && popupWindow.isShowing()){
            choiceHeadView.resetChoice();
            popupWindow.dismiss();
        }else{
            super.onBackPressed();
        }
    }

}
