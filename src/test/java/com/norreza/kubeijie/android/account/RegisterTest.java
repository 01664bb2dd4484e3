/*
 * Tests registration on the standalone screen and in the home screen's side menu, for roles chosen
 * by radio button. A shared helper enters the phone, requests the SMS code and fills in the code
 * and password. Each test then checks the toast and the user the store created, found through the
 * token left in the preferences.
 */
package com.norreza.kubeijie.android.account;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import com.norreza.kubeijie.android.HomeActivity;
import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.RegisterActivity;

import org.junit.Test;

import org.robolectric.shadows.ShadowDialog;

import stub.backend.Crypto;
import stub.backend.User;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class RegisterTest extends AccountTestBase {

    /** Phone, then the SMS code the server sent, a password and the role's fields; then register. */
    private void sendCodeAndFill(Activity a, boolean rightCode) {
        type(a, R.id.register_phone_num, PHONE);
        click(a, R.id.btn_next);
        // btn_next must reveal the password section; the rest of the form is filled only after
        // this.
        assertEquals(View.VISIBLE, a.findViewById(R.id.register_setpsdLL).getVisibility());
        String code = server.store().lastCode(PHONE);
        // A wrong code is any six digits other than the real one: 000000, unless that is the code,
        // in which case 111111.
        type(a, R.id.register_check, rightCode ? code : code.equals("000000") ? "111111" : "000000");
        type(a, R.id.register_pwd, "secret1");
    }

    @Test
    public void studentRegistersWithTheSmsCode() {
        RegisterActivity a = open(RegisterActivity.class);
        sendCodeAndFill(a, true);
        type(a, R.id.personal_school, "北京大学");
        type(a, R.id.personal_professional, "计算机");
        a.findViewById(R.id.personal_graduation_time).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 5 is June and the stored date is 2020-06-30.
        date.updateDate(2020, 5, 30);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Drains the main looper so that work posted by the dialog's button click is done before
        // the form is used further.
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.personal_degrees).performClick();
        PopupWindow degrees = shadowOf(a.getApplication()).getLatestPopupWindow();
        // findViewById(2) picks the degree option whose view id is 2, matching the stored degrees
        // value "2".
        degrees.getContentView().findViewById(2).performClick();
        click(a, R.id.btn_register);
        assertEquals("注册成功", toast());
        assertTrue(a.isFinishing());
        User u = server.store().userByToken(prefs().getUserAccessToken());
        assertEquals(PHONE, u.phone);
        // With no radio button clicked the role is "4"; clicking radioButton2, as in the side-menu
        // test, gives "5".
        assertEquals("4", u.role);
        assertEquals("2020-06-30", u.graduationTime);
        assertEquals("2", u.degrees);
        assertEquals(Crypto.md5("secret1"), u.passwordMd5);
    }

    @Test
    public void wrongSmsCodeRegistersNobody() {
        RegisterActivity a = open(RegisterActivity.class);
        a.findViewById(R.id.radioButton2).performClick();
        sendCodeAndFill(a, false);
        click(a, R.id.btn_register);
        assertEquals("验证码错误", toast());
        assertFalse(a.isFinishing());
        // The store has no users at all: a bad code stops registration before any record is
        // created.
        assertTrue(server.store().users.isEmpty());
    }

    @Test
    public void sideMenuRegistersAndLogsIn() {
        HomeActivity home = openHome();
        // The side menu's registration panel uses the same view ids as RegisterActivity, so the
        // shared helper works on the home screen too.
        click(home, R.id.btn_login_regist);
        home.findViewById(R.id.radioButton2).performClick();
        sendCodeAndFill(home, true);
        click(home, R.id.btn_register);
        assertEquals("注册成功", toast());
        User u = server.store().userByToken(prefs().getUserAccessToken());
        assertEquals("5", u.role);
        // The uid in the preferences matches, so registering also logged the user in.
        assertEquals(u.uid, prefs().getUid());
    }
}
