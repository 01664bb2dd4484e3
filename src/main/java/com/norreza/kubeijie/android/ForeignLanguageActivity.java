/*
 * Shows the user's foreign-language entries in a swipeable, pull-to-refresh list and lets them
 * add, edit or delete entries. Listing and deletion both go through sendRequestWithMode, with
 * request codes 1 and 2, and onResponse dispatches on that code. The list path parses into
 * LanguageAdapter and moves RKLoadLayout between loading, success, empty and error states.
 * Deletion is confirmed in a dialog reached by the swipe menu or a long press, and
 * pendingDeletePosition carries the chosen row from that dialog to its removal after a successful
 * reply. Add and edit open AddForeignLanguageActivity with request code 100, and a result of 100
 * reloads the list.
 */
package com.norreza.kubeijie.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.norreza.kubeijie.android.adapter.LanguageAdapter;
import com.norreza.kubeijie.android.json.JsonModelParser;
import com.norreza.kubeijie.android.model.LanguageInfo;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.net.RequestTask.LoadMode;
import com.norreza.kubeijie.android.notify.ResumeChangeNotifier;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.util.SwipeMenuUtils;
import com.norreza.kubeijie.android.widget.ConfirmDialog;
import com.norreza.kubeijie.android.widget.RKLoadLayout;
import com.norreza.kubeijie.android.widget.RKXListView;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 外语能力
 */
