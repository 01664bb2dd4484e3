/*
 * Tests buying a VIP level: paying from the account balance, an Alipay payment that comes back
 * unpaid, and how PayHelper maps Alipay result codes to its callbacks. The two purchase tests set
 * up a logged-in shop owner with a chosen balance through withBalance. They walk BuyVipActivity
 * into BuyVipPayActivity, then read the order table and the User record to see what the back end
 * kept. The result-code test writes PayTask's static resultStatus by reflection and pumps the main
 * looper until each code yields a callback.
 */
package com.norreza.kubeijie.android.cases;

import android.os.Looper;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.norreza.kubeijie.android.BuyVipActivity;
import com.norreza.kubeijie.android.BuyVipPayActivity;
import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.ShopDetailActivity;
import com.norreza.kubeijie.android.util.PayHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.backend.Store;
import stub.backend.User;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class VipTest extends CaseTestBase {

    /**
     * Both purchase tests start here. The BigDecimal balance is what the pay screen can draw on,
     * and the user owns an open shop before logging in.
     */
    private User withBalance(String balance) throws Exception {
        User u = user(PHONE);
        u.balance = new BigDecimal(balance);
        shop(u, "小王设计工作室", "1");
        logIn(PHONE);
        return u;
    }

    @Test
    public void vipIsBoughtFromTheBalanceAndTheLevelThenShows() throws Exception {
        User u = withBalance("1000.00");
        BuyVipActivity buy = (BuyVipActivity) menu(openHome(), 4);
        assertEquals("普通版", text(buy, R.id.version));
        BuyVipPayActivity pay = chooseVip(buy, "扩展版");
        // The first duration of the extended level costs ¥600, so paying it from 1000.00 leaves
        // the 400.00 checked below.
        assertEquals("支付金额：¥600", text(pay, R.id.money));
        ListView ways = (ListView) pay.findViewById(R.id.pay_list);
        // Row 0 of the payment list is the balance. With 1000.00 it covers ¥600 and can be
        // selected.
        ways.performItemClick(ways.getChildAt(0), 0, 0);
        click(pay, R.id.ok_btn);
        assertEquals("购买成功", toast());
        assertEquals("400.00", Store.money(u.balance));
        back(buy, pay);
        assertEquals(ShopDetailActivity.class.getName(), nextStarted(buy).getComponent().getClassName());
        BuyVipActivity again = open(BuyVipActivity.class);
        assertTrue(text(again, R.id.version).startsWith("当前版本：扩展版"));
        // Counts dialogs before the tap, so an unchanged count shows that choosing the current
        // level opened no duration dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        tapItem((ListView) again.findViewById(R.id.case_list), "扩展版"); // only a higher level can be bought
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    /** The Alipay stand-in answers unpaid: the screen's failure, nothing bought. A short balance can't be picked. */
    @Test
    public void alipayUnpaidLeavesTheLevelAsItWas() throws Exception {
        User u = withBalance("100.00");
        BuyVipPayActivity pay = chooseVip(open(BuyVipActivity.class), "旗舰版");
        ListView ways = (ListView) pay.findViewById(R.id.pay_list);
        ways.performItemClick(ways.getChildAt(0), 0, 0);
        click(pay, R.id.ok_btn);
        // With only 100.00 the balance row can't be selected, so ok still reports that no payment
        // method is chosen.
        assertEquals("请选择支付方式", toast());
        ways.performItemClick(ways.getChildAt(1), 1, 1);
        click(pay, R.id.ok_btn);
        // Row 1 pays through Alipay. The answer is unpaid, so the screen reports failure and stays
        // open.
        assertEquals("支付失败", toast());
        assertFalse(pay.isFinishing());
        // The order row exists with paid "0". The user's VIP id at the store's current time stays
        // "0", and the balance is untouched.
        assertEquals("0", server.store().table("order", "order_id").last("uid", u.uid).getString("paid"));
        assertEquals("0", u.vipId(server.store().now()));
        assertEquals("100.00", Store.money(u.balance));
    }

    /** Alipay's result codes: 9000 paid, 8000 pending (reported as cancel), anything else failed. */
    @Test
    public void payHelperReportsAlipaysResults() throws Exception {
        final List<String> seen = new ArrayList<String>();
        PayHelper helper = new PayHelper(new PayHelper.PayCallback() {
            @Override public void onPaySuccess() { seen.add("success"); }
            @Override public void onPayFail() { seen.add("fail"); }
            @Override public void onPayCancel() { seen.add("cancel"); }
            @Override public void onAccountChecked(boolean exists) { }
        });
        // resultStatus is static, so set(null, ...) below needs no instance, and setAccessible
        // lets the test write it.
        Field status = PayTask.class.getDeclaredField("resultStatus");
        status.setAccessible(true);
        try {
            for (String code : new String[]{"9000", "8000", "6001", "4000"}) {
                status.set(null, code);
                int before = seen.size();
                // pay2 answers through the callback later, not before returning, so the loop below
                // waits for the list to grow.
                helper.pay2(null, "order");
                // Waits up to 200 rounds of 5 ms, about one second, per code, idling the main
                // looper each round so posted callbacks run. A code that never answers leaves seen
                // short and fails the final assert.
                for (int i = 0; i < 200 && seen.size() == before; i++) {
                    Thread.sleep(5);
                    shadowOf(Looper.getMainLooper()).idle();
                }
            }
        } finally {
            // Puts "6001" back even if a pay call throws, the unpaid value the other Alipay test
            // expects.
            status.set(null, "6001");
        }
        // The order follows the codes tried: 9000 success, 8000 cancel, and both 6001 and 4000
        // fail.
        assertEquals(Arrays.asList("success", "cancel", "fail", "fail"), seen);
    }
}
