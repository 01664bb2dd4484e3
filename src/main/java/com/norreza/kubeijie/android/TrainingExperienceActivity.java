/*
 * Shows the user's training-experience entries from the resume endpoint in a pull-to-refresh list
 * with swipe menus. Adding or editing an entry opens AddTrainingExperienceActivity with request
 * code 100; a result code of 100 broadcasts an update and reloads the list. Deletion goes through
 * a swipe-menu action or a long press and then a confirm dialog. The row index is kept in
 * pendingPosition and leaves the adapter only after the server confirms. List (code 1) and delete
 * (code 2) requests share onResponse.
 */
package com.norreza.kubeijie.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.norreza.kubeijie.android.adapter.TrainingExperienceAdapter;
import com.norreza.kubeijie.android.json.JsonModelParser;
import com.norreza.kubeijie.android.model.TrainInfo;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.receiver.UpdateBroadcaster;
import com.norreza.kubeijie.android.util.SwipeMenuUtils;
import com.norreza.kubeijie.android.widget.ConfirmDialog;
import com.norreza.kubeijie.android.widget.RKLoadLayout;
import com.norreza.kubeijie.android.widget.RKXListView;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TrainingExperienceActivity extends ApiActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, SwipeMenuListView.OnMenuItemClickListener, RKLoadLayout.OnRetryListener, RKXListView.OnRefreshListener {

    private TrainingExperienceAdapter adapter;
    private RKLoadLayout loadLayout;
    private SwipeMenuListView listView;
    private UserPrefs account;

    /**
     * Index of the last page merged; first load and refresh reset it to 0, load-more increments
     * it, and onLoadMore passes page + 1 to loadList.
     */
    private int page = 0;
    /**
     * Adapter index of the row waiting for deletion, -1 until one is chosen; set by the swipe menu
     * or a long press and read both on confirm and when the server replies.
     */
    private int pendingPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_trainingexperience);
        initAccount();
        initViews();
    }

    private void initAccount(){account = UserPrefs.getInstance(this);}

    private void initViews(){
        setNavTitle(getString(R.string.trainingexperience));
        findViewById(R.id.add_btn).setOnClickListener(this);
        loadLayout = (RKLoadLayout) findViewById(R.id.wkloadlayout);
        loadLayout.setRKRetryListener(this);
        loadLayout.setSmallBackground(this);
        listView = (SwipeMenuListView) findViewById(R.id.train_listV);
        listView.setRKXListViewListener(this);
        listView.setPullRefreshEnable(true);
        adapter = new TrainingExperienceAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setMenuCreator(createMenuCreator());
        listView.setOnMenuItemClickListener(this);
        loadList(0, RequestTask.LoadMode.FISTLOAD);
    }

    private SwipeMenuCreator createMenuCreator(){
        return SwipeMenuUtils.createMenuCreator(this,
                new int[]{R.color.text_color_1},
                new int[]{R.drawable.selector_delete_drawable});
    }

    /**
     * Only a first load switches the layout to its loading state; the load mode travels with the
     * request so handleListResponse knows whether to replace or append.
     */
    public void loadList(int mPage, RequestTask.LoadMode loadMode) {
        if (loadMode == RequestTask.LoadMode.FISTLOAD) {
            loadLayout.showLoading();
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("view", "get_train");
        params.put("access_token", account.getUserAccessToken());
        sendRequestWithMode("m.php?do=resume", params, 1, loadMode, "");
    }

    /**
     * Request code 2; the row stays in the adapter until onResponse sees a success status.
     */
    private void deleteItem(int position){
        showLoading();
        HashMap<String, String> params = new HashMap<>();
        params.put("view", "del_info");
        params.put("access_token", account.getUserAccessToken());
        params.put("del_type", "train");
        params.put("id", adapter.getItemAt(position).getTrainId());
        sendRequestWithMode("m.php?do=resume", params, 2, null, "");
    }

    /**
     * A first-load failure shows the error layout with retry, while refresh and load-more failures
     * both show the empty layout with msg.
     */
    private void showLoadState(RequestTask.LoadMode loadMode, String msg){
        if (loadMode == RequestTask.LoadMode.FISTLOAD) {
            loadLayout.showError(false);
        } else {
            if (loadMode == RequestTask.LoadMode.REFRESH) {
                loadLayout.showEmpty(msg, true);
            } else {
                loadLayout.showEmpty(msg, true);
            }
        }
    }

    private void handleListResponse(String result, RequestTask.LoadMode loadMode){
        try {
            JSONObject jsonObject = new JSONObject(result);
            int status = jsonObject.getInt("status");
            if (status == 1) {
                // The "msg" field is read as an integer total of entries on the server and drives
                // the load-more check below.
                int msg = jsonObject.getInt("msg");
                ArrayList<TrainInfo> list = JsonModelParser.parseServices(result);
                // An empty or missing parsed list shows the empty-state message whatever the load
                // mode.
                if (list == null || list.size() == 0) {
                    loadLayout.showEmpty(getString(R.string.skill_empty_value), false);
                } else {
                    if (loadMode == RequestTask.LoadMode.FISTLOAD) {
                        page = 0;
                        adapter.setItems(list);
                        loadLayout.showSuccess(false);
                    } else {
                        if (loadMode == RequestTask.LoadMode.REFRESH) {
                            page = 0;
                            adapter.setItems(list);
                            listView.c();
                        } else {
                            page++;
                            adapter.addItems(list);
                            listView.d();
                        }
                    }
                    // Example: msg 25 with 20 rows held enables load-more; once 25 rows are held
                    // it is disabled.
                    listView.setPullLoadEnable(msg > adapter.getCount());
                }
            } else {
                // A server status other than 1 shows the empty layout.
                loadLayout.showEmptyLayout(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showLoadState(loadMode, getString(R.string.main_right_mymsm_soucang_faile));
        }
    }

    @Override
    public void onResponse(RequestTask requestTask) {
        // Transport failures are reported only for list requests, through showLoadState.
        hideLoading();
        int status = requestTask.getStatus();
        int requestCode = requestTask.getRequestCode();
        RequestTask.LoadMode loadMode = requestTask.getLoadMode();
        if (status == 1) {
            String result = requestTask.getDecodedData();
            switch (requestCode) {
                case 1:
                    handleListResponse(result, loadMode);
                    break;
                case 2:
                    try {
                        JSONObject jo = new JSONObject(result);
                        int s = jo.getInt("status");
                        ToastUtil.show(this, jo.getString("msg"));
                        // On server success the pending row is removed, and the empty message is
                        // shown once the last row is gone.
                        if (s == 1) {
                            adapter.removeAt(pendingPosition);
                            if (adapter.getCount() == 0) {
                                loadLayout.showEmpty(getString(R.string.skill_empty_value), false);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                default:
                    break;
            }
        } else {
            if (requestCode == 1) {
                String error = getString(R.string.net_ungelivable);
                showLoadState(loadMode, error);
            }
        }
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int i) {
        // The swipe-menu position is stored as given, while the long-press path subtracts the
        // header count.
        pendingPosition = position;
        new ConfirmDialog(this,
                getResources().getString(R.string.delete_msg_value),
                new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onOk() {
                        deleteItem(pendingPosition);
                    }

                    @Override
                    public void onCancel() {

                    }
                }).show();
        // Returns false after showing the dialog; deletion happens only through onOk.
        return false;
    }


    @Override
    public void onRetry() {
        loadList(0, RequestTask.LoadMode.FISTLOAD);
    }

    @Override
    public void onRefresh() {
        loadList(0, RequestTask.LoadMode.REFRESH);
    }

    @Override
    public void onLoadMore() {
        loadList(page + 1, RequestTask.LoadMode.LOADMORE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a return from request 100 with result code 100 broadcasts the update and reloads
        // from a first load.
        switch (requestCode) {

            case 100:
                switch (resultCode) {
                    case 100:
                        UpdateBroadcaster.notifyUpdate(this);
                        loadList(0, RequestTask.LoadMode.FISTLOAD);
                        break;
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_btn:
                Intent intent = new Intent(this, AddTrainingExperienceActivity.class);
                startActivityForResult(intent, 100);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Header rows are subtracted; with one header, position 0 gives -1 and is ignored, and
        // position 3 opens item 2. Flag 1 and the item go to the editor.
        int index = position - listView.getHeaderViewsCount();
        if (index >= 0) {
            Intent intent1 = new Intent(this, AddTrainingExperienceActivity.class);
            intent1.putExtra("flag", 1);
            intent1.putExtra("data", adapter.getItemAt(index));

            startActivityForResult(intent1, 100);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        pendingPosition = position - listView.getHeaderViewsCount();
        new ConfirmDialog(this,
                getResources().getString(R.string.delete_msg_value),
                new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onOk() {
                        deleteItem(pendingPosition);
                    }

                    @Override
                    public void onCancel() {

                    }
                }).show();
        // Returns true to consume the long press, so no item click follows it.
        return true;
    }
}
