package com.norreza.kubeijie.android.tasks;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.norreza.kubeijie.android.HomeActivity;
import com.norreza.kubeijie.android.LoginActivity;
import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.RequirementAcitivty;
import com.norreza.kubeijie.android.RequirementNextAcitivty;
import com.norreza.kubeijie.android.TaskDetailActivity;
import com.norreza.kubeijie.android.fragment.FindRequireFragment;
import com.norreza.kubeijie.android.home.HomeTestBase;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;

import stub.backend.Crypto;
import stub.backend.User;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The task screens' tests: employers and workers registered on the back end and logged in through
 * the login screen, the tasks tab they start from, and the host's part (the recorder writes its file).
 */
@Config(shadows = TaskTestBase.Recorder.class)
public abstract class TaskTestBase extends HomeTestBase {

    protected static final String SECURITY_CODE = "135790";

    /** The host's recorder: it writes the sound to the output file it was given. */
    @Implements(MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void stop() {
            super.stop();
            try {
                File out = new File(getOutputPath());
                out.getParentFile().mkdirs(); // the sandbox's storage may be newer than the app's recorder
                Files.write(out.toPath(), "voice".getBytes("UTF-8"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** A registered user with a bound phone, a security code and money on the balance. */
    protected User member(String phone, String balance) {
        User u = user(phone);
        u.phoneBound = true;
        u.securityCodeMd5 = Crypto.md5(SECURITY_CODE);
        u.balance = new BigDecimal(balance);
        return u;
    }

    /** Logs the user in through the login screen (password secret1), as the device then holds it. */
    protected void logIn(User u) {
        LoginActivity a = open(LoginActivity.class);
        type(a, R.id.account_Text, u.phone);
        type(a, R.id.password_Text, "secret1");
        click(a, R.id.btn_login);
    }

    /** The home screen on its tasks tab. */
    protected HomeActivity tasksTab() {
        HomeActivity home = openHome();
        tap(home.findViewById(R.id.content).findViewById(R.id.indicator), "找任务");
        return home;
    }

    protected ListView taskList(HomeActivity home) {
        return list(tab(home, FindRequireFragment.class));
    }

    /** Opens the task of this title from the tasks tab. */
    protected TaskDetailActivity detail(String title) {
        HomeActivity home = tasksTab();
        tapItem(taskList(home), title);
        return (TaskDetailActivity) next(home);
    }

    /** Step 1 with title and description only, as the user starts publishing from the tasks tab. */
    protected RequirementNextAcitivty secondStep(String title) {
        HomeActivity home = tasksTab();
        tab(home, FindRequireFragment.class).getView().findViewById(R.id.post_iv).performClick();
        RequirementAcitivty step1 = (RequirementAcitivty) next(home);
        type(step1, R.id.title_Text, title);
        type(step1, R.id.contact_Text, "为新开的咖啡店设计标志");
        click(step1, R.id.btn_next);
        return (RequirementNextAcitivty) next(step1);
    }

    /** Opens the task's detail, checks its bottom button shows the text, and taps it. */
    protected TaskDetailActivity press(String title, String button) {
        TaskDetailActivity a = detail(title);
        assertEquals(button, text(a, R.id.btn_bottom));
        click(a, R.id.btn_bottom);
        return a;
    }

    /** Taps the option of the popup list showing now. */
    protected void pickInPopup(Activity a, String option) {
        tap(shadowOf(a.getApplication()).getLatestPopupWindow().getContentView(), option);
    }

    /** Types the security code into the pay dialog showing now and confirms it. */
    protected void paySecurely(String code) {
        Dialog pay = ShadowDialog.getLatestDialog();
        ((EditText) pay.findViewById(R.id.safe_code)).setText(code);
        pay.findViewById(R.id.confirm).performClick();
        settle();
    }

    /** The bottom button of the detail's first tab. */
    protected static View bottomButton(TaskDetailActivity a) {
        return a.findViewById(R.id.btn_bottom);
    }

    /** Hands the finished screen's result back to the screen that started it for one. */
    protected void result(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        settle();
    }

    /** The texts of the detail's tab strip. */
    protected static String tabs(TaskDetailActivity a) {
        StringBuilder shown = new StringBuilder();
        texts(a.findViewById(R.id.indicator), shown);
        return shown.toString();
    }

    protected static Intent started(Activity a) {
        return nextStarted(a);
    }

    /** A bidding task (model 4) published a day ago: task type 1 agency tender, 2 hire at the cash. */
    protected JSONObject biddingTask(User owner, String title, String taskType, String cash) throws Exception {
        return task(owner, title, "1", "4", cash).put("task_type", taskType).put("is_trust", "0").put("att_paid", "1");
    }
}
