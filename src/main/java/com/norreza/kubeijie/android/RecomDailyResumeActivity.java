/*
 * Shows a pull-to-refresh list of workers recommended daily for the position id passed in the
 * launching intent. onCreate reads that id and calls initViews, which wires the load layout and
 * list, shows the loading state and sends the first request. The reply reaches onResponse, which
 * fills the adapter or switches the load layout to its empty or error state. Pull-to-refresh
 * resends the same request, and tapping a row opens the talent detail screen with that worker's
 * uid.
 */
package com.norreza.kubeijie.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.norreza.kubeijie.android.adapter.JobRecommendAdapter;
import com.norreza.kubeijie.android.json.Worker;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.widget.RKLoadLayout;
import com.norreza.kubeijie.android.widget.RKXListView;

import java.util.HashMap;

/**
 * 每日推荐
 */
public class RecomDailyResumeActivity extends ApiActivity implements AdapterView.OnItemClickListener,
        RKLoadLayout.OnRetryListener, RKXListView.OnRefreshListener {
    /**
     * Read from the "pos_id" intent extra in onCreate; it is null if the launching intent has no
     * such extra, and it is sent as is.
     */
    private String posId;
    RKXListView listView; // list显示
    private JobRecommendAdapter adapter;
    RKLoadLayout loadLayout;

    private void initViews() {
        setNavTitle("每日推荐");
        loadLayout = (RKLoadLayout) findViewById(R.id.wkloadlayout);
        loadLayout.setRKRetryListener(this);
        loadLayout.setSmallBackground(this);
        listView = (RKXListView) findViewById(R.id.work_listV);
        listView.setRKXListViewListener(this);
        listView.setPullRefreshEnable(true);//下拉刷新
        // Load-more is off and loadData sends no paging values, so onLoadMore is left empty.
        listView.setPullLoadEnable(false);//上拉加载
        adapter = new JobRecommendAdapter(this);
        listView.setAdapter(adapter);
        loadLayout.showLoading();
        listView.setOnItemClickListener(this);

        loadData();//加载信息
    }

    private void loadData() {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("view", "daily_recommend_list");
        data.put("pos_id", posId);
        data.put("access_token", UserPrefs.getInstance(this).getUserAccessToken());
        // onResponse never checks the request code 10086, so every reply goes down the same path.
        sendRequestWithMode("m.php?do=job", data, 10086, null, "");


    }

    @Override
    public void onResponse(RequestTask result) {
        // Stopped before the status check, so the pull-to-refresh spinner ends on success and on
        // failure.
        listView.stopRefreshing();

        if (result.getStatus() == 1) {

            Worker tObj = Worker.parse(result.getDecodedData());
            // A failed parse, a missing list and an empty list all show the empty message, and the
            // adapter keeps whatever items it already had.
            if (tObj == null || tObj.getWorkers() == null
                    || tObj.getWorkers().size() <= 0) {
                loadLayout.showEmpty("没有数据哦", false);
            } else {
                loadLayout.showSuccess(false);
                adapter.setItems(tObj.getWorkers());
            }

        } else {
            loadLayout.showError(false);
            showToast(result.getLog());
        }
    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recom_daily);
        posId = getIntent().getStringExtra("pos_id");
        initViews();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent jumpTalentdetailIntent = new Intent();
        // List positions count header views, so the header count is subtracted first; with one
        // header, tapping position 1 opens adapter item 0.
        jumpTalentdetailIntent.putExtra("uid", adapter.getJobAt(position - listView.getHeaderViewsCount()).getUid());
        jumpTalentdetailIntent.setClass(this, TalentdetailActivity.class);
        startActivity(jumpTalentdetailIntent);
    }
}
