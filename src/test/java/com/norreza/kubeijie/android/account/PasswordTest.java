/*
 * Tests password recovery and change. The forgotten-password flow runs both as two separate
 * activities and as panels inside the home screen's side menu. One test tries an unknown account,
 * and one changes the password of a logged-in user. Success is judged by the stored User's
 * passwordMd5 equalling the MD5 of the new password, along with the toast and the result code each
 * screen sets.
 */
package com.norreza.kubeijie.android.account;

import android.content.Intent;

import com.norreza.kubeijie.android.ForgetPasswordActivity;
import com.norreza.kubeijie.android.HomeActivity;
import com.norreza.kubeijie.android.PasswordSettingActivity;
import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.SetForgetPasswordActivity;

import org.junit.Test;

import stub.backend.Crypto;
import stub.backend.User;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PasswordTest extends AccountTestBase {

    /** Account and new password go out as PasswordEncryptor values made with the server's time. */
    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() {
        User u = registered();
        ForgetPasswordActivity a = open(ForgetPasswordActivity.class);
        type(a, R.id.forget_user_et, PHONE);
        click(a, R.id.forget_btn);
        // The first screen hands over through its started intent; passing that same intent to open
        // gives the second screen whatever extras the first put on it.
        Intent next = nextStarted(a);
        assertEquals(SetForgetPasswordActivity.class.getName(), next.getComponent().getClassName());
        SetForgetPasswordActivity b = open(SetForgetPasswordActivity.class, next);
        // The code the store last generated for this phone is typed back, so the test never needs
        // to know its value.
        type(b, R.id.setpassword_code, server.store().lastCode(PHONE));
        type(b, R.id.setpassword_pwd1, "newpass1");
        type(b, R.id.setpassword_pwd2, "newpass1");
        click(b, R.id.setpassword_post);
        assertEquals("密码已重置，请用新密码登录", toast());
        assertEquals(101, shadowOf(b).getResultCode());
        assertEquals(Crypto.md5("newpass1"), u.passwordMd5);
    }

    @Test
    public void unknownAccountGetsNoCode() {
        ForgetPasswordActivity a = open(ForgetPasswordActivity.class);
        type(a, R.id.forget_user_et, PHONE);
        click(a, R.id.forget_btn);
        assertEquals("该账号不存在", toast());
        // No next screen and no stored code: the request was refused before any SMS code was
        // created.
        assertNull(nextStarted(a));
        assertNull(server.store().lastCode(PHONE));
    }

    /** The side menu's two steps share the code's countdown and the account. */
    @Test
    public void sideMenuResetsTheForgottenPassword() {
        User u = registered();
        HomeActivity home = openHome();
        click(home, R.id.forget_pass);
        type(home, R.id.forget_user_et, PHONE);
        click(home, R.id.forget_btn);
        // The code button showing its countdown suffix proves the code request went out and the
        // timer started within the same home screen.
        assertTrue(text(home, R.id.setpassword_codebtn).endsWith("秒后重新获取"));
        type(home, R.id.setpassword_code, server.store().lastCode(PHONE));
        type(home, R.id.setpassword_pwd1, "newpass1");
        type(home, R.id.setpassword_pwd2, "newpass1");
        click(home, R.id.setpassword_post);
        assertEquals("密码已重置，请用新密码登录", toast());
        assertEquals(Crypto.md5("newpass1"), u.passwordMd5);
    }

    @Test
    public void loggedInUserChangesThePassword() {
        User u = loggedInUser(PHONE, "secret1");
        PasswordSettingActivity a = open(PasswordSettingActivity.class);
        // The old password must match the one loggedInUser registered with.
        type(a, R.id.oldpassword_Text, "secret1");
        type(a, R.id.newpassword_Text01, "newpass1");
        type(a, R.id.newpassword_Text02, "newpass1");
        click(a, R.id.btn_changedpass);
        assertEquals("密码修改成功", toast());
        assertEquals(100, shadowOf(a).getResultCode());
        assertEquals(Crypto.md5("newpass1"), u.passwordMd5);
    }
}
