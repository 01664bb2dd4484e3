/*
 * Shows a paged job list loaded ten rows at a time from "m.php?do=job", with pull-to-refresh,
 * load-more, retry and per-category filters. Every load goes through loadJobs, which builds the
 * POST parameters from the page, the filter stored for categoryId and the keyword. onResponse then
 * replaces or extends jobs according to the load mode and hands the list to the adapter. page is
 * shared state: onLoadMore advances it before the request, and stopIndicators steps it back if a
 * load-more fails.
 */
package com.norreza.kubeijie.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.norreza.kubeijie.android.JobDetailActivity;
import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.adapter.HomeJobAdapter;
import com.norreza.kubeijie.android.model.DataBundle;
import com.norreza.kubeijie.android.model.JobDetail;
import com.norreza.kubeijie.android.model.JobInfo;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.util.LogUtils;
import com.norreza.kubeijie.android.widget.RKLoadLayout;
import com.norreza.kubeijie.android.widget.RKXListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobListFragment extends BaseRequestFragment implements AdapterView.OnItemClickListener, RKLoadLayout.OnRetryListener, RKXListView.OnRefreshListener {

    private HomeJobAdapter adapter;
    /**
     * Key into filterMap and the extra value sent with each request; no shown code changes it from
     * "0".
     */
    private String categoryId = "0";
    private UserPrefs sessionManager;
    private List<JobInfo> jobs;
    private RKXListView listView;
    private RKLoadLayout loadLayout;
    private HashMap<String, JobDetail> filterMap;
    /**
     * Zero-based index of the last page requested; the offset sent to the server is page * 10.
     */
    private int page = 0;
    private String keyword = "";
    private View rootView;

    public static JobListFragment newInstance(){
        return new JobListFragment();
    }


    /**
     * Needs rootView already inflated; a(...) calls this before initData, which uses the adapter
     * created here.
     */
    private void initListView(){
        String loadingValues = c().getString(R.string.loading_value);
        adapter = new HomeJobAdapter(b());
        loadLayout = (RKLoadLayout) rootView.findViewById(R.id.rkLoadLayout);
        loadLayout.setRKRetryListener(this);
        loadLayout.showLoadingMessage(loadingValues);
        listView = (RKXListView) rootView.findViewById(R.id.require_listV);
        listView.setRKXListViewListener(this);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setAdapter(adapter);
    }

    private void initData(){
        sessionManager = UserPrefs.getInstance(b());
        jobs = new ArrayList<>();
        filterMap = new HashMap<>();
        // The adapter gets this list now; onResponse swaps in a new list on refresh and first load
        // and passes it again.
        adapter.setJobs(jobs);

        loadJobs(categoryId, page, RequestTask.LoadMode.FISTLOAD);
    }


    /**
     * Filters and the extra value come from the field this.categoryId. Example: page 2 sends ls=20
     * and le=10.
     */
    private void loadJobs(String categoryId, int page, RequestTask.LoadMode loadMode) {
        HashMap<String, String> postParams = new HashMap<>();
        postParams.put("access_token", sessionManager.getUserAccessToken());
        postParams.put("view", "list");
        postParams.put("ls", String.valueOf(page * 10));
        postParams.put("le", String.valueOf(10));
        // Each filter field is sent only when it is non-null; with no DataBundle stored for the
        // category, none are sent.
        if (filterMap.get(this.categoryId) != null) {
            if (filterMap.get(this.categoryId).getWages() != null) {
                postParams.put("s_wages", filterMap.get(this.categoryId).getWages());
            }
            if (filterMap.get(this.categoryId).getTime() != null) {
                postParams.put("s_time", filterMap.get(this.categoryId).getTime());
            }
            if (filterMap.get(this.categoryId).getNature() != null) {
                postParams.put("s_natrue", filterMap.get(this.categoryId).getNature());
            }
        }
        // A null or empty keyword adds no k parameter.
        if (keyword != null && !keyword.isEmpty()) {
            postParams.put("k", keyword);
        }
        // Uses return type 2 and the category as extra; the reply arrives in onResponse.
        requestWithType("m.php?do=job", postParams, 2, loadMode, this.categoryId);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_candidate, null);
        initListView();
        initData();
        return rootView;
    }

    /**
     * filterType 0 restarts at page 0. Other types also request page 0, and a successful
     * REFRESH response resets page to 0.
     */
    public void onFilterChanged(int filterType, DataBundle dataBundle){
        // Replaces any earlier filter stored for the same category.
        filterMap.put(categoryId, dataBundle.getDetail());
        LogUtils.logError("type = "+filterType);
        if (filterType == 0) {
            this.page = 0;
        }
        loadJobs(categoryId, 0, RequestTask.LoadMode.REFRESH);
    }


    @Override
    public void onResponse(RequestTask requestTask) {
       // hideLoading runs for every reply, whether or not it succeeded.
       hideLoading();
        // The task must report status 1 before the body is parsed; any other status stops the
        // spinners and shows the error layout.
        if (requestTask.getStatus() == 1) {
            this.loadLayout.showSuccess(false);
            try {
                JSONObject json = new JSONObject(requestTask.getDecodedData());
                // A body status other than 1 only stops the spinners; the list and the layout stay
                // as they were.
                if (json.getInt("status") == 1) {
                    if (requestTask.getLoadMode() == RequestTask.LoadMode.REFRESH) {
                        page = 0;
                        listView.stopRefreshing();
                        // Refresh drops the old rows; the rows of the new first page are then
                        // added.
                        this.jobs = new ArrayList<>();
                    } else if (requestTask.getLoadMode() == RequestTask.LoadMode.LOADMORE) {
                        // Load-more keeps jobs and appends to it.
                        listView.stopLoadingMore();
                    } else {
                        // Any other mode, such as FISTLOAD from initData or onRetry, starts a
                        // fresh list and sets the item click listener only at this point.
                        this.jobs = new ArrayList<>();
                        page = 0;
                        listView.setOnItemClickListener(this);
                    }
                    JSONArray array = json.getJSONArray("data");
                    int length = array.length();
                    for (int i = 0; i < length; i++) {
                        JobInfo jobInfo = new JobInfo(array.getJSONObject(i));
                        jobs.add(jobInfo);
                    }
                    // The empty layout appears only for an empty first page; an empty later page
                    // just turns load-more off.
                    if (length == 0 && page == 0) {
                        loadLayout.showEmptyLayout(false);
                    }
                    // A short page means no more data: 7 rows turns load-more off, while 10 rows
                    // keeps it on.
                    if (length < 10) {
                        listView.setPullLoadEnable(false);
                    } else {
                        listView.setPullLoadEnable(true);
                    }
                    // Needed because jobs may be a new list object after a refresh or a first
                    // load.
                    adapter.setJobs(jobs);
                } else {
                    stopIndicators(requestTask);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A malformed body is handled like a failed request: spinners stop and the error
                // layout shows.
                stopIndicators(requestTask);
                this.loadLayout.showError(true);
            }
        } else {
            stopIndicators(requestTask);
            this.loadLayout.showError(true);
        }
    }

    /**
     * Only REFRESH and LOADMORE have indicators to stop; other modes do nothing here.
     */
    private void stopIndicators(RequestTask requestTask) {
        if (requestTask.getLoadMode() == RequestTask.LoadMode.REFRESH) {
            listView.stopRefreshing();
        } else if (requestTask.getLoadMode() == RequestTask.LoadMode.LOADMORE) {
            listView.stopLoadingMore();
            // Undoes the increment from onLoadMore so the next try asks for the same page: at page
            // 1, onLoadMore makes it 2, a failure sets it back to 1, and the next load-more
            // requests page 2 again.
            page--;
        }
    }

    @Override
    public void onRetry() {
        // Retry repeats the first-load mode from page 0.
        loadJobs(categoryId, 0, RequestTask.LoadMode.FISTLOAD);
    }

    @Override
    public void onRefresh() {
        loadJobs(categoryId, 0, RequestTask.LoadMode.REFRESH);
    }

    @Override
    public void onLoadMore() {
        // Incremented before the request is sent; stopIndicators reverts it on failure.
        page++;
        loadJobs(categoryId, page, RequestTask.LoadMode.LOADMORE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent =  new Intent(b(), JobDetailActivity.class);
        // The click position is shifted down by two before indexing jobs, so position 2 opens the
        // first job; its position id is sent under "pos_id".
        intent.putExtra("pos_id", jobs.get(position - 2).getPositionId());
        a(intent);
    }
}
