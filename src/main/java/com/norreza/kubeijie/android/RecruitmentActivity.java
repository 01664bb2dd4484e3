/*
 * Lists talent records for the signed-in account and opens a talent's detail screen on tap.
 * onCreate runs initViews and then initData: the first finds the list and load layout and shows a
 * loading message, and the second attaches the adapter, gives it an empty list and sends the first
 * request. onResponse parses the "data" array into WorkExperience entries and replaces both the
 * items field and the adapter's list. Pull-to-refresh and the load layout's retry both resend the
 * same request. Tapping a row looks up the tapped entry in items and opens the detail screen with
 * its target uid.
 */
package com.norreza.kubeijie.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.norreza.kubeijie.android.adapter.RecruitmentAdapter;
import com.norreza.kubeijie.android.model.WorkExperience;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.widget.RKLoadLayout;
import com.norreza.kubeijie.android.widget.RKXListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecruitmentActivity extends ApiActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, RKLoadLayout.OnRetryListener, RKXListView.OnRefreshListener {


    private Context context;


    private RKXListView listView;
    private RecruitmentAdapter adapter;
    /**
     * Holds the same list the adapter shows; onItemClick reads from this field, so it must be
     * swapped together with adapter.setItems.
     */
    private List<WorkExperience> items; // 数据源
    private UserPrefs session;


    private RKLoadLayout loadLayout;//加载动画


    /**
     * Must run before initData, which sets the adapter on the listView found here.
     */
    private void initViews() {
        setNavTitle(getString(R.string.recruitment_data));
        String loadValue = getResources().getString(R.string.loading_value);//加载提示文字
        //初始化响应组件
        listView = (RKXListView) findViewById(R.id.zp_listview);// 列表（招聘资料）

        loadLayout = (RKLoadLayout) findViewById(R.id.rkLoadLayout_position);// 加载布局

        loadLayout.setRKRetryListener(this);
        listView.setPullRefreshEnable(true);//下拉刷新
        listView.setPullLoadEnable(false);//上拉加载

        loadLayout.showLoadingMessage(loadValue);//提示加载


        listView.setRKXListViewListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);


    }

    private void initData() {
        session = UserPrefs.getInstance(this);

        adapter = new RecruitmentAdapter(this);
        listView.setAdapter(adapter);

        items = new ArrayList<WorkExperience>();//实例化
        // An empty list is attached up front, so the adapter has a list before the first reply
        // arrives.
        adapter.setItems(items);

        loadRecruitments();//加载数据
    }

    private void loadRecruitments() {
        HashMap<String, String> data_Map = new HashMap<String, String>();//请求参数
        //添加数据
        data_Map.put("access_token", session.getUserAccessToken());//校验
        data_Map.put("view", "recruit_talent");//招聘人才
        // These fixed values are sent on every call, and no paging state is kept; this matches
        // load-more being disabled.
        data_Map.put("ls", "0");
        data_Map.put("le", "1000");

        //发送网络请求（获取招聘资料）

        sendRequestWithMode("m.php?do=enterprise", data_Map, 1, null, "");
    }

    @Override
    public void onResponse(RequestTask result) {
            listView.stopRefreshing();//停止刷新
            if (result.getStatus() == 1) {//成功
                // The success layout is shown before parsing; an empty array or a JSON error then
                // replaces it with the empty layout.
                loadLayout.showSuccess(false);
                switch (result.getRequestCode()) {
                    case 1://网络请求
                        try {
                        JSONObject jsonObject = new JSONObject(result.getDecodedData());
                        WorkExperience workExperience;
                        List<WorkExperience> parsed = new ArrayList<>();
                        JSONArray talents = jsonObject.getJSONArray("data");//找到json数组
                        int talentSize = talents.length();//获取JSONArray里数据的数量
                        for (int i = 0; i < talentSize; i++) {
                            workExperience = new WorkExperience(talents.getJSONObject(i));//获取招聘资料信息
                            parsed.add(workExperience);
                        }
                        // An empty array still replaces items with the new empty list, which
                        // clears rows left from an earlier load.
                        if (talentSize == 0) {
                            loadLayout.showEmptyLayout(false);//无数据
                        }
                        items = parsed;
                        adapter.setItems(items);//适配器加载
                    } catch (JSONException e) {
                        // On a parse error items keeps its earlier contents, so the previous rows
                        // stay in the adapter.
                        e.printStackTrace();
                        loadLayout.showEmptyLayout(false);
                    }
                    break;
                }
            } else {
                // On failure the error layout is shown, and its retry calls loadRecruitments
                // again. The current items are kept.
                loadLayout.showError(false);
            }

    }

    @Override
    public void onRetry() {
        loadRecruitments();
    }

    @Override
    public void onRefresh() {
        loadRecruitments();

    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_recruitment);
        context = RecruitmentActivity.this;//上下文
        initViews();
        initData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, TalentdetailActivity.class);//招聘资料详情页
        // The offset of 2 is fixed here rather than read from the list's header count; tapping
        // position 2 opens items.get(0).
        intent.putExtra("uid", items.get(position - 2).getToUid());
        startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }
}
