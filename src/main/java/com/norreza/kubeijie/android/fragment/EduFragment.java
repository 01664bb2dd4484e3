/*
 * Offers the education levels as a single-choice tab. Each pick and the confirm tap go to the
 * listener given to setListener, and both are dropped while no listener is set.
 */
package com.norreza.kubeijie.android.fragment;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.callback.ResponseListener;

/**
 * "最低学历" tab of the resume filter menu: the pick is reported through onFailure.
 */
public class EduFragment extends RadioSlideFragment {
    private ResponseListener listener;

    public void setListener(ResponseListener listener) {
        this.listener = listener;
    }

    @Override
    protected String[] getOptions() {
        return withAny(R.array.job_education);
    }

    @Override
    protected void onPicked(int position, String option) {
        // withAny puts "不限" at position 0, so education array item i arrives here as position i +
        // 1.
        if (listener != null) {
            listener.onFailure(position, option);
        }
    }

    @Override
    protected void onConfirm() {
        if (listener != null) {
            listener.onFinish();
        }
    }
}
