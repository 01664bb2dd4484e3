/*
 * Lists the cases in one category as a waterfall grid and lets the user open, edit, add or delete
 * them. The category arrives as the Link extra "data", survives recreation through
 * onSaveInstanceState, and its url is sent as cate_id. Each case is held in a SearchParams whose
 * fields carry case data: keyword is case_id, category case_pic, sortField case_type, sortOrder
 * case_name, timeRange case_desc, maxResults height and pageSize width. List fetches use request
 * code 1 and deletes code 2 on "m.php?do=case", and onResponse routes replies by that code. Edit
 * and add open CaseManagementEditActivity with request codes 100 and 200, and an accepted result
 * leads to a delayed refreshLayout call.
 */
package com.norreza.kubeijie.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.waterfall.flow.WaterfallFlowView;
import com.norreza.kubeijie.android.adapter.CaseManagementAdapter;
import com.norreza.kubeijie.android.listener.OnResultListener;
import com.norreza.kubeijie.android.model.Link;
import com.norreza.kubeijie.android.model.SearchParams;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.net.RequestTask.LoadMode;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.util.JsonWrapper;
import com.norreza.kubeijie.android.widget.ConfirmDialog;
import com.norreza.kubeijie.android.widget.RKLoadLayout;
import com.norreza.kubeijie.android.widget.ToastUtil;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.jingchen.pulltorefresh.PullableWaterfallFlowView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 案例管理
 */
