/*
 * Covers the money screens: withdrawing cash behind a security code and an SMS code, listing
 * finance records with a type filter, and buying coins through Alipay. Each test seeds the backend
 * store directly, with balances, auth rows and finance entries, then drives the UI. Afterwards it
 * checks both the store and the device preferences, so the server's and the client's balances are
 * compared.
 */
package com.norreza.kubeijie.android.account;

import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.norreza.kubeijie.android.BuyWBActivity;
import com.norreza.kubeijie.android.EnchashmentAcitivity;
import com.norreza.kubeijie.android.Enchashment_Code_Activity;
import com.norreza.kubeijie.android.PaymentDetailsActivity;
import com.norreza.kubeijie.android.R;

import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Field;
import java.math.BigDecimal;

import stub.backend.Crypto;
import stub.backend.Store;
import stub.backend.User;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MoneyTest extends AccountTestBase {

    /** Through the menu's gates: security code, then amount and SMS code; the card is the verified one. */
    @Test
    public void cashIsWithdrawnToTheVerifiedCard() throws Exception {
        User u = registered();
        // Start balance 100.00; withdrawing 30 below must leave 70.00 both in the store and in the
        // preferences.
        u.balance = new BigDecimal("100.00");
        u.phoneBound = true;
        // The store holds only the MD5 of the security code; typing the same plain digits below is
        // what passes the gate.
        u.securityCodeMd5 = Crypto.md5("139572");
        // Seeds a real-name record and a bank card for this uid, both with auth_status "1".
        server.store().table("realauth", "auth_id").add(new JSONObject().put("uid", u.uid)
                .put("identity", "personal").put("realname", "张三丰").put("auth_status", "1"));
        server.store().table("bank", "bank_a_id").add(new JSONObject().put("uid", u.uid)
                .put("card_num", "6222020200112233445").put("auth_status", "1"));
        logIn();
        // Entry 12 of the home screen's menu opens the security-code screen, hence the cast.
        Enchashment_Code_Activity a = (Enchashment_Code_Activity) menu(openHome(), 12);
        type(a, R.id.safety_code, "139572");
        click(a, R.id.next);
        EnchashmentAcitivity b = (EnchashmentAcitivity) next(a);
        // The code must be requested first so that the store has one for lastCode to read back
        // into the form.
        click(b, R.id.btn_code_withdraw);
        type(b, R.id.tixian_jine, "30");
        type(b, R.id.edit_code_withdraw, server.store().lastCode(PHONE));
        click(b, R.id.ok_btn);
        assertEquals("提现申请已提交", toast());
        assertEquals(100, shadowOf(b).getResultCode());
        assertEquals("70.00", Store.money(u.balance));
        assertEquals(70.0, Double.parseDouble(prefs().getUserBalance()), 0.001);
    }

    @Test
    public void financeRecordsAreListedByType() {
        User u = loggedInUser(PHONE, "secret1");
        // One entry with only the first amount (50) and one with only the second (30), so the
        // unfiltered list has two rows and the out total is 30.00.
        server.store().addFinance(u.uid, "任务赏金", new BigDecimal("50"), null, "0", "", "任务");
        server.store().addFinance(u.uid, "提现到银行卡", null, new BigDecimal("30"), "0", "", "提现");
        PaymentDetailsActivity a = open(PaymentDetailsActivity.class);
        ListView list = (ListView) a.findViewById(R.id.payment_all_list);
        // The ListView wraps its adapter for header and footer views, so the row count comes from
        // the wrapped adapter.
        assertEquals(2, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
        assertEquals(a.getString(R.string.payment_out, "30.00"), text(a, R.id.out));
        click(a, R.id.type_layout);
        ListView types = (ListView) shadowOf(a.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.poplist);
        // Picks row 1 of the type popup; after settle() the list holds only the 50 entry.
        types.performItemClick(null, 1, 1); // 收入
        settle();
        assertEquals(1, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
        assertEquals(a.getString(R.string.payment_in, "50.00"), text(a, R.id.in));
    }

    /** Alipay's stand-in answers unpaid: nothing is credited. Paid (set by test code only): it is. */
    @Test
    public void coinsAreCreditedOnlyWhenAlipayPays() throws Exception {
        User u = loggedInUser(PHONE, "secret1");
        prefs().setUserBalance("0.00");
        BuyWBActivity a = open(BuyWBActivity.class);
        type(a, R.id.pay_money, "20");
        click(a, R.id.alipay_btn);
        // The newest row for this uid in the store's order table is the order the click just
        // created.
        JSONObject order = server.store().table("order", "order_id").last("uid", u.uid);
        assertEquals("20.00", order.getString("amount"));
        assertEquals("0", order.getString("paid"));
        // An unpaid answer keeps the typed amount and leaves the balance at zero.
        assertEquals("20", text(a, R.id.pay_money));
        assertEquals(0.0, Double.parseDouble(prefs().getUserBalance()), 0.001);
        // set(null, ...) works because the field is static; setAccessible lets the test write it
        // whatever its access modifier.
        Field status = PayTask.class.getDeclaredField("resultStatus");
        status.setAccessible(true);
        try {
            // The finally block writes 6001 back even if the click throws, so this value cannot
            // leak into other tests.
            status.set(null, "9000");
            click(a, R.id.alipay_btn);
            // Marks the newest order paid in the store, which is what the store's balance
            // assertion then sees as 20.00.
            server.store().payOrder(server.store().table("order", "order_id").last("uid", u.uid).getString("order_id"));
        } finally {
            status.set(null, "6001");
        }
        // A cleared amount field and 20.0 in the preferences show that the client handled the paid
        // result.
        assertEquals("", text(a, R.id.pay_money));
        assertEquals(20.0, Double.parseDouble(prefs().getUserBalance()), 0.001);
        assertEquals("20.00", Store.money(u.balance));
    }
}
