/*
 * Shows a paged list of case categories and lets the user add, rename and delete them, all through
 * the "m.php?do=cate" endpoint. Each operation builds a parameter map with the stored access token
 * and a "view" action, then sends it with a request code from 1 to 4. onResponse routes each reply
 * by that code to the matching handler. The list is fetched 10 items per page, and pageIndex
 * tracks the last page merged into the adapter, which decides whether pull-to-load stays enabled.
 * Swipe button 0 opens a rename dialog and button 1 a delete confirmation; both record
 * selectedPosition first so the reply updates that row, while tapping a row opens
 * CaseManagementActivity with its Link.
 */
package com.norreza.kubeijie.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.norreza.kubeijie.android.adapter.CaseCategoryAdapter;
import com.norreza.kubeijie.android.model.Link;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.net.RequestTask.LoadMode;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.util.JsonWrapper;
import com.norreza.kubeijie.android.util.SwipeMenuUtils;
import com.norreza.kubeijie.android.widget.ConfirmDialog;
import com.norreza.kubeijie.android.widget.EditDialog;
import com.norreza.kubeijie.android.widget.RKLoadLayout;
import com.norreza.kubeijie.android.widget.RKXListView;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 案例库
 */
public class CaseActivity extends ApiActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        SwipeMenuListView.OnMenuItemClickListener, RKLoadLayout.OnRetryListener, RKXListView.OnRefreshListener {

    /**
     * Holds the categories as Link objects whose label is cate_name and whose url is cate_id;
     * list, rename, delete and the empty check all go through it.
     */
    private CaseCategoryAdapter adapter;
    private RKLoadLayout loadLayout;
    private SwipeMenuListView caseList;
    private UserPrefs userSession;
    /**
     * Zero-based index of the last page merged into the adapter: reset to 0 by a first load or
     * refresh, and advanced only after a load-more reply parses, so a failed load-more asks for
     * the same page again.
     */
    private int pageIndex = 0;
    /**
     * Row chosen in the swipe menu; set before the dialog opens and read when the rename or delete
     * reply arrives.
     */
    private int selectedPosition = 0;

    /**
     * 案例分类的请求列表处理
     */
    private void loadCateList(int currentPage, LoadMode loadMode) {

        // Only a first load switches the load layout to its loading state; refresh and load-more
        // leave it as it is.
        if (loadMode == LoadMode.FISTLOAD)
            loadLayout.showLoading();

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("view", "list");
        map.put("access_token", userSession.getUserAccessToken());
        // ls is the item offset and le the page size, so page 2 sends ls=20 and le=10, covering
        // items 20 to 29.
        map.put("ls", String.valueOf(currentPage * 10));
        map.put("le", String.valueOf(10));
        // Request code 1 marks a list fetch, and loadMode travels with the request so the reply
        // knows whether to replace or append.
        sendRequestWithMode("m.php?do=cate", map, 1, loadMode, "");
    }

    /**
     * 案例分类的请求列表处理
     */
    private void showLoadState(LoadMode loadMode, String message) {
        // Picks what a failed list fetch shows: a first load gets the error view, while refresh
        // and load-more both get the empty view with the given message.
        if (loadMode == LoadMode.FISTLOAD) {
            loadLayout.showError(false);
        } else if (loadMode == LoadMode.REFRESH) {
            loadLayout.showEmpty(message, true);
        } else {
            loadLayout.showEmpty(message, true);
        }
    }

