/*
 * Shows the user's enterprise list from the resume endpoint. A tap opens ProjectActivity for that
 * enterprise, a confirmed long press deletes it, and the add button opens AddBusinessActivity.
 * Both network calls go through sendRequestWithMode with request code 1 (list) or 2 (delete), and
 * onResponse branches on that code. The enterprises list and selectedPosition are shared between a
 * delete request and its reply: deleteEnterprise records the row before sending, and the reply
 * removes that index. Returning from either started activity (request codes 11 and 22) reloads the
 * list.
 */
package com.norreza.kubeijie.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.norreza.kubeijie.android.adapter.WorkExperienceAdapter;
import com.norreza.kubeijie.android.model.Team;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.widget.ConfirmDialog;
import com.norreza.kubeijie.android.widget.RKLoadLayout;
import com.norreza.kubeijie.android.widget.RKXListView;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartBusinessActivity extends ApiActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        SwipeMenuListView.OnMenuItemClickListener,
        RKLoadLayout.OnRetryListener, RKXListView.OnRefreshListener {
    private Context                context;

    /* 获取到的企业列表 */
    private List<Team>             enterprises;

    private RKLoadLayout           loadLayout;
    private RKXListView            listView;
    private WorkExperienceAdapter adapter;

    private ImageButton            addButton;

    private UserPrefs              accountManager;

    /**
     * Index into enterprises of the row being deleted, already adjusted for header views; set by
     * deleteEnterprise and read when the delete reply arrives, so a second delete sent before the
     * first reply would overwrite it.
     */
    private int                    selectedPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_positions);

        context = this;
        bindViews();
        setupList();
    }

    private void deleteEnterprise(int position) {
        // List positions count header views, so subtracting them gives an index into enterprises;
        // with one header, list position 3 maps to enterprises index 2.
        selectedPosition = position - listView.getHeaderViewsCount();
        // This dialog is closed by hideLoading in onResponse for request code 2, whether the reply
        // status is 1 or not.
        showLoading();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", accountManager.getUserAccessToken());
        params.put("view", "del_info");
        params.put("del_type", "enterprise");
        params.put("id", enterprises.get(selectedPosition).getId());
        // Request code 2 routes the reply to the delete branch of onResponse.
        sendRequestWithMode("m.php?do=resume", params, 2, null, "");
    }

    private void setupList() {
        adapter = new WorkExperienceAdapter(this);
        listView.setAdapter(adapter);

        // accountManager must be set before loadEnterprises reads the access token, so this
        // assignment has to stay ahead of that call.
        accountManager = UserPrefs.getInstance(this);
        loadLayout.showLoading();

        loadEnterprises();
    }

    private void bindViews() {
        setNavTitle(getString(R.string.startbusiness_data));

        loadLayout = (RKLoadLayout) findViewById(R.id.rkLoadLayout_position);
        loadLayout.setRKRetryListener(this);
        listView = (RKXListView) findViewById(R.id.position_list);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setRKXListViewListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        addButton = (ImageButton) findViewById(R.id.add_btn);
        addButton.setOnClickListener(this);
    }

    /* 请求企业列表 */
    private void loadEnterprises() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", accountManager.getUserAccessToken());
        params.put("view", "get_enterprise");
        // Request code 1 routes the reply to the list-parsing branch of onResponse.
        sendRequestWithMode("m.php?do=resume", params, 1, null, "");
    }

    @Override
    public void onResponse(RequestTask task) {
        // Only responses with status 1 are parsed; other statuses just clear the loading state.
        if (task.getStatus() == 1) {
            loadLayout.showSuccess(false);
            listView.stopRefreshing();
            JSONObject json;
            switch (task.getRequestCode()) {
                /* 成功加载企业列表 */
                case 1:
                    try {
                        json = new JSONObject(task.getDecodedData());
                        // Each successful load builds a new list, so a pull-to-refresh replaces
                        // the rows rather than appending to them.
                        enterprises = new ArrayList<Team>();
                        JSONArray jsonArray = json.getJSONArray("data");
                        int length = jsonArray.length();
                        for (int i = 0; i < length; i++) {
                            Team team = new Team(
                                    jsonArray.getJSONObject(i));
                            enterprises.add(team);
                        }
                        // An empty data array shows the empty layout, and the adapter still
                        // receives the empty list below.
                        if(length == 0) {
                            loadLayout.showEmptyLayout(false);
                        }
                        adapter.setItems(enterprises);
                    } catch (JSONException e) {
                        // A malformed payload is only logged and the adapter is not given new
                        // items.
                        e.printStackTrace();
                    }
                    break;
                /* 删除企业 */
                case 2:
                    try {
                        hideLoading();
                        json = new JSONObject(task.getDecodedData());
                        ToastUtil.show(this, json.getString("msg"));
                        // The bound check avoids an IndexOutOfBoundsException if the list shrank
                        // between sending the delete and getting its reply, for example after a
                        // reload.
                        if (selectedPosition < enterprises.size()) {
                            enterprises.remove(selectedPosition);
                            adapter.setItems(enterprises);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        } else {
            loadLayout.showSuccess(false);
            listView.stopRefreshing();
            // Only the delete request opens the loading dialog, so only request code 2 needs it
            // closed here.
            if (task.getRequestCode() == 2) {
                hideLoading();
            }
        }
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        return false;
    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onRefresh() {
        loadEnterprises();
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Code 11 comes from the add button and 22 from an item tap; either one reloads the
            // list whatever the result code.
            case 11:
            case 22:
                loadEnterprises();
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_btn:
                startActivityForResult(new Intent(context,
                        AddBusinessActivity.class), 11);
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Intent intent = new Intent(this, ProjectActivity.class);
        // The same header offset as in deleteEnterprise turns the list position into an index into
        // enterprises.
        intent.putExtra("e_id",
                enterprises.get(position - listView.getHeaderViewsCount())
                        .getId());
        startActivityForResult(intent, 22);

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   final int position, long id) {
        new ConfirmDialog(this,
                getResources().getString(R.string.delete_msg_value),
                new ConfirmDialog.ConfirmListener() {

                    @Override
                    public void onOk() {
                        // The raw list position is passed on; deleteEnterprise subtracts the
                        // header count itself.
                        deleteEnterprise(position);
                    }

                    @Override
                    public void onCancel() {

                    }
                }).show();
        // Returning true consumes the long press, so onItemClick does not also fire for the same
        // touch.
        return true;
    }
}
