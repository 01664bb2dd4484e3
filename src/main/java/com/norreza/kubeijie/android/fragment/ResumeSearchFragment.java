/*
 * Shows a paged list of applicants fetched from the resume endpoint, filtered by keyword and by
 * nature, industry and degree. Pages hold 10 items. `onLoadMore` advances `page`, while refresh
 * and first load reset it to 0 once they succeed. `onResponse` uses the task's load mode to decide
 * whether to start a new list or append to the current one. `applyFilter` may be called before the
 * view exists, so it inflates and initialises the view itself when needed.
 */
package com.norreza.kubeijie.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.TalentdetailActivity;
import com.norreza.kubeijie.android.adapter.ResumeAdapter;
import com.norreza.kubeijie.android.model.Applicant;
import com.norreza.kubeijie.android.model.ResumeFilter;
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

public class ResumeSearchFragment extends BaseRequestFragment implements AdapterView.OnItemClickListener,
        RKLoadLayout.OnRetryListener, RKXListView.OnRefreshListener {
    private View                  rootView;
    private RKLoadLayout          loadLayout;
    private RKXListView           listView;
    private ResumeAdapter         adapter;
    private UserPrefs             accountManager;
    private ResumeFilter          filter;
    /**
     * This is the list that the adapter shows. It is replaced on a refresh or first load and
     * appended to on a load-more.
     */
    private List<Applicant>   resumes;
    private String      loadingText;
    private String tag  = "0";
    /**
     * Index of the page most recently requested by a load-more. It is stepped back when that
     * load-more fails.
     */
    private int     page = 0;
    private String  keyword = "";

    public static ResumeSearchFragment newInstance() {
        return new ResumeSearchFragment();
    }

    /**
     * This must run before initData, because initData hands the list to the adapter created here.
     */
    private void initViews() {
        loadingText = c().getString(R.string.loading_value);
        adapter = new ResumeAdapter(b());
        loadLayout = (RKLoadLayout) rootView.findViewById(R.id.rkLoadLayout);
        loadLayout.setRKRetryListener(this);
        loadLayout.showLoadingMessage(loadingText);

        listView = (RKXListView) rootView.findViewById(R.id.require_listV);
        listView.setRKXListViewListener(this);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setAdapter(adapter);
    }

    private void initData() {
        accountManager = UserPrefs.getInstance(b());
        resumes = new ArrayList<Applicant>();
        adapter.setItems(resumes);
    }

    private void requestResumes(String tag, int page, RequestTask.LoadMode loadMode) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", accountManager.getUserAccessToken());
        params.put("view", "list");
        // Offset and count for the page. For example, page 2 sends ls=20 and le=10.
        params.put("ls", String.valueOf(page*10));
        params.put("le", String.valueOf(10));
        if (filter != null) {
            if (filter.getNature() != null)
                params.put("s_natrue", filter.getNature());
            if (filter.getIndustry() != null)
                params.put("s_industry", filter.getIndustry());
            if (filter.getDegrees() != null)
                params.put("s_degrees", filter.getDegrees());
        }
        if (keyword != null && !keyword.isEmpty()) {
            params.put("k", keyword);
        }
        // The reply is handled in onResponse, which reads the load mode back from the task to know
        // how to merge the rows.
        requestWithType("m.php?do=resume", params, 2, loadMode, this.tag);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_search_findresumes, null);
        initViews();
        initData();
        return rootView;
    }

    @Override
    public void onResponse(RequestTask task) {
        hideLoading();
        // Two checks are made: the task status for the request itself, and the "status" field
        // inside the JSON for the server's answer.
        if (task.getStatus() == 1) {
            loadLayout.showSuccess(false);
            try {
                JSONObject jo = new JSONObject(task.getDecodedData());
                if (jo.getInt("status") == 1) {
                    // A refresh or a first load starts a new list, while a load-more keeps adding
                    // to the current one. Only the first-load branch attaches the item click
                    // listener, so item clicks are handled only after a first load has succeeded.
                    if (task.getLoadMode() == RequestTask.LoadMode.REFRESH) {
                        page = 0;
                        listView.stopRefreshing();
                        resumes = new ArrayList<>();
                    } else if (task.getLoadMode() == RequestTask.LoadMode.LOADMORE) {
                        listView.stopLoadingMore();
                    } else {
                        page = 0;
                        resumes = new ArrayList<>();
                        listView.setOnItemClickListener(this);
                    }
                    JSONArray jsonArray = jo.getJSONArray("data");
                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        Applicant applicant = new Applicant(jsonArray.getJSONObject(i));
                        resumes.add(applicant);
                    }
                    // The empty layout is shown only when the first page comes back with no rows.
                    // An empty load-more page leaves the rows already on screen.
                    if (0 == length && page == 0)
                        loadLayout.showEmptyLayout(false);
                    // A page with fewer than 10 rows is taken as the last one. An exact 10 keeps
                    // load-more enabled, so the next request may return 0 rows.
                    if (length < 10) {
                        listView.setPullLoadEnable(false);
                    } else {
                        listView.setPullLoadEnable(true);
                    }
                    // The adapter needs the list reference again, because resumes may have been
                    // replaced by a new list above.
                    adapter.setItems(resumes);
                } else {
                    // When the server's status is not 1, only the pull indicators are stopped and
                    // the layout state is left unchanged.
                    stopIndicators(task);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                stopIndicators(task);
            }

        } else {
            stopIndicators(task);
            loadLayout.showError(true);
        }
    }

    /**
     * A failed load-more steps page back, so the next onLoadMore requests the same page again. A
     * failed first load changes no indicator here.
     */
    private void stopIndicators(RequestTask task) {
        if (task.getLoadMode() == RequestTask.LoadMode.REFRESH) {
            listView.stopRefreshing();
        } else if (task.getLoadMode() == RequestTask.LoadMode.LOADMORE) {
            listView.stopLoadingMore();
            page--;
        }
    }

    /**
     * The keyword is stored before any view setup. A null accountManager means initData has not
     * run yet, so the layout is inflated and initialised here before the request is sent.
     */
    public void applyFilter(String keyword, ResumeFilter filter) {
        this.keyword = keyword;
        if (accountManager == null) {
            rootView = LayoutInflater.from(b()).inflate(R.layout.layout_search_findresumes, null);
            initViews();
            initData();
        }
        this.filter = filter;
        loadLayout.showLoadingMessage(loadingText);
        requestResumes(tag, 0, RequestTask.LoadMode.FISTLOAD);
    }

    @Override
    public void onRetry() {
        loadLayout.showLoadingMessage(loadingText);
        requestResumes(tag, 0, RequestTask.LoadMode.FISTLOAD);
    }

    @Override
    public void onRefresh() {
        // page is reset to 0 only when the refresh succeeds, in onResponse.
        requestResumes(tag, 0, RequestTask.LoadMode.REFRESH);
    }

    @Override
    public void onLoadMore() {
        // page is advanced before the request is sent and stepped back if the load-more fails.
        ++page;
        requestResumes(tag, page, RequestTask.LoadMode.LOADMORE);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent = new Intent();
        // the list view puts two header rows before the adapter's items
        intent.putExtra("uid", String.valueOf(adapter.getItemAt(i - 2).getUid()));
        intent.setClass(b(), TalentdetailActivity.class);
        a(intent);
    }
}
