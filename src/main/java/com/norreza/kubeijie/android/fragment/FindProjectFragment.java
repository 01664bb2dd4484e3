/*
 * Shows a pull-to-refresh list of enterprise entries fetched page by page from the
 * "m.php?do=resume" endpoint, and opens ProjectActivity for a tapped entry. onCreateView builds
 * the view once, and switchCategory either restores a category's saved state or starts a first
 * load through loadPage. Responses arrive in onResponse, which settles the list's refresh or
 * load-more state and passes the JSON through handleResponse to showList. The page field is shared
 * by the loadPage callers and showList, so it must already hold the requested page when a response
 * is handled.
 */
package com.norreza.kubeijie.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.norreza.kubeijie.android.HomeActivity;
import com.norreza.kubeijie.android.ProjectActivity;
import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.adapter.FindProjectAdapter;
import com.norreza.kubeijie.android.adapter.RequireAdapter.CollectListener;
import com.norreza.kubeijie.android.json.EnterpriseInfo;
import com.norreza.kubeijie.android.model.TaskFilter;
import com.norreza.kubeijie.android.model.DataBundle;
import com.norreza.kubeijie.android.model.Resume;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.net.RequestTask.LoadMode;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.util.JsonWrapper;
import com.norreza.kubeijie.android.util.LogUtils;
import com.norreza.kubeijie.android.widget.PointSlideView;
import com.norreza.kubeijie.android.widget.RKLoadLayout;
import com.norreza.kubeijie.android.widget.RKXListView;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class FindProjectFragment extends BaseRequestFragment implements
        AdapterView.OnItemClickListener, CollectListener,
        PointSlideView.OnPointClickListener, RKLoadLayout.OnRetryListener,
        RKXListView.OnRefreshListener {
    private View rootView;
    private RKXListView listView;
    private RKLoadLayout loadLayout;
    private FindProjectAdapter adapter;
    /**
     * Zero-based index of the most recently requested page; showList uses 0 to choose between
     * replacing and appending rows, and a failed load-more steps it back.
     */
    private int page = 0;
    /**
     * Per-category state, keyed by the category number as a string, the same value passed as the
     * request tag in loadPage.
     */
    private HashMap<String, ArrayList<Resume>> dataCache;
    private HashMap<String, TaskFilter> filterMap;
    /**
     * Parsed with Integer.valueOf in setupViews, so it must stay a decimal string.
     */
    private String currentCategory = "0";
    private UserPrefs userManager;
    private HomeActivity homeActivity;
    private String loadingText;
    private HashMap<String, Integer> pageIndexMap;
    private HashMap<String, Integer> scrollXMap;
    private HashMap<String, Integer> scrollYMap;
    /**
     * Holds false until a response arrives for a key; switchCategory refuses to reload a category
     * whose entry is still false and shows the error state instead.
     */
    private HashMap<String, Boolean> loadingFlagMap;
    /**
     * Set once the view exists; onResume checks it so resetState never runs before listView is
     * created.
     */
    private boolean visible;

    public static FindProjectFragment newInstance() {
        return new FindProjectFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated only on the first call; later calls reuse it and detach it from its
        // previous parent, since a View can have only one parent and adding it again would throw.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.layout_findproject, null);
            initData();
            setupViews();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        visible = true;
        return rootView;
    }

    @Override
    public void k() {

    }

    private void initData() {
        homeActivity = HomeActivity.showMainMenu();
        loadingText = getResources().getString(R.string.loading_value);
        adapter = new FindProjectAdapter(getActivity());
        pageIndexMap = new HashMap<String, Integer>();
        dataCache = new HashMap<String, ArrayList<Resume>>();
        filterMap = new HashMap<String, TaskFilter>();
        scrollXMap = new HashMap<String, Integer>();
        scrollYMap = new HashMap<String, Integer>();
        userManager = UserPrefs.getInstance(getActivity());
        loadingFlagMap = new HashMap<String, Boolean>();
    }


    private void setupViews() {
        loadLayout = (RKLoadLayout) rootView.findViewById(R.id.rkLoadLayout);
        loadLayout.setRKRetryListener(this);
        loadLayout.showLoadingMessage(loadingText);
        listView = (RKXListView) rootView.findViewById(R.id.require_listV);
        listView.setRKXListViewListener(this);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setAdapter(adapter);
        // Loads the initial category "0" with an empty bundle, so no caller-supplied filter is
        // applied.
        switchCategory(Integer.valueOf(currentCategory), new DataBundle());
    }

    public void switchCategory(int category, DataBundle param) {
        listView.stopAll();
        // Scroll offsets are saved under the outgoing category before currentCategory is replaced,
        // so they can be restored when switching back.
        scrollXMap.put(currentCategory, listView.getScrollX());
        scrollYMap.put(currentCategory, listView.getScrollY());
        TaskFilter addressInfo = null;
        if (param != null && param.getAddress() != null) {
            addressInfo = param.getAddress();
        }
        currentCategory = String.valueOf(category);
        // A caller-supplied filter that differs from the one stored for this category drops every
        // category's filter, so each one refetches on its next visit.
        if (filterMap.containsKey(currentCategory) && addressInfo != null) {
            if (!filterMap.get(currentCategory).equals(addressInfo)) {
                filterMap.clear();
            }
        }
        // Saved state is reused only when both a cached list and a filter exist; with 10 or more
        // cached rows another full page may exist, so load-more is switched back on.
        if (dataCache.containsKey(currentCategory)
                && filterMap.containsKey(currentCategory)) {
            ArrayList<Resume> list = dataCache.get(currentCategory);
            if (list.size() >= 10) {
                listView.setPullLoadEnable(true);
            }
            if (scrollXMap.containsKey(currentCategory)) {
                listView.scrollTo(scrollXMap.get(currentCategory),
                        scrollYMap.get(currentCategory));
            }
            loadLayout.showSuccess(false);
        } else {
            // Otherwise any stale cache is dropped and a fresh first page is requested.
            dataCache.remove(currentCategory);
            if (!filterMap.containsKey(currentCategory)) {
                // Start from a copy of the home screen's filter when one is set
                if (homeActivity.getCurrentUser() != null
                        && homeActivity.getCurrentUser().getAddress() != null) {
                    TaskFilter info = homeActivity.getCurrentUser()
                            .getAddress();
                    TaskFilter newInfo = new TaskFilter();
                    newInfo.setEmail(info.getEmail());
                    newInfo.setName(info.getName());
                    newInfo.setRemark(info.getRemark());
                    newInfo.setPhone(info.getPhone());
                    newInfo.setAddress(info.getAddress());
                    filterMap.put(currentCategory, newInfo);
                } else {
                    filterMap.put(currentCategory, new TaskFilter());
                }
            }
            // The first visit records false; a later visit whose entry is still false, meaning no
            // response has come back for it, shows the error view and skips the request.
            if (!loadingFlagMap.containsKey(currentCategory)) {
                loadingFlagMap.put(currentCategory, false);
            } else {
                if (!loadingFlagMap.get(currentCategory)) {
                    loadLayout.showError(false);
                    return;
                }
            }
            loadLayout.showLoadingMessage(loadingText);
            // page is reset before the request because showList treats page 0 as a replacement of
            // all rows.
            page = 0;
            loadPage(page, LoadMode.FISTLOAD);
        }
    }

    private void loadPage(int num, LoadMode mode) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", userManager.getUserAccessToken());
        params.put("view", "get_enterprise_list");
        // The server takes a row offset rather than a page number: page 2 sends "20" with a
        // pagesize of 10.
        params.put("page", String.valueOf(num * 10));
        params.put("pagesize", String.valueOf(10));
        // Request code 2 is the case onResponse switches on, and the current category is passed
        // along as the request's tag.
        requestWithType("m.php?do=resume", params,
                2, mode, currentCategory);
    }

    @Override
    public void onCollectClick(boolean collect, String id, String type,
                               int position, String tag) {

    }

    @Override
    public void onPointClick(int position) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The position counts header rows, so they are subtracted first; only a non-null item
        // opens ProjectActivity with its entry id.
        position = position - listView.getHeaderViewsCount();
        EnterpriseInfo info = adapter.getItemAt(position);
        if (info != null) {
            Intent intent = new Intent(getActivity(), ProjectActivity.class);
            intent.putExtra("e_id", info.getEntryId());
            startActivity(intent);
        }
    }

    @Override
    public void onResponse(RequestTask task) {
        int flag = task.getRequestCode();
        int status = task.getStatus();
        String url = task.getUrl();
        // Marks this key as answered whatever the outcome, which lets switchCategory load it again
        // later.
        loadingFlagMap.put(url, true);
        if (status == 1) {
            switch (flag) {
                case 2:
                    // Refresh and first load record the current page and re-attach the item
                    // listener that resetState removed; load-more instead advances the stored
                    // index by one.
                    if (task.getLoadMode() == LoadMode.REFRESH) {
                        pageIndexMap.put(url, page);
                        dataCache.remove(currentCategory);
                        listView.stopRefreshing();
                        listView.setOnItemClickListener(this);
                    } else if (task.getLoadMode() == LoadMode.LOADMORE) {
                        int index = pageIndexMap.get(url);
                        pageIndexMap.put(url, index + 1);
                        listView.stopLoadingMore();
                    } else {
                        pageIndexMap.put(url, page);
                        listView.setOnItemClickListener(this);
                    }
                    handleResponse(task.getDecodedData(), url);
                    break;
                default:
                    loadLayout.showEmpty("暂无数据", false);
                    break;
            }
        } else {
            // On failure a load-more undoes the page++ from onLoadMore, so the next attempt asks
            // for the same offset; every failure ends in the empty state.
            if (task.getLoadMode() == LoadMode.LOADMORE) {
                page--;
                listView.stopLoadingMore();
            } else if (task.getLoadMode() == LoadMode.REFRESH) {
                listView.stopRefreshing();
            }
            loadLayout.showEmpty("暂无数据", false);
        }
    }

    private void handleResponse(String json, String url) {
        // A body status other than 1, malformed JSON or a parse error all end in updateLoadState;
        // only status 1 reaches showList with the parsed "data" array.
        try {
            JSONObject obj = new JSONObject(json);
            int status = obj.getInt("status");
            if (status != 1) {
                updateLoadState(url);
                ToastUtil.show(getActivity(), JsonWrapper.getMessage(obj));
            } else {
                ArrayList<EnterpriseInfo> list = (ArrayList<EnterpriseInfo>) EnterpriseInfo.parseList(obj
                        .optString("data"));
                showList(list, url);
            }
        } catch (Exception e) {
            LogUtils.logError(getClass().getName() + "-->find", e.toString());
            updateLoadState(url);
            e.printStackTrace();
        }
    }

    private void showList(ArrayList<EnterpriseInfo> list, String url) {
        if (list != null && list.size() > 0) {
            // The success view is shown for each non-empty page; load-more stays on only when
            // exactly 10 rows came back, so 7 rows mean the last page was reached.
            loadLayout.showSuccess(page != 0);
            if (page == 0) {
                adapter.replaceItems(list);
            } else {
                adapter.appendItems(list);
            }
            listView.setPullLoadEnable(list.size() == 10 ? true
                    : false);
        } else if (page != 0) {
            listView.stopLoadingMore();
            listView.setPullLoadEnable(false);
        } else {
            loadLayout.showEmpty("暂无数据", false);
        }
    }

    private void updateLoadState(String url) {
        // The empty view's flag is true only when the response is for the category on screen and
        // that category has cached rows.
        if (url.equals(currentCategory)) {
            if (dataCache.containsKey(currentCategory)) {
                loadLayout.showEmptyDefault(true);
            } else {
                loadLayout.showEmptyDefault(false);
            }
        } else {
            loadLayout.showEmptyDefault(false);
        }
    }

    @Override
    public void onRetry() {
        loadLayout.showLoadingMessage(loadingText);
        page = 0;
        loadPage(page, LoadMode.FISTLOAD);
    }

    @Override
    public void onRefresh() {
        page = 0;
        loadPage(page, LoadMode.REFRESH);
    }

    @Override
    public void onLoadMore() {
        // page is advanced before the request so showList appends; onResponse steps it back if the
        // request fails.
        page++;
        loadPage(page, LoadMode.LOADMORE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A data-refresh flag of 1 in UserPrefs triggers one full reset, then the flag is set to 0
        // so later resumes do not repeat it.
        if (UserPrefs.getInstance(getActivity()).getDataRefresh() == 1 && visible){
            resetState();
            UserPrefs.getInstance(getActivity()).setDataRefresh(0);
        }
    }

    public void resetState(){
        // Item taps stay off until a refresh or first-load response sets the listener again; all
        // per-category caches, scroll offsets and filters are discarded and the list starts an
        // automatic refresh.
        listView.setOnItemClickListener(null);
        pageIndexMap.clear();
        dataCache.clear();
        scrollXMap.clear();
        scrollYMap.clear();
        listView.autoRefresh();
        filterMap.clear();
    }

}
