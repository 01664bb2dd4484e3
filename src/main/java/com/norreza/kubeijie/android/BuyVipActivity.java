/*
 * Lets the user pick a VIP level above their own and a duration, then hands off to the payment
 * screen. On create it fetches the level list and the current membership from the server, fills
 * the swipe list with levels and shows the current version text. Tapping a level above the user's
 * own opens a bottom dialog of month and price options. Confirming sends the chosen level and
 * price to BuyVipPayActivity expecting a result, and a result code of 100 closes the dialog, opens
 * the shop detail screen and finishes this one. The swipe menu opens a level's privileges in
 * VipActivity.
 */
package com.norreza.kubeijie.android;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.norreza.kubeijie.android.adapter.SelectVipAdapter;
import com.norreza.kubeijie.android.adapter.VipLevelAdapter;
import com.norreza.kubeijie.android.model.EntryGroup;
import com.norreza.kubeijie.android.model.KeyValue;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.util.SwipeMenuUtils;
import com.norreza.kubeijie.android.widget.RKLoadLayout;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyVipActivity extends ApiActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
                SwipeMenuListView.OnMenuItemClickListener{

    private SwipeMenuListView caseList;
    /**
     * Server levels in response order. Each group's code is the level record id, its label is the
     * level_id, and its entries are month/price pairs.
     */
    private List<EntryGroup> levels = new ArrayList<EntryGroup>();
    private VipLevelAdapter adapter;
    private SelectVipAdapter priceAdapter;
    private RKLoadLayout loadLayout;
    /**
     * Both indexes are -1 until chosen: selectedLevelPos indexes levels and selectedMonthPos
     * indexes that level's price entries. The month is reset to -1 whenever a level is tapped.
     */
    private int selectedLevelPos = -1;
    private int selectedMonthPos = -1;// 选择的时常

    private View dialogView;
    private Dialog dialog;

    private UserPrefs userInfo;
    /**
     * Numeric VIP id of the user, read first from stored prefs and then replaced by the server's
     * vip_id. Only levels whose index + 1 exceeds it open the price dialog.
     */
    private int currentLevel;
    private String vipName;
    private String startTime = "";
    private String endTime = "";
    
    private TextView versionText;

    /**
    * 显示弹窗
    */
    private void showPriceDialog(List<KeyValue> prices, int currentSelectIndex) {
        // Any dialog still open from an earlier level is dismissed before a new one is built, so
        // only one price list shows at a time.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialogView = View.inflate(BuyVipActivity.this, R.layout.buy_vip, null);
        dialog = new Dialog(BuyVipActivity.this, R.style.dialog);
        dialog.setContentView(dialogView);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Pins the dialog to the bottom edge, centred horizontally.
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setAttributes(lp);
        ListView listView = (ListView) dialogView.findViewById(R.id.dialog_list);
        Button btnConfirm = (Button) dialogView.findViewById(R.id.confirmbtn);
        // The confirm button routes to this activity's onClick, which reads selectedLevelPos and
        // selectedMonthPos.
        btnConfirm.setOnClickListener(this);
        priceAdapter = new SelectVipAdapter(this, prices);
        listView.setAdapter(priceAdapter);
        // A row tap both highlights the row in the adapter and records the month index used on
        // confirm.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                priceAdapter.setSelectedPosition(position);
                selectedMonthPos = position;
            }
        });
        dialog.show();
    }
    
    /**
     * 解析vip数据
     */
    @SuppressLint("SimpleDateFormat")
    private void parseVipData(String data) {
        try {
            JSONObject json = new JSONObject(data);
            String message = json.getString("msg");
            int status = json.getInt("status");
            // Any status other than 1 shows the server msg and closes the screen.
            if (status == 1) {
                JSONObject content = json.getJSONObject("data");
                JSONArray levelArr = content.getJSONArray("list");
                for (int i = 0; i < levelArr.length(); i++) {
                    EntryGroup group = new EntryGroup();
                    JSONObject mJsonObject = levelArr.getJSONObject(i);
                    String label = mJsonObject.getString("level_id");
                    String code = mJsonObject.getString("id");
                    group.setCode(code);
                    group.setLabel(label);
                    // Each "money" entry becomes a KeyValue with the month as key and the price
                    // string as value.
                    JSONArray priceList = mJsonObject.getJSONArray("money");
                    List<KeyValue> prices = new ArrayList<KeyValue>();
                    for (int j = 0; j < priceList.length(); j++) {
                        KeyValue entry = new KeyValue();
                        JSONObject mPriceObject = priceList.getJSONObject(j);
                        String month = mPriceObject.getString("month");
                        String price = mPriceObject.getString("price");
                        entry.setKey(month);
                        entry.setValue(price);
                        prices.add(entry);
                    }
                    group.setEntries(prices);
                    // Groups are appended to the existing levels list, which is not cleared here.
                    levels.add(group);
                }
                
                JSONObject showJson = content.getJSONObject("show");
                vipName = showJson.getString("vipname");
                startTime = showJson.getString("starttime");
                String vipid = showJson.getString("vip_id");
                endTime = showJson.getString("endtime");
                // starttime and endtime are taken as epoch seconds; multiplying by 1000 gives
                // milliseconds for the formatter. Formatting and then parsing again drops the
                // sub-second part of each value.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // vip_id is parsed as an integer, so a non-numeric value throws
                // NumberFormatException, which the JSONException catch below does not handle.
                adapter.setVisibleCount(Integer.valueOf(vipid));
                userInfo.setVipId(vipid);
                currentLevel = Integer.valueOf(vipid);
                // A plain member, whose name equals the normal-shop string, gets only the name.
                // Any other name gets a year count and the months used.
                if (vipName.equals(getString(R.string.normal_shop_value))) {
                    versionText.setText(vipName);
                    adapter.setItems(levels);
                } else {
                    try {
                        if (!startTime.isEmpty() && !endTime.isEmpty()) {
                            String st = sdf.format(Long.valueOf(startTime) * 1000);
                            String et = sdf.format(Long.valueOf(endTime) * 1000);
                            String ct = sdf.format(System.currentTimeMillis());
                            java.util.Date start = sdf.parse(st);
                            java.util.Date end = sdf.parse(et);
                            java.util.Date current = sdf.parse(ct);
                            // year is a difference of calendar years, so a membership starting in
                            // one year and ending in the next gives 1, whatever the months.
                            int year = end.getYear() - start.getYear();
                            // Elapsed milliseconds are divided by the seconds in 30 days and then
                            // by 1000, giving whole 30-day months. For example, 60 days =
                            // 5,184,000,000 ms; / 2,592,000 = 2000; / 1000 = 2.
                            int used = (int) ((current.getTime() - start.getTime()) / (30L * 24L * 60L * 60L)) / 1000;
                            // The year count and label are appended to vipName itself, so the name
                            // later passed to the payment screen carries this suffix.
                            vipName += year + getString(R.string.year);
                            versionText.setText(getString(R.string.now_version, vipName) + ","
                                            + getString(R.string.used, used));
                        } else {
                            versionText.setText(getString(R.string.now_version, vipName));
                        }
                        
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    adapter.setItems(levels);
                }
            } else {
                ToastUtil.show(BuyVipActivity.this, message);
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The stored vip id lets initView give the adapter a visible count from prefs; parseVipData
     * later replaces it with the server value.
     */
    private void initUser() {
        userInfo = UserPrefs.getInstance(this);
        currentLevel = Integer.valueOf(userInfo.getVipId());
        requestVipData();
    }

    private void initView() {
        this.setNavTitle(getString(R.string.buy_vip));
        versionText = (TextView) findViewById(R.id.version);
        loadLayout = (RKLoadLayout) findViewById(R.id.rkLoadLayout);
        // The load layout goes straight to its success state; progress during the request comes
        // from showLoading and hideLoading instead.
        loadLayout.showSuccess(false);
        caseList = (SwipeMenuListView) findViewById(R.id.case_list);
        caseList.setPullRefreshEnable(false);
        caseList.setPullLoadEnable(false);
        // One red swipe action labelled with the privileges string, at index 0, which
        // onMenuItemClick handles.
        caseList.setMenuCreator(SwipeMenuUtils.createColoredMenuCreator(
                        BuyVipActivity.this,
                        new int[] { R.color.red1 },
                        new int[] { R.string.tequan }, R.color.white));
        caseList.setOnMenuItemClickListener(BuyVipActivity.this);
        adapter = new VipLevelAdapter(this, selectedLevelPos);
        adapter.setVisibleCount(currentLevel);
        caseList.setAdapter(adapter);
        caseList.setOnItemClickListener(this);
    }

    /**
     * 向服务器请求vip数据
     */
    private void requestVipData() {
        showLoading();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", userInfo.getUserAccessToken());
        // Request code 0. onResponse does not check the code, since this is the only request this
        // screen sends.
        sendRequestWithMode("m.php?do=vippay", params, 0, null, "");
    }

    @Override
    public void onResponse(RequestTask task) {
        hideLoading();
        int status = task.getStatus();
        // A task status other than 1 only hides the loader and leaves the list empty.
        if (status == 1) {
            parseVipData(task.getDecodedData());
        }
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        switch (index) {
            case 0:
                Intent intent = new Intent(this, VipActivity.class);
                // The level's label, its level_id, is passed as an integer "position" extra along
                // with type "buy".
                intent.putExtra("position", Integer
                                .valueOf(levels.get(position).getLabel()));
                intent.putExtra("type", "buy");
                startActivity(intent);
                break;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode 100 is acted on, which BuyVipPayActivity sets after a successful
        // payment; requestCode is not checked.
        switch (resultCode) {
            case 100:
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                Intent intent = new Intent(BuyVipActivity.this, ShopDetailActivity.class);
                startActivity(intent);
                finish();
                break;
            default:
                break;

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirmbtn:
                // A month must have been tapped in the dialog; opening another level resets this
                // to -1.
                if (selectedMonthPos < 0) {
                    ToastUtil.show(BuyVipActivity.this, getString(R.string.select_vip));
                } else {
                    Intent toPay = new Intent(BuyVipActivity.this, BuyVipPayActivity.class);
                    // Extras carry the chosen entry's price and month, the level label and record
                    // id, and vipName with any year suffix added while parsing.
                    toPay.putExtra("price", levels.get(selectedLevelPos).getEntries().get(selectedMonthPos).getValue());
                    toPay.putExtra("month", levels.get(selectedLevelPos).getEntries().get(selectedMonthPos).getKey());
                    toPay.putExtra("level", levels.get(selectedLevelPos).getLabel());
                    toPay.putExtra("id", levels.get(selectedLevelPos).getCode());
                    toPay.putExtra("vipname", vipName);
                    startActivityForResult(toPay, 100);
                }

                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_buyvip);
        initUser();
        initView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
        // Clicked positions are offset by 2 to index levels, so list position 2 is levels[0].
        selectedLevelPos = position - 2;
        selectedMonthPos = -1;
        // Example: with currentLevel 1, index 0 (level 1) is rejected and index 1 (level 2) opens
        // the dialog, since 1 < 2. selectedLevelPos keeps the tapped index even when the level is
        // rejected.
        if (currentLevel < selectedLevelPos + 1) {// 只能购买比自己高级别的
            adapter.setSelectedPosition(selectedLevelPos);
            showPriceDialog(levels.get(selectedLevelPos).getEntries(), 0);
        }
    }
}
