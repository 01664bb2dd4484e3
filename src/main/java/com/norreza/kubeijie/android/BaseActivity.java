/*
 * Common base for the app's screens. It registers each activity with the application when it is
 * created and reports pause and resume to StatHelper. When a touch lands outside the focused text
 * field, it hides the soft keyboard. It also wires the shared title bar and owns one lazily
 * created loading dialog that the show and hide calls share. The title-bar and dialog helpers
 * catch exceptions rather than pass them on, so a missing view or a dialog failure does not stop
 * the caller.
 */
package com.norreza.kubeijie.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.norreza.kubeijie.android.app.WKApplication;
import com.norreza.kubeijie.android.util.StatHelper;
import com.norreza.kubeijie.android.widget.LoadingDialog;
import com.norreza.kubeijie.android.widget.ToastUtil;

/**
 * 基类
 */
public class BaseActivity extends FragmentActivity {

    /**
     * Created on the first show call and reused afterwards, so each activity has at most one
     * loading dialog.
     */
    private LoadingDialog loadingDialog;

    /**
     * 隐藏系统键盘
     */
    private void hideKeyboard(IBinder mIBinder) {
        // getWindowToken is null for a view that is not attached to a window; in that case nothing
        // is hidden.
        if (mIBinder != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                    mIBinder,
                    InputMethodManager.HIDE_NOT_ALWAYS
            );
        }
    }

    /**
     * Returns true only when the focused view is an EditText and the touch falls outside its
     * on-screen box. Any other view, or no focused view, gives false and the keyboard is left
     * alone.
     */
    private boolean isTouchOutsideEditText(View view, MotionEvent ev) {
        if (view != null && (view instanceof EditText)) {
            int[] l = {0, 0};
            // getLocationInWindow gives window coordinates, the same frame as the event
            // coordinates the activity receives in dispatchTouchEvent.
            view.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + view.getHeight(),
                    right = left + view.getWidth();
            // Edges use strict comparison, so a touch exactly on a border counts as outside.
            // Example: a field at left 100, top 200, 300 wide and 50 high spans x 100 to 400 and y
            // 200 to 250; a touch at (150, 220) is inside and returns false, while one at (50,
            // 220) returns true.
            return !(ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom);
        } else {
            return false;
        }
    }

    /**
     * 设置标题
     */
    protected void setNavTitle(String title) {
        // The layout must contain nav_title and back_btn; if either is missing, findViewById
        // returns null and the resulting exception is printed instead of thrown.
        try {
            ((TextView) findViewById(R.id.nav_title)).setText(title);
            findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void setRightText(String text) {
        try {
            ((TextView) findViewById(R.id.tv_right_text_btn)).setText(text);
            ((TextView) findViewById(R.id.tv_right_text_btn)).setVisibility(View.VISIBLE);
            // The right-hand text is made visible only here, and tapping it goes to onRightClick,
            // which subclasses override.
            findViewById(R.id.tv_right_text_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onRightClick();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty hook, so screens that never call setRightText need not override it.
     */
    protected void onRightClick() {

    }

    /**
     * 显示加载对话框
     */
    public void showLoading() {
        try {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
            }
            if (loadingDialog != null) {
                // Shows only when hidden, so repeated calls do not call show again on a visible
                // dialog.
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            }
        } catch (Exception e) {
        }
    }

    public void showLoadingWithMessage(String message) {
        try {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
            }
            if (loadingDialog != null) {
                if (!loadingDialog.isShowing()) {
                    // The message is applied only while the dialog is hidden; if it is already
                    // showing, its text stays as it was.
                    loadingDialog.setMessage(message);
                    loadingDialog.show();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 隐藏加载对话框
     */
    public void hideLoading() {
        try {
            if (loadingDialog != null) {
                // Can be called repeatedly or before any show call: a null or already hidden
                // dialog is skipped.
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the initial press is checked, so moving or releasing outside the field does not
        // trigger the hiding again.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v, ev)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        // The event is always passed on, so hiding the keyboard never consumes the touch.
        return super.dispatchTouchEvent(ev);
    }

    protected void showToast(String message) {
        ToastUtil.show(this, message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every screen built on this class is registered with the application object at creation.
        WKApplication.getInstance().trackActivity(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {

            if (data != null) {
                // getExtras() returns null for an intent without extras; the exception that
                // follows is absorbed by the catch below.
                String pay_result = data.getExtras().getString("pay_result");
                if (pay_result != null && !pay_result.equalsIgnoreCase("success") &&
                        !pay_result.equalsIgnoreCase("fail")) {
                    if (pay_result.equalsIgnoreCase("cancel")) {

                    }
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause and resume are reported to StatHelper in matching pairs.
        StatHelper.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatHelper.onResume(this);
    }
}
