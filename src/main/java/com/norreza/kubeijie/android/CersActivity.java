/*
 * Shows the user's certificates in a swipe-to-delete list loaded with request 10087 and parsed by
 * Category.parseFromData. Swiping and confirming sends request 10088, and a successful reply
 * removes the row locally and broadcasts an update. Tapping a row or the add button opens
 * AddCerActivity for result, and whenever that activity returns the whole list is reloaded.
 */
package com.norreza.kubeijie.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.norreza.kubeijie.android.adapter.CertificateListAdapter;
import com.norreza.kubeijie.android.model.Category;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.receiver.UpdateBroadcaster;
import com.norreza.kubeijie.android.util.SwipeMenuUtils;
import com.norreza.kubeijie.android.widget.ConfirmDialog;
import com.norreza.kubeijie.android.widget.RKLoadLayout;

import java.util.HashMap;
import java.util.List;

/** 证书列表 */
public class CersActivity extends ApiActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        SwipeMenuListView.OnMenuItemClickListener {

    private SwipeMenuListView certListView;
    private CertificateListAdapter certAdapter;
    private RKLoadLayout loadLayout;

    /**
     * Row chosen for the pending delete; only one delete is tracked at a time, so a second before
     * the reply overwrites it.
     */
    private int selectedPosition;

    /**
     * Sends the certificate's id as c_id. The row stays in the list until the server confirms.
     */
    private void deleteCert(int position) {
        selectedPosition = position;
        showLoading();
        HashMap<String, String> params = new HashMap<>();
        params.put("view", "del_certificate");
        params.put("c_id", ((Category) certAdapter.getItem(position)).getId());
        params.put("access_token", UserPrefs.getInstance(this).getUserAccessToken());

        sendRequestWithMode("m.php?do=enterprise", params, 10088, null, "");
    }

    private void parseCertList(String result) {
        // A null or empty result shows the empty state, and any other result replaces the
        // adapter's items.
        List<Category> dataList = Category.parseFromData(result);
        if (dataList != null && dataList.size() > 0) {
            loadLayout.showSuccess(false);
            certAdapter.replaceItems(dataList);
        } else {
            loadLayout.showEmpty("没有数据哦", false);
        }
    }

    private SwipeMenuCreator createMenuCreator() {
        // One swipe menu item (a colour and a delete icon), so onMenuItemClick ignores the item
        // index.
        return SwipeMenuUtils.createMenuCreator(this, new int[] { R.color.text_color_1 }, new int[] { R.drawable.selector_delete_drawable });
    }

    private void initViews() {
        setNavTitle("证书列表");

        loadLayout = (RKLoadLayout) findViewById(R.id.wkloadlayout);

        certListView = (SwipeMenuListView) findViewById(R.id.train_listV);
        findViewById(R.id.add_btn).setOnClickListener(this);

        certListView.setMenuCreator(createMenuCreator());
        certListView.setOnMenuItemClickListener(this);
        certListView.setOnItemClickListener(this);

        certAdapter = new CertificateListAdapter(this);
        certListView.setAdapter(certAdapter);

        loadLayout.showLoading();
        requestCertList();
    }

    private void requestCertList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("view", "certificate_list");
        params.put("access_token", UserPrefs.getInstance(this).getUserAccessToken());

        sendRequestWithMode("m.php?do=enterprise", params, 10087, null, "");

    }

    @Override
    public void onResponse(RequestTask task) {
        hideLoading();
        int requestCode = task.getRequestCode();
        int status = task.getStatus();
        String result;
        switch (requestCode) {
            case 10087:
                if (status == 1) {
                    result = task.getDecodedData();
                    parseCertList(result);
                } else {
                    loadLayout.showError(false);
                }

                break;
            case 10088:
                if (status == 1) {
                    // Removes by the stored position rather than reloading, then tells other
                    // screens that the data changed.
                    certAdapter.removeItem(selectedPosition);
                    UpdateBroadcaster.broadcast(this);
                } else {
                    showToast(task.getLog());
                }
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        showLoading();
        requestCertList();
    }

    @Override
    public boolean onMenuItemClick(final int position, SwipeMenu arg1, int arg2) {
        ConfirmDialog confirmDialog = new ConfirmDialog(this, getResources().getString(R.string.delete_msg_value), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onOk() {
                deleteCert(position);
            }

            @Override
            public void onCancel() {

            }
        });
        confirmDialog.show();
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, AddCerActivity.class);
        // List positions include header views, so the header count is subtracted to get the
        // adapter index.
        intent.putExtra("data", (Category) certAdapter.getItem(position - certListView.getHeaderViewsCount()));
        startActivityForResult(intent, 10086);
    }

    @Override
    public void onClick(View v) {
        // Opens AddCerActivity with no data for a new certificate; the same request code 10086 is
        // used for editing.
        startActivityForResult(new Intent(this, AddCerActivity.class), 10086);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cers);
        requestCertList();
        initViews();
    }

}
