/*
 * Shows the signed-in user's finance records as a paged list, filtered by a payment type and a
 * time range, with in and out totals in a list header. loadPayments sends request code 1 with the
 * current filters and offset, and onResponse passes the reply to parsePaymentList, which appends
 * rows to paymentItems and moves offset on by one page. The type and time popups reset
 * paymentItems and offset, then reload from the start. A task id reported back through
 * onTextSubmit sends request code 2, and a successful reply opens that task's detail screen.
 * onCreate must build the views before the first load is sent, because the reply writes into the
 * adapter and the header texts.
 */
package com.norreza.kubeijie.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norreza.kubeijie.android.adapter.PaymentAdapter;
import com.norreza.kubeijie.android.adapter.PaymentListAdapter;
import com.norreza.kubeijie.android.listener.OnTextListener;
import com.norreza.kubeijie.android.model.Record;
import com.norreza.kubeijie.android.model.Resume;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.util.LogUtils;
import com.norreza.kubeijie.android.util.TaskParser;
import com.norreza.kubeijie.android.widget.RKLoadLayout;
import com.norreza.kubeijie.android.widget.RKXListView;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 财务明细
 */

public class PaymentDetailsActivity extends ApiActivity implements View.OnClickListener,
        OnTextListener, RKLoadLayout.OnRetryListener, RKXListView.OnRefreshListener {
    private View timeLayout, typeLayout;

    private TextView titleView, timeText, typeText, inText, outText;
    private RKLoadLayout loadLayout;

    private RKXListView listView;

    private PopupWindow typePopup, timePopup;

    private Context context;

    /**
     * Sent as the "view" parameter; the type popup sets it to "basic", "in" or "out".
     */
    private String paymentType = "basic";
    /**
     * Sent as "fina_date"; the time popup sets it to one of four ranges, and "half_year" also
     * decides whether a parse failure shows a toast.
     */
    private String timeRange = "one_week";

    /**
     * Start index of the next page. It grows by 10 after each non-empty page and returns to 0 when
     * a filter changes.
     */
    private int offset = 0;
    /**
     * Kept from onTextSubmit so openTaskDetail can pass it to TaskParser.parseTask when the reply
     * arrives.
     */
    private String taskId;

    private PaymentAdapter adapter;
    /**
     * Holds every row loaded so far for the current filters. A filter change swaps in a new list
     * rather than clearing this one.
     */
    private List<Record> paymentItems;

    private UserPrefs userInfoManager;
    private static String TAG = PaymentDetailsActivity.class.getSimpleName();

    //获取财务明细列表
    private void loadPayments(String type, String time, int start) {

//参数列表获取财务明细列表
       HashMap<String, String> params = new HashMap<String, String>();

        // Page window: "ls" is the start index and "le" the fixed page size. For example, the
        // third page sends ls=20 and le=10.
        params.put("view", type);
        params.put("fina_date", time);
        params.put("ls", "" + start);
        params.put("le", "10");
        // userInfoManager is only set in initUserInfo, so this method must not run before it.
        params.put("access_token", userInfoManager.getAccessToken());
//看到m.php?do=finance我们就明白他要请求api数据
        sendRequestWithMode("m.php?do=finance", params, 1, null, "");
    }

    /**
     * 解析财务列表的列表数据类,在onResponse中调用
     *
     * @param response
     */
    private void parsePaymentList(String response) {
        // The reply holds a status, and a "data" object that carries its own "data" array of rows
        // and a "total" object. "data" is read before status is checked, so a reply without it
        // goes straight to the catch block.
        try {
            JSONObject otherObject = new JSONObject(response);
            //从服务器返回的status
            int status = otherObject.getInt("status");
            JSONObject objectData = otherObject.getJSONObject("data");
            // On a non-success status the totals drop to 0 only when "total" is null. The list
            // keeps whatever rows it already holds.
            if (status != 1) {
                if (objectData.isNull("total")) {
                    inText.setText(getString(R.string.payment_in, "0"));
                    outText.setText(getString(R.string.payment_out, "0"));
                }
                adapter.setItems(paymentItems);
                adapter.notifyDataSetChanged();
                listView.stopLoadingMore();
            } else {

                JSONArray otherArray = objectData.getJSONArray("data");
                JSONObject objectTotal = objectData.getJSONObject("total");
                inText.setText(getString(R.string.payment_in, objectTotal.getString("in")));
                outText.setText(getString(R.string.payment_out, objectTotal.getString("out")));

                // An empty page turns off load-more and shows the empty layout, even when earlier
                // pages are still listed.
                int lenth = otherArray.length();
                if (lenth <= 0) {
                    adapter.setItems(paymentItems);
                    adapter.notifyDataSetChanged();

                    listView.setPullLoadEnable(false);
                    loadLayout.showEmptyLayout(false);
                } else {
                    if (offset == 0) {
                        loadLayout.showSuccess(false);
                    } else {
                        loadLayout.showSuccess(false);
                    }

                    if (otherArray != null && lenth > 0) {
                        // The offset grows by the full page size no matter how many rows came
                        // back. A page of 3 rows still moves it from 20 to 30.
                        offset = offset + 10;
                        for (int i = 0; i < lenth; i++) {
                            if (!otherArray.isNull(i)) {
                                // A row with a missing field is skipped on its own, and the other
                                // rows on the page are still added.
                                try {
                                    JSONObject jsonObject = otherArray.getJSONObject(i);
                                    Record record = new Record();
                                    record.setTitle(jsonObject.getString("desc"));
                                    record.setRemark(jsonObject.getString("task_title"));
                                    record.setContent(jsonObject.getString("in"));
                                    record.setStatus(jsonObject.getString("out"));
                                    record.setCode(jsonObject.getString("task_id"));
                                    // "fina_time" arrives as a string and is stored as a long
                                    // timestamp.
                                    record.setTimestamp(Long.parseLong(jsonObject.getString("fina_time")));
                                    record.setExtra(jsonObject.getString("payitem_name"));  //所属业务
                                    paymentItems.add(record);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        adapter.setItems(paymentItems);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        } catch (JSONException e) {
            // A malformed reply turns off load-more. The empty layout appears only when the
            // adapter has no rows at all.
            adapter.setItems(paymentItems);
            adapter.notifyDataSetChanged();
            listView.setPullLoadEnable(false);
            if (adapter.getCount() == 0) {
                loadLayout.showEmptyLayout(false);
            }
            e.printStackTrace();
            if (timeRange.equals("half_year")) {
                ToastUtil.show(this, getString(R.string.payment_null));
            }
            LogUtils.logError(PaymentDetailsActivity.this.getClass().getName(), e.toString());
        }
    }

    /**
     * Handles a request-code-2 reply. A success status is turned into a Resume for taskId and
     * opened in TaskDetailActivity. A null parse result does nothing, and any exception shows the
     * network-error toast.
     */
    private void openTaskDetail(String response) {
        try {
            JSONObject jObj = new JSONObject(response);
            int status = jObj.getInt("status");
            if (status == 1) {
                Resume require = TaskParser.parseTask(jObj, taskId);
                if (require != null) {
                    Intent intent = new Intent(this, TaskDetailActivity.class);
                    intent.putExtra("FindRequireData", require);
                    intent.putExtra("position", 0);
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            ToastUtil.show(this, getString(R.string.net_ungelivable));
        }
    }

    /**
     * Only the two filter bars are bound here; the back button is bound in initViews.
     */
    private void bindClickListeners() {
        timeLayout.setOnClickListener(this);
        typeLayout.setOnClickListener(this);
    }

    /**
     * The totals header is inflated separately, so inText and outText are looked up in it, not in
     * the activity layout. The header is added before setAdapter.
     */
    private void initViews() {
        timeText = (TextView) findViewById(R.id.time);
        typeText = (TextView) findViewById(R.id.type);
        //布局填充器   带有pay文件的布局
        View headerView = LayoutInflater.from(this).inflate(R.layout.pay, null);

        loadLayout = (RKLoadLayout) findViewById(R.id.layout);
        //设置加载重试
        loadLayout.setRKRetryListener(this);
        //显示缓冲状态
        loadLayout.showLoading();

        inText = (TextView) headerView.findViewById(R.id.in);
        outText = (TextView) headerView.findViewById(R.id.out);
        timeLayout = findViewById(R.id.time_layout);
        typeLayout = findViewById(R.id.type_layout);
        listView = (RKXListView) findViewById(R.id.payment_all_list);
        // Load-more is on and pull-to-refresh is off, which is why onRefresh does nothing.
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(false); //不能下拉刷新
        listView.addHeaderView(headerView);
        listView.setRKXListViewListener(this);

        paymentItems = new ArrayList<Record>();
        // context is set in onCreate before this method runs; the adapter would get null
        // otherwise.
        adapter = new PaymentAdapter(context);
        // The activity itself is registered as the adapter's task-click listener.
        adapter.setOnTaskClickListener(this);
        listView.setAdapter(adapter);

        titleView = (TextView) findViewById(R.id.nav_title);
        titleView.setText(getString(R.string.payment));
        findViewById(R.id.back_btn).setOnClickListener(this);
    }

    /**
     * The first page request is sent here, after the prefs instance exists, using the default
     * filters and offset 0.
     */
    private void initUserInfo() {
        userInfoManager = UserPrefs.getInstance(this);
        loadPayments(paymentType, timeRange, offset);
    }

    //点击类型 弹出popupWindow获取
    private void initTypePopup() {
        // The three list positions map to "basic", "in" and "out", and the header shows only the
        // totals that fit the chosen type. Every pick resets paging and re-enables load-more
        // before it reloads.
        View contentView = LayoutInflater.from(this).inflate(R.layout.payment_popwindows, null);
        ListView typeList = (ListView) contentView.findViewById(R.id.poplist);
        final String type[] = getResources().getStringArray(R.array.paymenttype);
        PaymentListAdapter adapter = new PaymentListAdapter(this, type);
        typeList.setAdapter(adapter);
        typeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        paymentType = "basic";
                        inText.setVisibility(View.VISIBLE);
                        outText.setVisibility(View.VISIBLE);
                        // Swapping in a new list drops the rows from the old filter, so the reload
                        // begins empty.
                        paymentItems = new ArrayList<Record>();
                        break;
                    case 1:
                        paymentType = "in";
                        outText.setVisibility(View.INVISIBLE);
                        inText.setVisibility(View.VISIBLE);
                        paymentItems = new ArrayList<Record>();
                        break;
                    case 2:
                        paymentType = "out";
                        inText.setVisibility(View.INVISIBLE);
                        outText.setVisibility(View.VISIBLE);
                        paymentItems = new ArrayList<Record>();
                        break;
                    default:
                        break;
                }
                typeText.setText(type[position]);

                offset = 0;
                listView.setPullLoadEnable(true);
                loadPayments(paymentType, timeRange, 0);
                typePopup.dismiss();
            }
        });
        typePopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        Drawable drawable = getResources().getDrawable(
                R.drawable.payment_pop);
        typePopup.setBackgroundDrawable(drawable);
        // The content is measured before the popup shows so that its WRAP_CONTENT size can be
        // worked out.
        contentView.measure(0, 0);
        typePopup.update();
        // With a background drawable set and outside touches allowed, a tap outside the popup can
        // close it.
        typePopup.setOutsideTouchable(true);
        typePopup.setTouchable(true);
        typePopup.setFocusable(true);
    }

    //点击时间 弹出popupWindow获取
    private void initTimePopup() {
        // Positions 0 to 3 map to "one_week", "one_month", "three_month" and "half_year". Each
        // pick swaps in a new list, resets offset and reloads from 0.
        View contentView = LayoutInflater.from(this).inflate(R.layout.payment_popwindows, null);
        ListView timeList = (ListView) contentView.findViewById(R.id.poplist);
        final String time[] = getResources().getStringArray(R.array.paymenttime);
        PaymentListAdapter adapter = new PaymentListAdapter(this, time);
        timeList.setAdapter(adapter);
        timeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        timeRange = "one_week";
                        paymentItems = new ArrayList<Record>();
                        listView.setPullLoadEnable(true);
                        break;
                    case 1:
                        timeRange = "one_month";
                        paymentItems = new ArrayList<Record>();
                        listView.setPullLoadEnable(true);
                        break;
                    case 2:
                        timeRange = "three_month";
                        paymentItems = new ArrayList<Record>();
                        listView.setPullLoadEnable(true);
                        break;
                    case 3:
                        timeRange = "half_year";
                        paymentItems = new ArrayList<Record>();
                        listView.setPullLoadEnable(true);
                        break;
                    default:
                        break;
                }
                offset = 0;
                loadPayments(paymentType, timeRange, 0);

                // The label is updated after the reload is sent; both use the same position.
                timeText.setText(time[position]);
                timePopup.dismiss();
            }
        });
        timePopup = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        Drawable drawable = getResources().getDrawable(
                R.drawable.payment_pop);
        timePopup.setBackgroundDrawable(drawable);
        contentView.measure(0, 0);
        timePopup.update();
        timePopup.setOutsideTouchable(true);
        timePopup.setTouchable(true);
        timePopup.setFocusable(true);
    }


    /**
     * The loading state is hidden for every reply. A reply whose task status is not 1 is ignored,
     * so a failed page request leaves the list as it was.
     */
    @Override
    public void onResponse(RequestTask task) {

        this.hideLoading();
        int requestCode = task.getRequestCode();

        int status = task.getStatus();
        String response = task.getResponse();
        task.getTag();
        switch (requestCode) {
            case 1:
                if (status == 1) {
                    // The load-more state is stopped before parsing, because some parse paths do
                    // not stop it themselves.
                    listView.stopLoadingMore();
                    parsePaymentList(response);
                }
                break;
            case 2:
                if (status == 1) {
                    openTaskDetail(response);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Retries with the current offset, so a failed later page asks for that same page again.
     */
    @Override
    public void onRetry() {

        loadLayout.showLoading();
        loadPayments(paymentType, timeRange, offset);
    }

    @Override
    public void onRefresh() {
//不能下滑
    }

    /**
     * Asks for the page at offset, which was last moved on by a successful non-empty page.
     */
    @Override
    public void onLoadMore() {
        loadPayments(paymentType, timeRange, offset);
    }

    /**
     * 网络请求
     *
     * @param str
     */
    @Override
    public void onTextSubmit(String str) {
        // An empty id or "0" means there is no task to open, so no request is sent.
        if (str.isEmpty() || str.equals("0"))
            return;
        taskId = str;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("task_id", str);
        params.put("access_token", userInfoManager.getAccessToken());
        sendRequestWithMode("m.php?do=toptasktile", params, 2, null, "");

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Each popup is shown under its bar only when it is not already open.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.type_layout:
                if (!typePopup.isShowing()) {
                    typePopup.showAsDropDown(v);
                }
                break;
            case R.id.time_layout:
                if (!timePopup.isShowing()) {
                    timePopup.showAsDropDown(v);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The order matters: context must be set before initViews, the views must exist before
     * initUserInfo sends the first request, and the popups must exist before a filter bar is
     * tapped.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.payment_all);
        initViews();
        initUserInfo();
        bindClickListeners();
        initTimePopup();
        initTypePopup();
    }

}
