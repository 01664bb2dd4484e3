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

import com.norreza.kubeijie.android.HomeActivity;
import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.ResumeManagementActivity;
import com.norreza.kubeijie.android.fragment.FindResumeFragment;
import com.norreza.kubeijie.android.home.HomeTestBase;
import com.norreza.kubeijie.android.widget.pickerview.AddressPicker;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.User;

import static org.robolectric.Shadows.shadowOf;

/** The resume screens' tests: the hub as the side menu opens it, and the screens' pickers. */
abstract class ResumeTestBase extends HomeTestBase {

    static final String PHONE = "13800000001";

    /**
     * A candidate 王五 with a whole resume, as the resume screens store it: part-time teaching
     * (教育/培训, 6000-8000元, in 深圳市), 本科 full-time at 深圳大学, a job, a training and a certificate.
     */
    User candidate() throws Exception {
        User u = user("13700000007");
        server.store().table("resume", "r_id").add(new JSONObject().put("uid", u.uid).put("r_name", "王五")
                .put("r_sex", "2").put("birthday", "1996-03-08").put("phone", u.phone).put("p_nature", "1")
                .put("industry", "3").put("wages", "5").put("job_status", "4").put("job_name", "数学老师")
                .put("work_province", "广东省").put("work_city", "深圳市").put("resume_status", "1")
                .put("evaluation", "认真负责"));
        server.store().table("education", "edu_id").add(new JSONObject().put("uid", u.uid).put("school", "深圳大学")
                .put("professional", "数学").put("degrees", "4").put("type", "1")
                .put("admission_time", "2014-09-01").put("graduation_time", "2018-07-01"));
        server.store().table("resume_work", "job_id").add(new JSONObject().put("uid", u.uid)
                .put("company_name", "星辰教育").put("position", "助教").put("industry", "3").put("wages", "2")
                .put("start_time", "2018-08").put("end_time", "2020-06").put("description", "辅导学生"));
        server.store().table("train", "train_id").add(new JSONObject().put("uid", u.uid).put("theme", "教师培训")
                .put("agency", "师范学院").put("place", "深圳").put("start_time", "2019-01-01").put("end_time", "2019-02-01"));
        server.store().table("certificate", "c_id").add(new JSONObject().put("uid", u.uid)
                .put("c_name", "教师资格证").put("c_type", "2").put("on_time", "1546300800"));
        return u;
    }

    /** The talent's page, opened from the home screen's "找简历" list. */
    Activity talent(String shown) {
        HomeActivity home = openHome();
        tap(home.findViewById(R.id.content).findViewById(R.id.indicator), "找简历");
        tapItem(list(tab(home, FindResumeFragment.class)), shown);
        return next(home);
    }

    ResumeManagementActivity hub;

    /** The resume hub of the logged-in user, opened from the side menu's "查看简历". */
    ResumeManagementActivity hub() {
        hub = (ResumeManagementActivity) menu(openHome(), 16);
        return hub;
    }

    /** Opens the hub, then the screen its row starts. */
    Activity fromHub(int row) {
        click(hub(), row);
        return next(hub);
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
