/*
 * Tab-based base activity with a title bar. It fixes the tab background colour and text size and
 * supplies no tab binder of its own. Each page scroll-state change is reported to StatHelper under
 * a name built from the class name and the tab title. It keeps its own loading dialog, and unlike
 * BaseActivity's helpers, its dialog methods let exceptions propagate.
 */
package com.norreza.kubeijie.android;

import android.view.View;
import android.widget.TextView;

import com.norreza.kubeijie.android.util.StatHelper;
import com.norreza.kubeijie.android.widget.LoadingDialog;
import com.norreza.kubeijie.android.widget.TabBarView;

/**
 * 带标题栏的Activity
 */
public abstract class TitleBarActivity extends DefaultTabActivity {

    /**
     * Null until the first showLoading or showLoadingWithMessage call, then reused for the life of
     * the activity.
     */
    private LoadingDialog loadingDialog;

    @Override
    public void onPageScrollStateChanged(int scrollState) {
        super.onPageScrollStateChanged(scrollState);
        // The superclass handles the change first, and tracking follows. The page name is the
        // class's simple name, then "->", then the title that getTitle returns for scrollState.
        StatHelper.trackPage(this, getClass().getSimpleName() + "->" + getTitle(scrollState));
    }

    protected void setNavTitle(String title) {
        // If nav_title or back_btn is missing from the layout, the exception is printed and the
        // title is simply not set.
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

    @Override
    public int getBackgroundRes() {
        return R.color.window_bg;
    }

    @Override
    public float getTabTextSize() {
        return 18;
    }

    @Override
    public TabBarView.TabViewBinder createTabConfig() {
        return null;
    }

    /**
     * 显示加载对话框
     */
    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        if (loadingDialog != null) {
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }
    }

    public void showLoadingWithMessage(String message) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        if (loadingDialog != null) {
            if (!loadingDialog.isShowing()) {
                // As in BaseActivity, the message changes only while the dialog is hidden.
                loadingDialog.setMessage(message);
                loadingDialog.show();
            }
        }
    }

    /**
     * 隐藏加载对话框
     */
    public void hideLoading() {
        // Does nothing when the dialog was never created or is already hidden.
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    @Override
    public void onPause() {
        // Only delegates; no StatHelper call is made here.
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
