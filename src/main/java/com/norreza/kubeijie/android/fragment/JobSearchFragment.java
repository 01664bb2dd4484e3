/*
 * Shows a paged list of jobs for a keyword and an optional filter, requesting m.php?do=job ten
 * rows at a time. search resets page and asks for page 0, and pulling down asks for page 0 again.
 * Pulling up steps page forward before asking for the next slice. onResponse replaces the list on
 * a first load or refresh and appends on load-more; a failed load-more steps page back. The view
 * is built once, possibly by search itself, and kept for later re-attachment.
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
import com.norreza.kubeijie.android.model.JobDetail;
import com.norreza.kubeijie.android.model.JobInfo;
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

/**
 * "求职" tab of the search screen: jobs matching the keyword and the job filter, 10 rows per page.
 * Nothing is requested until search is called.
 */
public class JobSearchFragment extends BaseRequestFragment implements AdapterView.OnItemClickListener,
        RKLoadLayout.OnRetryListener, RKXListView.OnRefreshListener {
    private View rootView;
    private RKLoadLayout loadLayout;
    private RKXListView listView;
    private HomeJobAdapter adapter;
    private UserPrefs accountManager;
    private JobDetail filter;
    private List<JobInfo> jobs = new ArrayList<JobInfo>();
    private String loadingText;
    /**
     * Index of the last requested page; the row offset sent to the server is page * 10.
     */
    private int page = 0;
    /**
     * Sent as k and also passed as requestWithType's last argument, the value onResponse compares
     * with task.getUrl().
     */
    private String keyword = "";

    public static JobSearchFragment newInstance() {
        return new JobSearchFragment();
    }

    private void setupViews(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.layout_candidate, null);
        loadingText = c().getString(R.string.loading_value);
        accountManager = UserPrefs.getInstance(b());
        adapter = new HomeJobAdapter(b());
        adapter.setJobs(jobs);
        loadLayout = (RKLoadLayout) rootView.findViewById(R.id.rkLoadLayout);
        loadLayout.setRKRetryListener(this);
        listView = (RKXListView) rootView.findViewById(R.id.require_listV);
        listView.setRKXListViewListener(this);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    private void requestJobs(int page, RequestTask.LoadMode loadMode) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", accountManager.getUserAccessToken());
        params.put("view", "list");
        // ls is the row offset and le the row count, so page 2 gives ls 20 and le 10, rows 20 to
        // 29.
        params.put("ls", String.valueOf(page * 10));
        params.put("le", String.valueOf(10));
        if (filter != null) {
            // Only non-null filter fields are sent, and a null filter sends none of them.
            if (filter.getWages() != null)
                params.put("s_wages", filter.getWages());
            if (filter.getTime() != null)
                params.put("s_time", filter.getTime());
            if (filter.getNature() != null)
                params.put("s_natrue", filter.getNature());
        }
        params.put("k", keyword);
        requestWithType("m.php?do=job", params, 2, loadMode, keyword);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the view built earlier, detaching it from its old parent first because Android
        // refuses to add a view that already has a parent.
        if (rootView == null) {
            setupViews(inflater);
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    /**
     * Starts a new search from the first page.
     */
    public void search(String keyword, JobDetail filter) {
        // search can run before the view is created, so the views are built here to make
        // loadLayout and listView usable.
        if (rootView == null) {
            setupViews(LayoutInflater.from(b()));
        }
        this.keyword = keyword;
        this.filter = filter;
        page = 0;
        loadLayout.showLoadingMessage(loadingText);
        requestJobs(0, RequestTask.LoadMode.FISTLOAD);
    }

    @Override
    public void onResponse(RequestTask task) {
        hideLoading();
        // A reply for an older keyword is dropped.
        if (!keyword.equals(task.getUrl())) {
            return;
        }
        // A failed request keeps the shown rows; stopLoading ends the spinner and, for load-more,
        // takes back the page step.
        if (task.getStatus() != 1) {
            stopLoading(task);
            loadLayout.showError(false);
            return;
        }
        loadLayout.showSuccess(false);
        try {
            JSONObject json = new JSONObject(task.getDecodedData());
            if (json.getInt("status") != 1) {
                stopLoading(task);
                loadLayout.showEmptyLayout(false);
                return;
            }
            // Load-more appends to the current list, while a first load or refresh starts a fresh
            // list and resets page to 0.
            if (task.getLoadMode() == RequestTask.LoadMode.LOADMORE) {
                listView.stopLoadingMore();
            } else {
                listView.stopRefreshing();
                page = 0;
                jobs = new ArrayList<JobInfo>();
            }
            JSONArray array = json.getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                jobs.add(new JobInfo(array.getJSONObject(i)));
            }
            // The list is empty here only when this reply had no rows and no earlier rows are
            // kept.
            if (jobs.isEmpty()) {
                loadLayout.showEmptyLayout(false);
            }
            // A full page of 10 suggests more rows; a shorter page, say 7 rows, turns load-more
            // off.
            listView.setPullLoadEnable(array.length() >= 10);
            adapter.setJobs(jobs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRetry() {
        loadLayout.showLoadingMessage(loadingText);
        // Retries from page 0 with the keyword and filter last given to search.
        requestJobs(0, RequestTask.LoadMode.FISTLOAD);
    }

    private void stopLoading(RequestTask task) {
        if (task.getLoadMode() == RequestTask.LoadMode.LOADMORE) {
            listView.stopLoadingMore();
            // Undoes the increment made in onLoadMore so the next pull asks for the same page
            // again.
            page--;
        } else {
            listView.stopRefreshing();
        }
    }

    @Override
    public void onRefresh() {
        requestJobs(0, RequestTask.LoadMode.REFRESH);
    }

    @Override
    public void onLoadMore() {
        page++;
        requestJobs(page, RequestTask.LoadMode.LOADMORE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list puts two header rows before the adapter's items.
        int index = position - 2;
        // Positions outside the job rows, such as the two headers, are ignored; position 2 opens
        // jobs.get(0).
        if (index >= 0 && index < jobs.size()) {
            Intent intent = new Intent(b(), JobDetailActivity.class);
            intent.putExtra("pos_id", jobs.get(index).getPositionId());
            a(intent);
        }
    }
}
