package com.norreza.kubeijie.android.cases;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norreza.kubeijie.android.LoginActivity;
import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.home.HomeTestBase;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stub.backend.User;

import static org.robolectric.Shadows.shadowOf;

/**
 * The tests of the shop's cases, tags, projects, messages and VIP: a shop owner logged in through
 * the login screen (so the side menu shows the shop's entries), and the dialogs and swipe menus
 * of these screens.
 */
abstract class CaseTestBase extends HomeTestBase {

    static final String PHONE = "13800000001";

    /** A user with an open shop (stored as the shops area stores it), logged in on the device. */
    User shopOwner() throws Exception {
        User u = user(PHONE);
        shop(u, "小王设计工作室", "1");
        logIn(PHONE);
        return u;
    }

    void logIn(String phone) {
        LoginActivity a = open(LoginActivity.class);
        type(a, R.id.account_Text, phone);
        type(a, R.id.password_Text, "secret1");
        click(a, R.id.btn_login);
    }

    /** Lets ms of the device's time pass (a delayed refresh), then settles. */
    void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        settle();
    }

    /** Hands the result child finished with back to parent, which started it for a result. */
    void back(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        settle();
    }

    /** Types input (unless null) into the dialog showing now and confirms it. */
    void confirm(String input) {
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        if (input != null) {
            ((TextView) dialog.findViewById(R.id.dialog_edit)).setText(input);
        }
        dialog.findViewById(R.id.dialog_ok).performClick();
        settle();
    }

    /** Measures and lays the view out 480 pixels wide (views that build their children then). */
    static void layOut(View v, int height) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, height);
    }

    /** Taps the index-th item of the swipe menu of the list's row that shows text. */
    void swipeMenu(ListView list, String text, int index) {
        layOut(list, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            StringBuilder shown = new StringBuilder();
            texts(row, shown);
            if (shown.toString().contains(text) && row instanceof ViewGroup && ((ViewGroup) row).getChildCount() == 2) {
                ((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(index).performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }
}