public class CaseManagementActivity extends ApiActivity implements View.OnClickListener,
        WaterfallFlowView.OnWaterfallFlowViewItemListener, OnResultListener,
        RKLoadLayout.OnRetryListener, PullToRefreshLayout.OnRefreshListener {
    /**
     * Registered in initData as the listener whose callbacks are onResult for edit and
     * onResultText for delete.
     */
    private CaseManagementAdapter adapter;
    private UserPrefs userSession;
    private RKLoadLayout loadLayout;
    private PullToRefreshLayout refreshLayout;
    private PullableWaterfallFlowView waterfallView;
    /**
     * Category whose cases are shown; if null, the list request goes out without cate_id.
     */
    private Link cateInfo;
    /**
     * Zero-based index of the last page merged into the adapter; it follows the same rules as in
     * the category list.
     */
    private int pageIndex = 0;
    private int selectedPosition = 0;
    /**
     * Stays -1 until an edit is started; an edit result is acted on only after it has been set.
     */
    private int editPosition = -1;

    private void loadCaseList(int currentPage, LoadMode loadMode){
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("view", "list");
        map.put("access_token", userSession.getUserAccessToken());
        // Offset and page size: page 3 sends ls=30 and le=10.
        map.put("ls", String.valueOf(currentPage * 10));
        map.put("le", String.valueOf(10));
        if(cateInfo != null){
            map.put("cate_id", cateInfo.getUrl());
        }
        sendRequestWithMode("m.php?do=case", map, 1, loadMode, "");
    }

    private void initData(Bundle savedInstanceState) {
        adapter = new CaseManagementAdapter(this);
        adapter.setListener(this);
        userSession = UserPrefs.getInstance(this);
        // A fresh start reads the intent extra, and recreation reads the value onSaveInstanceState
        // stored under the same key.
        if (savedInstanceState == null) {
            cateInfo = (Link) getIntent().getSerializableExtra("data");
        } else {
            cateInfo = (Link) savedInstanceState.getSerializable("data");
        }
    }

    private void showLoadState(LoadMode loadMode, String message) {
        if (loadMode == LoadMode.FISTLOAD) {
            loadLayout.showError(false);
        } else if (loadMode == LoadMode.REFRESH) {
            loadLayout.showEmpty(message, true);
        } else {
            loadLayout.showEmpty(message, true);
        }
    }

    private void parseCaseList(String data, LoadMode loadMode){
        try {
            JSONObject json = new JSONObject(data);
            int status = json.getInt("status");
            if (status == 1) {
                JSONArray jsonArray = json.getJSONArray("data");
                // "msg" is read as the total case count and only feeds the load-more decision.
                int total = json.getInt("msg");
                int size = jsonArray.length();
                ArrayList<SearchParams> cases = new ArrayList<SearchParams>();
                for (int i = 0; i < size; i++) {
                    JSONObject jObject = jsonArray.getJSONObject(i);
                    JsonWrapper jWrapper = new JsonWrapper(jObject);
                    SearchParams sp = new SearchParams();
                    sp.setKeyword(jWrapper.getString2("case_id"));
                    sp.setCategory(jWrapper.getString2("case_pic"));
                    sp.setSortField(jWrapper.getString2("case_type"));
                    sp.setSortOrder(jWrapper.getString2("case_name"));
                    sp.setTimeRange(jWrapper.getString2("case_desc"));
                    sp.setMaxResults(jWrapper.getInt("height"));
                    sp.setPageSize(jWrapper.getInt("width"));
                    cases.add(sp);
                }
                // First load and refresh replace the grid and return to page 0; load-more appends
                // and advances pageIndex.
                if (loadMode == LoadMode.FISTLOAD) {
                    pageIndex = 0;
                    adapter.setItems(cases);
                    loadLayout.showSuccess(false);
                } else if (loadMode == LoadMode.REFRESH) {
                    pageIndex = 0;
                    adapter.setItems(cases);
                } else {
                    pageIndex++;
                    adapter.addItems(cases);
                }
                // A single full page disables load-more: total 10 with pageIndex 0 gives 10 > 10,
                // false; total 11 gives true.
                boolean canLoad = total > (pageIndex + 1) * 10 ? true : false;
                refreshLayout.setCanLoad(canLoad);
            } else {
                // A status other than 1 swaps in the empty layout for every load mode.
                loadLayout.showEmptyLayout(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Parse failures are shown like a failed fetch for the current load mode.
            showLoadState(loadMode, getString(R.string.main_right_mymsm_soucang_faile));
        }
    }

    private void deleteCase(String caseId){
        showLoading();

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("view", "del");
        map.put("access_token", userSession.getUserAccessToken());
        map.put("case_id", caseId);
        // Request code 2 with no load mode; the item to remove comes from selectedPosition on
        // reply.
        sendRequestWithMode("m.php?do=case", map, 2, null, "");
    }

    private void handleDeleteResult(String data){
        try {
            JSONObject json = new JSONObject(data);
            int status = json.getInt("status");
            String msg = JsonWrapper.getMessage(json);
            ToastUtil.show(this, msg);
            if(status == 1){
                // Removes the position stored in onResultText when the delete was confirmed.
                adapter.removeItem(selectedPosition);
                // Once no items remain, the empty layout replaces the grid.
                if(adapter.getCount() <= 0){
                    loadLayout.showEmptyLayout(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(this, getString(R.string.main_right_mymsm_soucang_faile));
        }
    }

    private void initView() {
        setNavTitle(getString(R.string.case_mangaement));
        loadLayout = (RKLoadLayout) findViewById(R.id.rkLoadLayout);
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.refreshLayout);
        waterfallView = (PullableWaterfallFlowView) findViewById(R.id.list);
        waterfallView.setDividerHeight(5.0f);
        waterfallView.setDividerWidth(5.0f);
        waterfallView.setTopMargin(10.0f);
        waterfallView.setBottomMargin(10.0f);
        waterfallView.setOnWaterfallFlowViewItemListener(this);
        waterfallView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this);
        // The loading state is set here and in onRetry rather than in loadCaseList, so refresh and
        // load-more never show it.
        loadLayout.showLoading();
        loadLayout.setRKRetryListener(this);
        findViewById(R.id.add_btn).setOnClickListener(this);
        // pageIndex is 0 here, so the first request covers items 0 to 9.
        loadCaseList(pageIndex, LoadMode.FISTLOAD);
    }

    @Override
    public void onResult(int position, SearchParams sp) {
        // Only compared against -1 when the edit result returns.
        editPosition = position;
        Intent intent = new Intent(this, CaseManagementEditActivity.class);
        // Passes the stored SearchParams for this position, not the sp argument.
        intent.putExtra("data", adapter.getItem(position));
        startActivityForResult(intent, 100);
    }

    @Override
    public void onResultText(int position, final String caseId) {
        // Stored before the dialog so handleDeleteResult removes this position; caseId goes
        // straight to deleteCase on OK.
        selectedPosition = position;
        new ConfirmDialog(this, getString(R.string.is_del_case), new ConfirmDialog.ConfirmListener() {

            @Override
            public void onOk() {
                deleteCase(caseId);
            }

            @Override
            public void onCancel() {

            }
        }).show();
    }

    @Override
    public void onCaseClick(View v, int position) {
        // CaseManagementDetailActivity reads this as the SearchParams extra "data".
        Intent intent = new Intent(this, CaseManagementDetailActivity.class);
        intent.putExtra("data", adapter.getItem(position));
        startActivity(intent);
    }

    @Override
    public void onResponse(RequestTask response) {
        // Runs for every reply, including list fetches, which never call showLoading.
        hideLoading();
        int status = response.getStatus();
        int requestCode = response.getRequestCode();
        LoadMode loadMode = response.getLoadMode();
        if (status == 1) {
            String data = response.getDecodedData();
            switch (requestCode) {
                case 1:
                    parseCaseList(data, loadMode);
                    // The refreshLayout calls for refresh and load-more run after a parsed reply
                    // and, below, after a failed request too.
                    if (loadMode == LoadMode.REFRESH) {
                        refreshLayout.a(0);
                    } else if (loadMode == LoadMode.LOADMORE) {
                        refreshLayout.b(0);
                    }
                    break;
                case 2:
                    handleDeleteResult(data);
                    break;
                default:
                    break;
            }
        } else {
            // Failures are shown only for list fetches; a failed delete shows nothing beyond
            // hiding the dialog.
            if (requestCode == 1) {
                showLoadState(loadMode, getString(R.string.net_ungelivable));
                if (loadMode == LoadMode.REFRESH) {
                    refreshLayout.a(0);
                } else if (loadMode == LoadMode.LOADMORE) {
                    refreshLayout.b(0);
                }
            }
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout v) {
        loadCaseList(0, LoadMode.REFRESH);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout v) {
        // Requests the page after the last merged one; pageIndex advances only when the reply
        // parses.
        loadCaseList(pageIndex + 1, LoadMode.LOADMORE);
    }

    @Override
    public void onRetry() {
        // Retry shows the loading state itself, since loadCaseList does not, then reloads from
        // page 0.
        loadLayout.showLoading();
        loadCaseList(0, LoadMode.FISTLOAD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:// 编辑
                // An edit result needs a started edit and non-null data; resultCode is not checked
                // for this request.
                if (editPosition != -1 && data != null) {
                    loadLayout.showSuccess(false);
                    // The refreshLayout call is posted to run 100 ms later through the load
                    // layout's message queue, after the success state has been set.
                    loadLayout.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            refreshLayout.a();
                        }
                    }, 100);
                }
                break;
            case 200:// 新增
                // An add result needs resultCode 200; the returned data is not checked.
                if (resultCode == 200) {
                    loadLayout.showSuccess(false);
                    loadLayout.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            refreshLayout.a();
                        }
                    }, 100);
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
                Intent intent = new Intent(this, CaseManagementEditActivity.class);
                // A new case receives the category under "catedata", separate from the "data" key
                // that edit uses for the case itself.
                intent.putExtra("catedata", cateInfo);
                startActivityForResult(intent, 200);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_casemanagement);
        // initData must run first: initView starts loadCaseList, which reads userSession and
        // cateInfo.
        initData(savedInstanceState);
        initView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the category under the key initData reads back on recreation.
        outState.putSerializable("data", cateInfo);
    }
}