public class ForeignLanguageActivity extends ApiActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener,
        SwipeMenuListView.OnMenuItemClickListener,
        RKLoadLayout.OnRetryListener,
        RKXListView.OnRefreshListener {

    private RKLoadLayout loadLayout;
    private SwipeMenuListView listView;
    private LanguageAdapter languageAdapter;

    private UserPrefs userInfo;

    /**
     * Counts the pages loaded after the first: a first load or refresh resets it to 0, each
     * non-empty load-more raises it, and onLoadMore asks for the page after it.
     */
    private int pageIndex = 0;

    /**
     * Stays -1 until a row is picked for deletion. It is read again when the dialog is confirmed
     * and when the delete reply arrives, so the adapter row it names is the one removed.
     */
    private int pendingDeletePosition = -1;

    private void initUserInfo() {
        userInfo = UserPrefs.getInstance(this);
    }

    private void initViews() {
        setNavTitle(getString(R.string.foreignlanguage));

        findViewById(R.id.add_btn).setOnClickListener(this);

        loadLayout = (RKLoadLayout) findViewById(R.id.wkloadlayout);
        loadLayout.setRKRetryListener(this);
        loadLayout.setSmallBackground(this);

        listView = (SwipeMenuListView) findViewById(R.id.work_listV);
        listView.setRKXListViewListener(this);
        // This activity receives pull-refresh and load-more through onRefresh and onLoadMore;
        // load-more is switched on only after a parsed page shows that more items exist.
        listView.setPullRefreshEnable(true);

        languageAdapter = new LanguageAdapter(this);
        listView.setAdapter(languageAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        listView.setMenuCreator(buildMenuCreator());
        listView.setOnMenuItemClickListener(this);

        // The first load starts here, so userInfo must already be set; for that reason onCreate
        // calls initUserInfo before initViews.
        loadLanguages(0, RequestTask.LoadMode.FISTLOAD);
    }

    private SwipeMenuCreator buildMenuCreator() {
        return SwipeMenuUtils.createMenuCreator(this, new int[]{R.color.text_color_1}, new
                int[]{R.drawable.selector_delete_drawable});
    }

    public void loadLanguages(int pageIndex, LoadMode loadMode) {
        // Only a first load covers the screen with the loading layout; refresh and load-more rely
        // on the list's own indicators.
        if (loadMode == LoadMode.FISTLOAD) {
            loadLayout.showLoading();
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("view", "get_language");
        params.put("access_token", userInfo.getUserAccessToken());

        // Request code 1 marks this as a list load, and loadMode travels with the task so the
        // reply knows which indicator to stop.
        sendRequestWithMode("m.php?do=resume", params, 1, loadMode, "");
    }

    @Override
    public void onResponse(RequestTask task) {
        hideLoading();
        int status = task.getStatus();
        int requestCode = task.getRequestCode();
        LoadMode loadMode = task.getLoadMode();
        // Network failures are reported only for list loads; a failed delete only hides the
        // loading indicator.
        if (status == 1) {
            String response = task.getDecodedData();
            switch (requestCode) {
                case 1:
                    parseLanguageList(response, loadMode);
                    break;
                case 2:
                    try {
                        JSONObject json = new JSONObject(response);
                        int code = json.getInt("status");
                        ToastUtil.show(ForeignLanguageActivity.this, json.getString("msg"));
                        // The row is removed only on server status 1, and a list emptied this way
                        // switches to the empty view.
                        if (code == 1) {
                            languageAdapter.removeItem(pendingDeletePosition);
                            if (languageAdapter.getCount() == 0) {
                                loadLayout.showEmpty(getString(R.string.skill_empty_value), false);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

            }
        } else {
            if (requestCode == 1) {
                updateLoadState(loadMode, getString(R.string.net_ungelivable));
            }
        }

    }

    private void parseLanguageList(String response, RequestTask.LoadMode loadMode) {
        try {
            JSONObject json = new JSONObject(response);
            int status = json.getInt("status");
            if (status == 1) {
                // The total item count is read from the msg field and later compared with the
                // adapter size to decide whether more pages exist.
                int totalCount = json.getInt("msg");
                ArrayList<LanguageInfo> list = JsonModelParser.parseAds(json);
                if (list != null && list.size() != 0) {
                    if (loadMode == RequestTask.LoadMode.FISTLOAD) {
                        pageIndex = 0;
                        languageAdapter.replaceItems(list);
                        loadLayout.showSuccess(false);
                    } else if (loadMode == RequestTask.LoadMode.REFRESH) {
                        pageIndex = 0;
                        languageAdapter.replaceItems(list);
                        listView.stopRefreshing();
                    } else {
                        pageIndex++;
                        languageAdapter.appendItems(list);
                        listView.stopLoadingMore();
                    }

                    // Load-more stays on only while the server total exceeds what is shown. With a
                    // total of 25 and 10 items loaded it is enabled, and once 25 are shown it is
                    // turned off.
                    listView.setPullLoadEnable(totalCount > languageAdapter.getCount());
                } else {
                    // An empty page stops whichever indicator is running and then shows the empty
                    // message.
                    if (loadMode == RequestTask.LoadMode.REFRESH) {
                        listView.stopRefreshing();
                    } else if (loadMode == RequestTask.LoadMode.LOADMORE) {
                        listView.stopLoadingMore();
                    }
                    loadLayout.showEmpty(getString(R.string.skill_empty_value), false);
                }
            } else {
                // A status other than 1 from the server shows the empty layout rather than an
                // error.
                loadLayout.showEmptyLayout(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            updateLoadState(loadMode, getString(R.string.main_right_mymsm_soucang_faile));
        }
    }

    private void updateLoadState(LoadMode loadMode, String failMsg) {
        // A first load has no list on screen yet, so it shows the error layout, which retries
        // through onRetry; refresh and load-more stop their indicator and show the message.
        if (loadMode == LoadMode.FISTLOAD) {
            loadLayout.showError(false);
        } else if (loadMode == LoadMode.REFRESH) {
            listView.stopRefreshing();
            loadLayout.showEmpty(failMsg, true);
        } else {
            listView.stopLoadingMore();
            loadLayout.showEmpty(failMsg, true);
        }
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        // The swipe menu gives the adapter position directly, so no header offset is subtracted
        // here, unlike in the click handlers.
        pendingDeletePosition = position;
        ConfirmDialog dialog = new ConfirmDialog(this, getResources().getString(R.string
                .delete_msg_value), new ConfirmDialog.ConfirmListener() {

            @Override
            public void onCancel() {

            }

            @Override
            public void onOk() {

                deleteLanguage(pendingDeletePosition);

            }
        });
        dialog.show();

        return false;
    }

    private void deleteLanguage(int position) {
        // Request code 2 routes the reply to the delete branch of onResponse. The id is taken from
        // the adapter row at the moment of the request.
        showLoading();
        HashMap<String, String> params = new HashMap<>();
        params.put("view", "del_info");
        params.put("access_token", userInfo.getUserAccessToken());
        params.put("del_type", "language");
        params.put("id", languageAdapter.getItemAt(position).getLangId());
        sendRequestWithMode("m.php?do=resume", params, 2, null, "");
    }

    @Override
    public void onRetry() {
        loadLanguages(0, RequestTask.LoadMode.FISTLOAD);
    }

    @Override
    public void onRefresh() {
        loadLanguages(0, RequestTask.LoadMode.REFRESH);
    }

    @Override
    public void onLoadMore() {
        // Asks for the page after the last one counted in pageIndex.
        loadLanguages(pageIndex + 1, RequestTask.LoadMode.LOADMORE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                switch (resultCode) {
                    // A result of 100 from AddForeignLanguageActivity means the entries changed,
                    // so other resume screens are notified and the list is loaded again from the
                    // start.
                    case 100:
                        ResumeChangeNotifier.notifyChanged(this);
                        loadLanguages(0, LoadMode.FISTLOAD);
                        break;
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_btn:
                startActivityForResult(new Intent(this, AddForeignLanguageActivity.class), 100);
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_workexperience);
        // initUserInfo must run first, because initViews starts the first load, and that load
        // needs the access token.
        initUserInfo();
        initViews();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {

        // Header views take the first list positions, so their count is subtracted. With one
        // header, a tap at index 3 opens the item at 2, and a tap on the header gives a negative
        // value and is ignored.
        int position = index - listView.getHeaderViewsCount();
        if (position >= 0) {
            Intent intent = new Intent(this, AddForeignLanguageActivity.class);
            intent.putExtra("flag", 1);
            // Unlike the add button, this passes flag 1 and the tapped LanguageInfo, which
            // putExtra accepts only as a Serializable or Parcelable.
            intent.putExtra("data", languageAdapter.getItemAt(position));
            startActivityForResult(intent, 100);
        }

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int index, long id) {

        // The header offset is subtracted as in onItemClick. Returning true consumes the long
        // press, so onItemClick does not also fire for it.
        pendingDeletePosition = index - listView.getHeaderViewsCount();
        ConfirmDialog dialog = new ConfirmDialog(this, getResources().getString(R.string
                .delete_msg_value), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onOk() {

                deleteLanguage(pendingDeletePosition);

            }
        });
        dialog.show();

        return true;
    }

}
