/*
 * Walks the real-name and bank-card verification screens from the home side menu. Each test checks
 * the server's record, then reopens the menu entry to see the passed state. The real-name test
 * uploads two picked photos and then has the stub backend's review approve the request. The
 * bank-card test fills the card form through selection dialogs, then types back the deposit amount
 * the server stored for the card.
 */
package com.norreza.kubeijie.android.account;

import com.norreza.kubeijie.android.BankCardAuthentication;
import com.norreza.kubeijie.android.Bank_To_fightActivity;
import com.norreza.kubeijie.android.HomeActivity;
import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.RealNameAuthenticationActivity;

import org.json.JSONObject;
import org.junit.Test;

import java.io.InputStream;
import java.net.URL;

import stub.backend.AccountCalls;
import stub.backend.User;

import static org.junit.Assert.*;

public class VerifyTest extends AccountTestBase {

    /** Name, ID number and both ID photos go up; the reviewer passes it; the menu then shows it passed. */
    @Test
    public void realNameIsVerifiedWithIdPhotos() throws Exception {
        User u = loggedInUser(PHONE, "secret1");
        HomeActivity home = openHome();
        RealNameAuthenticationActivity a = (RealNameAuthenticationActivity) menu(home, 9);
        type(a, R.id.isusername_editText, "张三丰");
        type(a, R.id.certificate, "110101199001011234");
        pickPhoto(a, R.id.card_zhengmian);
        pickPhoto(a, R.id.card_fanmian);
        click(a, R.id.ok_btn);
        assertEquals(a.getString(R.string.realname_success), toast());
        assertTrue(a.isFinishing());
        // realAuth returns the stored request. Its id_pic_back field holds a URL of the uploaded
        // back photo, and reading one byte from it shows the upload reached the server.
        JSONObject record = AccountCalls.realAuth(server.store(), u);
        assertEquals("110101199001011234", record.getString("id_card"));
        try (InputStream photo = new URL(record.getString("id_pic_back")).openStream()) {
            assertTrue(photo.read() >= 0);
        }
        // Approves the request on the server. Reopening menu entry 9 afterwards must show
        // real_pass and leave the realname preference at 1.
        AccountCalls.review(server.store(), "realauth", u.uid, true);
        RealNameAuthenticationActivity b = (RealNameAuthenticationActivity) menu(home, 9);
        assertEquals(b.getString(R.string.real_pass), text(b, R.id.loading));
        assertEquals(1, prefs().getAuthRealname());
    }

    /** Card details, then the small deposit the server paid into the card (read off the statement). */
    @Test
    public void bankCardIsVerifiedByTheDeposit() throws Exception {
        User u = loggedInUser(PHONE, "secret1");
        // Marks real-name as passed locally before the bank-card entry is opened.
        prefs().setAuthRealname(1);
        HomeActivity home = openHome();
        BankCardAuthentication a = (BankCardAuthentication) menu(home, 10);
        a.findViewById(R.id.bank_chose).performClick();
        // Chooses the first bank in the dialog; the stored record checked below expects that
        // entry's full name and its short code.
        pickInDialog(0);
        type(a, R.id.bank_card_num, "6222020200112233445");
        type(a, R.id.createbank_name, "南山支行");
        // The province, city and area pickers each take their first entry. The area check below
        // expects the first area of that chain.
        for (int id : new int[]{R.id.select_province_btn, R.id.select_city_btn, R.id.select_area_btn}) {
            a.findViewById(id).performClick();
            pickInDialog(0);
        }
        click(a, R.id.ok_btn);
        assertTrue(a.isFinishing());
        JSONObject card = AccountCalls.bank(server.store(), u);
        assertEquals("中国工商银行", card.getString("bank_name"));
        assertEquals("ICBC", card.getString("bank_name_sort"));
        assertEquals("东城区", card.getString("area_aname"));
        // After the card is submitted, menu entry 10 opens Bank_To_fightActivity instead. There
        // the amount typed must be the pay_money the stub stored for the card.
        Bank_To_fightActivity b = (Bank_To_fightActivity) menu(home, 10);
        type(b, R.id.bank_tip, card.getString("pay_money"));
        click(b, R.id.ok_btn);
        assertEquals(b.getString(R.string.bank_pass), toast());
        assertEquals(1, prefs().getAuthBank());
        assertEquals("6222020200112233445", prefs().getBankAccount());
        // Once the card has passed, the same entry opens BankCardAuthentication again, now showing
        // bank_pass.
        BankCardAuthentication c = (BankCardAuthentication) menu(home, 10);
        assertEquals(c.getString(R.string.bank_pass), text(c, R.id.text));
    }
}
