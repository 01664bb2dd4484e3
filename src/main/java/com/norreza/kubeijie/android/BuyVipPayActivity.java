/*
 * Pays for a VIP purchase chosen on the previous screen, either from the account balance or
 * through Alipay. The price, level, month and level record id arrive as intent extras. Tapping a
 * pay-method row sets payType, and the ok button then sends a pay request with request code 0 for
 * balance or 1 for Alipay. A balance reply is handled directly, while an Alipay reply carries an
 * order string passed to PayHelper, whose callbacks report the outcome. Either success path lowers
 * the stored balance by the price, sets result 100 and finishes.
 */
package com.norreza.kubeijie.android;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.norreza.kubeijie.android.adapter.VipPayAdapter;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.util.JsonWrapper;
import com.norreza.kubeijie.android.util.LogUtils;
import com.norreza.kubeijie.android.util.PayHelper;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyVipPayActivity extends ApiActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
                PayHelper.PayCallback {
    private PayHelper payHelper;
    private TextView moneyText;
    private ImageButton backButton, okButton;
    private TextView titleText;
    private ListView payList;
    private VipPayAdapter payAdapter;
    private UserPrefs userInfo;

    /**
     * balance and price are decimal strings parsed with Double.valueOf when compared and
     * subtracted, so a non-numeric value throws NumberFormatException.
     */
    private String balance;
    private String price;
    /**
     * -1 until a row is tapped; 0 means balance and 1 means Alipay, matching the row order in
     * payData.
     */
    private int payType = -1;
    private String levelId;// 会员等级
    private String month;// 时长
    private String vipId;

    /**
     * 处理余额支付结果
     * 
     * @param data
     */
    private void handlePayResult(String data) {
        try {
            JSONObject json = new JSONObject(data);
            int status = json.getInt("status");
            String msg = json.getString("msg");
            if (status == 1) {// 成功
                ToastUtil.show(BuyVipPayActivity.this, msg);
                // Example: a stored balance of "100" and a price of "30" become 100.0 - 30.0
                // through BigDecimal, stored as "70.0".
                userInfo.setUserBalance(BigDecimal.valueOf(Double.valueOf(userInfo.getUserBalance()))
                                .subtract(BigDecimal.valueOf(Double
                                                .valueOf(price))).toPlainString());
                // Result code 100 is what BuyVipActivity checks to close its dialog and move on.
                setResult(100);
                finish();
            } else if (status == 0) {// 失败
                ToastUtil.show(BuyVipPayActivity.this, msg);
            } else if (status == 3) {
                ToastUtil.show(BuyVipPayActivity.this, msg);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.logError(getClass().getName(), e.toString());
        }
    }

    /**
     * 处理支付宝支付订单
     * 
     * @param data
     */
    private void handlePayOrder(String data) {
        try {
            JSONObject json = new JSONObject(data);
            int status = json.getInt("status");
            // onResponse has already hidden the loader, so returning early here still leaves it
            // hidden.
            if (status != 1) {
                ToastUtil.show(this, JsonWrapper.getMessage(json));
                return;
            }

            hideLoading();

            String payOrder = json.getString("data");
            // The server's data field is the order string handed to PayHelper. Results come back
            // through onPaySuccess, onPayFail or onPayCancel.
            payHelper.pay2(this, payOrder);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initView() {
        moneyText = (TextView) findViewById(R.id.money);
        backButton = (ImageButton) findViewById(R.id.back_btn);
        titleText = (TextView) findViewById(R.id.nav_title);
        okButton = (ImageButton) findViewById(R.id.ok_btn);
        payList = (ListView) findViewById(R.id.pay_list);
    }

    /**
     * Must run after initView, since it writes into titleText, moneyText and payList.
     */
    private void initData() {
        payHelper = new PayHelper(this);
        titleText.setText(getString(R.string.vipbuy));
        userInfo = UserPrefs.getInstance(this);
        balance = userInfo.getUserBalance();// 用户余额
        price = getIntent().getStringExtra("price");// vip价格
        levelId = getIntent().getStringExtra("level");
        month = getIntent().getStringExtra("month");
        vipId = getIntent().getStringExtra("id");
        moneyText.setText(getString(R.string.vip_buy, price));
        moneyText.setEnabled(false);

        payAdapter = new VipPayAdapter(BuyVipPayActivity.this, payType);
        List<String> payData = new ArrayList<String>();
        // Row 0 is the balance and row 1 the Alipay entry; onItemClick uses these positions as
        // payType.
        payData.add(balance);
        payData.add(getString(R.string.pay_alipay) + "123" + userInfo.getAlipayImg());

        payAdapter.setData(payData, balance, price);
        payAdapter.setShowExtra(false);
        payList.setAdapter(payAdapter);
        payList.setOnItemClickListener(this);
    }

    private void bindListeners() {
        okButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    /**
     * 余额付款
     */
    private void payWithBalance() {
        showLoading();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("view", "balance");
        params.put("id", vipId);
        params.put("level_id", levelId);
        params.put("month", month);
        params.put("access_token", userInfo.getUserAccessToken());
        // Request code 0; the Alipay request uses code 1, and onResponse dispatches on that code.
        sendRequestWithMode("m.php?do=pay", params, 0, null, "");
    }

    /**
     * 支付宝
     */
    private void payWithAlipay() {
        showLoading();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("view", "vipalipay");
        params.put("id", vipId);
        params.put("level_id", levelId);
        params.put("month", month);
        params.put("access_token", userInfo.getUserAccessToken());
        sendRequestWithMode("m.php?do=pay", params, 1, null, null);
    }

    @Override
    public void onResponse(RequestTask task) {
        hideLoading();
        int status = task.getStatus();
        // For either code, a task status other than 1 shows the msg from the reply body. It falls
        // back to the generic network message when the body is not JSON with a msg.
        switch (task.getRequestCode()) {
            case 0:// 余额支付
                if (status == 1) {
                    handlePayResult(task.getDecodedData());
                } else {
                    try {
                        JSONObject json = new JSONObject(task.getDecodedData());
                        ToastUtil.show(this, json.getString("msg"));
                    } catch (Exception ex) {
                        ToastUtil.show(this, getString(R.string.net_ungelivable));
                    }
                }
                break;
            case 1:// 其他支付
                if (status == 1) {
                    handlePayOrder(task.getDecodedData());
                } else {
                    try {
                        JSONObject json = new JSONObject(task.getDecodedData());
                        ToastUtil.show(this, json.getString("msg"));
                    } catch (Exception ex) {
                        ToastUtil.show(this, getString(R.string.net_ungelivable));
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onAccountChecked(boolean success) {
    }

    @Override
    public void onPaySuccess() {
        ToastUtil.show(BuyVipPayActivity.this, getString(R.string.pay_success));
        // Same balance update and result code as the balance-payment path in handlePayResult.
        userInfo.setUserBalance(BigDecimal.valueOf(Double.valueOf(userInfo.getUserBalance()))
                        .subtract(BigDecimal.valueOf(Double
                                        .valueOf(price))).toPlainString());
        setResult(100);
        finish();
    }

    @Override
    public void onPayCancel() {
    }

    @Override
    public void onPayFail() {
        ToastUtil.show(BuyVipPayActivity.this, getString(R.string.pay_error));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok_btn:
                // The default case shows vip_not while no pay-method row has been accepted yet.
                switch (payType) {
                    case 0: // 余额
                        payWithBalance();
                        break;
                    case 1: // 支付宝
                        payWithAlipay();
                        break;
                    default:
                        ToastUtil.show(BuyVipPayActivity.this,
                                        getString(R.string.vip_not));
                        break;
                }
                break;
            case R.id.back_btn:
                finish();
                break;
            default:
                break;
        }
        return;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vipbuypay);
        initView();
        initData();
        bindListeners();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
        // The balance row can't be selected when the balance is below the price. For example, a
        // balance of "20" and a price of "30" leave payType unchanged.
        if (position == 0
                        && (Double.valueOf(balance) < Double.valueOf(price))) {
            return;
        }
        payType = position;
        payAdapter.setSelectedIndex(payType);
    }
}
