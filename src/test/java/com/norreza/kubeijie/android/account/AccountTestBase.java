package com.norreza.kubeijie.android.account;

import com.norreza.kubeijie.android.LoginActivity;
import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.ScreenTestBase;

import stub.backend.User;

/** The account screens' tests: a registered user and the login screen. */
abstract class AccountTestBase extends ScreenTestBase {

    static final String PHONE = "13800000001";

    /** Registered on the server, not logged in on the device. */
    User registered() {
        return user(PHONE);
    }

    /** Logs the registered user in through the login screen, so the device holds what the server told it. */
    void logIn() {
        LoginActivity a = open(LoginActivity.class);
        type(a, R.id.account_Text, PHONE);
        type(a, R.id.password_Text, "secret1");
        click(a, R.id.btn_login);
    }
}
