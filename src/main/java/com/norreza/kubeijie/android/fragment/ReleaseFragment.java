/*
 * Offers the release-date choices as a single-choice tab. Picks and the confirm tap reach the
 * listener from setListener and are dropped while none is set.
 */
package com.norreza.kubeijie.android.fragment;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.callback.ProgressListener;

/**
 * "发布日期" tab of the job filter menu: the pick is reported through onTimeout.
 */
public class ReleaseFragment extends RadioSlideFragment {
    private ProgressListener listener;

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    protected String[] getOptions() {
        // No "不限" entry is added here, unlike the withAny tabs, so the reported position is the
        // array index itself.
        return c().getStringArray(R.array.job_release_date);
    }

    @Override
    protected void onPicked(int position, String option) {
        if (listener != null) {
            listener.onTimeout(position, option);
        }
    }

    @Override
    protected void onConfirm() {
        if (listener != null) {
            listener.onFinish();
        }
    }
}
