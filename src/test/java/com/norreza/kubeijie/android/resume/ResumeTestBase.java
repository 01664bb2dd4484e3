package com.norreza.kubeijie.android.resume;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.ResumeManagementActivity;
import com.norreza.kubeijie.android.home.HomeTestBase;
import com.norreza.kubeijie.android.widget.pickerview.AddressPicker;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** The resume screens' tests: the hub as the side menu opens it, and the screens' pickers. */
abstract class ResumeTestBase extends HomeTestBase {

    static final String PHONE = "13800000001";

    /** The resume hub of the logged-in user, opened from the side menu's "查看简历". */
    ResumeManagementActivity hub() {
        return (ResumeManagementActivity) menu(openHome(), 16);
    }

    private Intent started;

    /** Opens the screen that from started (for a result: see handBack). */
    Activity opened(Activity from) {
        started = shadowOf(from).peekNextStartedActivity();
        return next(from);
    }

    /** Hands the result of the screen opened last back to from, as the host does when it closes. */
    void handBack(Activity from, Activity closed) {
        shadowOf(from).receiveResult(started, shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
        settle();
    }

    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Picks the option of the radio list popup showing now. */
    void choose(String option) {
        tap(popup().getContentView(), option);
    }

    /** Picks a group, then one of its rows, in the two-list industry popup. */
    void chooseIndustry(String group, String industry) {
        View content = popup().getContentView();
        row((ListView) content.findViewById(R.id.list), group).findViewById(R.id.btn_item).performClick();
        row((ListView) content.findViewById(R.id.list_1), industry).findViewById(R.id.btn_item).performClick();
    }

    /** Turns the wheels of the province and city popup to these rows and confirms. */
    void chooseArea(int province, int city) {
        AddressPicker picker = (AddressPicker) popup();
        NumberPicker provinces = find(picker.getContentView(), NumberPicker.class);
        NumberPicker cities = (NumberPicker) ((ViewGroup) provinces.getParent()).getChildAt(1);
        int old = provinces.getValue();
        provinces.setValue(province);
        picker.onValueChange(provinces, old, province); // as the wheel tells its listener
        cities.setValue(city);
        tap(picker.getContentView(), "确定");
    }

    /** Sets the date dialog showing now and confirms it (month 1-12). */
    static void pickDate(int year, int month, int day) {
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(year, month - 1, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Swipes the list's row showing the text open, taps its delete item and confirms. */
    void swipeDelete(ListView list, String text) {
        ViewGroup row = (ViewGroup) row(list, text);
        ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        settle();
    }
}
