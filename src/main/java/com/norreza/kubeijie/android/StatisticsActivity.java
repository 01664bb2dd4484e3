/*
 * Activity base that only reports each pause and resume to StatHelper, for screens that need
 * statistics without BaseActivity's other helpers.
 */
package com.norreza.kubeijie.android;

import android.support.v4.app.FragmentActivity;

import com.norreza.kubeijie.android.util.StatHelper;

/**
 * 统计
 */
public class StatisticsActivity extends FragmentActivity {


    @Override
    protected void onPause() {
        super.onPause();
        StatHelper.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatHelper.onResume(this);
    }

}
