/*
 * Drives the phone-binding and security-code screens against the stub backend. Each test reads the
 * SMS code the server stored for PHONE, then checks both the toast the screen shows and the user
 * record the server changed. boundUser builds the starting state for the three security-code
 * tests: a logged-in user marked bound on the server, with the device preferences also marking the
 * phone as verified.
 */
package com.norreza.kubeijie.android.account;

import com.norreza.kubeijie.android.FindSafetyCodeActivity;
import com.norreza.kubeijie.android.PhoneAccActivity;
import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.SafetyCodeActivity;
import com.norreza.kubeijie.android.SetSafetyCodeActivity;

import org.junit.Test;

import stub.backend.Crypto;
import stub.backend.User;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SecurityTest extends AccountTestBase {

    /** A user whose phone is bound, as the phone screen leaves them. */
    private User boundUser() {
        User u = loggedInUser(PHONE, "secret1");
        // The server flag and the local preference are set separately, so that the backend and the
        // screens both treat the phone as bound.
        u.phoneBound = true;
        prefs().setAuthMobile(1);
        return u;
    }

    /** From the side menu: the screen shows the status the server gave, then binds by SMS code. */
    @Test
    public void phoneIsBoundWithTheSmsCode() {
        User u = loggedInUser(PHONE, "secret1");
        prefs().setUserPassword("secret1"); // remembered at login: the screen checks the typed one
        PhoneAccActivity a = (PhoneAccActivity) menu(openHome(), 8);
        // Before binding, the loading view shows the auth_fail status, because the server reports
        // the phone as not yet bound.
        assertEquals(a.getString(R.string.auth_fail), text(a, R.id.loading));
        type(a, R.id.phone_acc_pwd, "secret1");
        click(a, R.id.phone_acc_btn);
        // lastCode reads the code the stub server recorded when phone_acc_btn asked for an SMS, so
        // this line must come after that click.
        type(a, R.id.phone_acc_msg, server.store().lastCode(PHONE));
        click(a, R.id.ok_btn);
        assertEquals("手机认证成功", toast());
        assertTrue(a.isFinishing());
        assertTrue(u.phoneBound);
        assertEquals(1, prefs().getAuthMobile());
    }

    @Test
    public void securityCodeIsSetWithTheSmsCode() {
        User u = boundUser();
        SetSafetyCodeActivity a = open(SetSafetyCodeActivity.class);
        click(a, R.id.btn_code_withdraw);
        type(a, R.id.edit_code_withdraw, server.store().lastCode(PHONE));
        // The same six digits go in both fields. The server stores their MD5, which the last
        // assertion compares with Crypto.md5 of the plain code.
        type(a, R.id.safety_code, "139572");
        type(a, R.id.queren_safety_code, "139572");
        click(a, R.id.ok_btn);
        assertEquals("安全码设置成功", toast());
        // The screen finishes with result code 111 and records locally, as the string "1", that a
        // security code is set.
        assertEquals(111, shadowOf(a).getResultCode());
        assertEquals("1", prefs().getIsSecurityCode());
        assertEquals(Crypto.md5("139572"), u.securityCodeMd5);
    }

    @Test
    public void securityCodeIsChanged() {
        User u = boundUser();
        // Seeds the stored hash so that the current code typed below matches it.
        u.securityCodeMd5 = Crypto.md5("139572");
        SafetyCodeActivity a = open(SafetyCodeActivity.class);
        type(a, R.id.now_safety_code, "139572");
        type(a, R.id.new_safety_code, "246810");
        click(a, R.id.ok_btn);
        assertEquals("安全码修改成功", toast());
        assertTrue(a.isFinishing());
        assertEquals(Crypto.md5("246810"), u.securityCodeMd5);
    }

    @Test
    public void forgottenSecurityCodeIsResetBySms() {
        User u = boundUser();
        u.securityCodeMd5 = Crypto.md5("139572");
        FindSafetyCodeActivity a = open(FindSafetyCodeActivity.class);
        click(a, R.id.get_validate);
        type(a, R.id.validate, server.store().lastCode(PHONE));
        // No current code is typed here: the SMS code alone is enough to replace the forgotten
        // one.
        type(a, R.id.new_safety_code, "246810");
        click(a, R.id.ok_btn);
        assertEquals("安全码设置成功", toast());
        assertTrue(a.isFinishing());
        assertEquals(Crypto.md5("246810"), u.securityCodeMd5);
    }
}