    /**
     * 案例分类的请求列表数据处理
     */
    private void parseCateList(String data, LoadMode loadMode) {
        try {
            JSONObject json = new JSONObject(data);
            int status = json.getInt("status");
            if (status == 1) {
                JSONArray jsonArray = json.getJSONArray("data");
                // The "msg" field is read as the server's total category count and only drives the
                // load-more decision below.
                int total = json.getInt("msg");
                int size = jsonArray.length();
                ArrayList<Link> cases = new ArrayList<Link>();
                for (int i = 0; i < size; i++) {
                    JSONObject jObject = jsonArray.getJSONObject(i);
                    Link cItem = new Link();
                    cItem.setLabel(jObject.getString("cate_name"));
                    cItem.setUrl(jObject.getString("cate_id"));
                    cases.add(cItem);
                }
                // First load and refresh replace the whole list and return to page 0; load-more
                // appends and moves pageIndex to the page just fetched.
                if (loadMode == LoadMode.FISTLOAD) {
                    pageIndex = 0;
                    adapter.setCases(cases);
                    loadLayout.showSuccess(false);
                } else if (loadMode == LoadMode.REFRESH) {
                    pageIndex = 0;
                    adapter.setCases(cases);
                } else {
                    pageIndex++;
                    adapter.addCases(cases);
                }
                // Load-more stays on while the total exceeds the items covered so far: total 25
                // with pageIndex 1 gives 25 > 20, on; after pageIndex 2, 25 > 30 is false, off.
                boolean loadEnable = total > (pageIndex + 1) * 10 ? true : false;
                caseList.setPullLoadEnable(loadEnable);
            } else {
                // A status other than 1 swaps in the empty layout whatever the load mode.
                loadLayout.showEmptyLayout(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Malformed JSON or a missing field is shown like a failed fetch for the current load
            // mode.
            showLoadState(loadMode, getString(R.string.main_right_mymsm_soucang_faile));
        }
    }

    /**
     * 案例的编辑请求处理
     */
    private void editCate(String cateId, String cateName) {

        // Request code 2; the new name is also passed as the last argument of sendRequestWithMode.
        showLoading();

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("view", "edit");
        map.put("access_token", userSession.getUserAccessToken());
        map.put("cate_id", cateId);
        map.put("cate_name", cateName);
        sendRequestWithMode("m.php?do=cate", map, 2, null, cateName);
    }

    /**
     * 案例的编辑数据处理
     */
    private void handleEditResult(String data, String cateName) {
        try {
            JSONObject json = new JSONObject(data);
            int status = json.getInt("status");
            String msg = JsonWrapper.getMessage(json);
            ToastUtil.show(this, msg);
            if (status == 1) {
                // The row is renamed only on status 1, but the server message is toasted either
                // way.
                adapter.renameCase(cateName, selectedPosition);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(this, getString(R.string.main_right_mymsm_soucang_faile));
        }
    }

    /**
     * 案例的删除请求处理
     */
    private void deleteCate(String cateId) {
        // Request code 3; which row to drop is not sent, it is taken from selectedPosition when
        // the reply arrives.
        showLoading();

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("view", "del");
        map.put("access_token", userSession.getUserAccessToken());
        map.put("cate_id", cateId);
        sendRequestWithMode("m.php?do=cate", map, 3, null, "");
    }

    /**
     * 案例的添加新案例处理
     */
    private void addCate(String cateName) {
        // Blank or whitespace-only names are rejected locally and nothing is sent; a non-blank
        // name is sent untrimmed.
        if (cateName.trim().equals("")) {
            ToastUtil.show(this, getString(R.string.case_tag_null));
        } else {
            showLoading();

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("view", "add");
            map.put("access_token", userSession.getUserAccessToken());
            map.put("cate_name", cateName);
            // Request code 4.
            sendRequestWithMode("m.php?do=cate", map, 4, null, "");
        }
    }

    /**
     * 案例的删除数据处理
     */
    private void handleDeleteResult(String data) {
        try {
            JSONObject json = new JSONObject(data);
            int status = json.getInt("status");
            String msg = JsonWrapper.getMessage(json);
            ToastUtil.show(this, msg);
            if (status == 1) {
                adapter.removeCase(selectedPosition);
                // Removing the last row switches to the empty layout.
                if (adapter.getCount() == 0) {
                    loadLayout.showEmptyLayout(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(this, getString(R.string.main_right_mymsm_soucang_faile));
        }
    }

    /**
     * 案例的添加新案例数据处理
     */
    private void handleAddResult(String data) {
        try {
            JSONObject json = new JSONObject(data);
            int status = json.getInt("status");
            String msg = JsonWrapper.getMessage(json);
            ToastUtil.show(this, msg);
            if (status == 1) {
                // Puts the load layout back in its success state, which an empty list may have
                // replaced, before the list call below.
                loadLayout.showSuccess(false);
                caseList.a();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(this, getString(R.string.main_right_mymsm_soucang_faile));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the item through the parent's adapter so the position is resolved as the list view
        // reports it; a null item opens nothing.
        Link link = (Link) parent.getAdapter().getItem(position);
        if (link != null) {
            Intent intent = new Intent(this, CaseManagementActivity.class);
            // CaseManagementActivity reads this Link as the Serializable extra "data" and sends
            // its url as cate_id.
            intent.putExtra("data", link);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_case);
        // initData must run first: initView binds the adapter and starts loadCateList, which reads
        // userSession.
        initData();
        initView();
    }

    /**
     * 数据初始化操作
     */
    private void initData() {
        userSession = UserPrefs.getInstance(this);
        adapter = new CaseCategoryAdapter(this);
    }

    /**
     * view初始化操作
     */
    private void initView() {
        setNavTitle(getString(R.string.case_genre));
        loadLayout = (RKLoadLayout) findViewById(R.id.rkLoadLayout);
        loadLayout.setRKRetryListener(this);
        caseList = (SwipeMenuListView) findViewById(R.id.case_list);
        caseList.setPullRefreshEnable(true);
        caseList.setPullLoadEnable(false);
        caseList.setMenuCreator(SwipeMenuUtils.createMenuCreator(this,
                new int[]{R.color.gray1, R.color.text_color_1},
                new int[]{R.drawable.selector_edit_drawbale, R.drawable.selector_delete_drawable}));
        caseList.setOnMenuItemClickListener(this);
        caseList.setRKXListViewListener(this);
        caseList.setOnItemClickListener(this);
        caseList.setAdapter(adapter);
        findViewById(R.id.add_btn).setOnClickListener(this);
        // pageIndex is still 0, so the first request fetches items 0 to 9.
        loadCateList(pageIndex, LoadMode.FISTLOAD);
    }

    @Override
    public void onResponse(RequestTask response) {
        // Runs for every reply; only edit, delete and add call showLoading, so for list replies
        // this has nothing of their own to hide.
        hideLoading();
        int status = response.getStatus();
        int requestCode = response.getRequestCode();
        LoadMode loadMode = response.getLoadMode();
        if (status == 1) {
            String data = response.getDecodedData();
            switch (requestCode) {
                // The list widget calls below run for refresh and load-more after parseCateList
                // returns, whether or not the reply parsed.
                case 1:
                    parseCateList(data, loadMode);
                    if (loadMode == LoadMode.REFRESH) {
                        caseList.c();
                    } else if (loadMode == LoadMode.LOADMORE) {
                        caseList.d();
                    }
                    break;
                case 2:
                    handleEditResult(data, response.getUrl());
                    break;
                case 3:
                    handleDeleteResult(data);
                    break;
                case 4:
                    handleAddResult(data);
                    break;
                default:
                    break;
            }
        } else {
            // A failed request is shown to the user only for list fetches; failed edit, delete or
            // add requests just hide the dialog.
            if (requestCode == 1) {
                showLoadState(loadMode, getString(R.string.net_ungelivable));
            }
        }
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        // Recorded before either dialog opens, so the reply handlers act on this row.
        selectedPosition = position;
        final Link link = adapter.getCase(position);
        switch (index) {
            case 0:
                // Index 0 is the first swipe button built in initView (edit drawable), index 1 the
                // second (delete drawable).
                new EditDialog(this, getString(R.string.case_edit), link.getLabel(), new EditDialog.EditDialogListener() {

                    @Override
                    public void onConfirm(String inputText) {
                        String cateName = inputText;
                        // Only an exactly empty string is rejected here; unlike addCate,
                        // whitespace-only names are sent.
                        if (cateName.equals("")) {
                            ToastUtil.show(CaseActivity.this, getString(R.string.date_null));
                        } else {
                            // The Link's url carries cate_id.
                            editCate(link.getUrl(), cateName);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                }).show();
                break;
            case 1:
                new ConfirmDialog(this, getString(R.string.delete_tag_point), new ConfirmDialog.ConfirmListener() {

                    @Override
                    public void onOk() {
                        deleteCate(link.getUrl());
                    }

                    @Override
                    public void onCancel() {

                    }
                }).show();
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onRetry() {
        // Retry starts again from page 0 as a first load, so the loading state is shown.
        loadCateList(0, LoadMode.FISTLOAD);
    }

    @Override
    public void onRefresh() {
        loadCateList(0, LoadMode.REFRESH);
    }

    @Override
    public void onLoadMore() {
        // Asks for the page after the last one merged; pageIndex itself moves only when the reply
        // parses.
        loadCateList(pageIndex + 1, LoadMode.LOADMORE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_btn:
                // The add dialog starts empty; validation happens in addCate.
                new EditDialog(this, getString(R.string.case_add), "", new EditDialog.EditDialogListener() {

                    @Override
                    public void onConfirm(String inputText) {
                        addCate(inputText);
                    }

                    @Override
                    public void onCancel() {

                    }
                }).show();
                break;
            default:
                break;
        }
    }
}
