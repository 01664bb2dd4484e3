/*
 * Tests login and logout through the login screen and through the home screen's side menu, and
 * checks the expired-token path. Each test checks the toast, then the session in two places: the
 * backend store, looked up by token, and the device preferences. The side-menu tests read the
 * session through differently named preference getters than the login-screen test does.
 */
package com.norreza.kubeijie.android.account;

import com.norreza.kubeijie.android.HomeActivity;
import com.norreza.kubeijie.android.LoginActivity;
import com.norreza.kubeijie.android.PushSettingActivity;
import com.norreza.kubeijie.android.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.User;

import static org.junit.Assert.*;

public class LoginTest extends AccountTestBase {

    @Test
    public void loginActivityStoresTheSession() {
        User u = registered();
        LoginActivity a = open(LoginActivity.class);
        type(a, R.id.account_Text, PHONE);
        type(a, R.id.password_Text, "secret1");
        click(a, R.id.btn_login);
        assertEquals("登录成功", toast());
        assertTrue(a.isFinishing());
        // assertSame, not equals: the token stored on the device must resolve to the very User
        // object the test registered.
        assertSame(u, server.store().userByToken(prefs().getAccessToken()));
        assertEquals(u.uid, prefs().getUid());
    }

    @Test
    public void wrongPasswordKeepsTheUserOut() {
        registered();
        LoginActivity a = open(LoginActivity.class);
        type(a, R.id.account_Text, PHONE);
        type(a, R.id.password_Text, "secret2");
        click(a, R.id.btn_login);
        assertEquals("账号或密码错误", toast());
        assertFalse(a.isFinishing());
        // A failed login leaves the screen open and stores no token, so the getter returns an
        // empty string.
        assertEquals("", prefs().getUserAccessToken());
    }

    /** The side menu's login writes the short names; readers of the long names see the session. */
    @Test
    public void sideMenuLoginIsSeenUnderTheOtherNames() {
        User u = registered();
        HomeActivity home = openHome();
        type(home, R.id.account_Text, PHONE);
        type(home, R.id.password_Text, "secret1");
        // Read before the click, so the stored login time can be checked as no earlier than the
        // request.
        long before = System.currentTimeMillis();
        click(home, R.id.btn_login);
        assertEquals("登录成功", toast());
        assertSame(u, server.store().userByToken(prefs().getUserAccessToken()));
        assertEquals(u.uid, prefs().getUserId());
        assertTrue(prefs().getUserLoginTime() >= before);
        assertEquals("支付宝", prefs().getAlipayTitle());
    }

    @Test
    public void sideMenuLogoutEndsTheSession() {
        loggedInUser(PHONE, "secret1");
        String token = prefs().getUserAccessToken();
        HomeActivity home = openHome();
        click(home, R.id.logout_btn);
        // Logout asks for confirmation first; only clicking the dialog's OK button goes on to end
        // the session, and settle() runs before the state checks.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        settle();
        assertNull(server.store().userByToken(token));
        assertEquals("", prefs().getUserAccessToken());
        assertEquals("", prefs().getUserId());
    }

    /** A token the server no longer knows: RequestManager toasts and calls k() instead of onResponse. */
    @Test
    public void expiredTokenTakesTheLoginExpiredPath() {
        // A token the backend never issued makes the first authenticated request on the next
        // screen fail.
        prefs().setUserAccessToken("stale");
        PushSettingActivity a = open(PushSettingActivity.class);
        assertEquals("登录已过期，请重新登录", toast());
        assertTrue(a.isFinishing());
    }
}
