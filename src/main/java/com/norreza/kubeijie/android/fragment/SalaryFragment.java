/*
 * Offers the salary ranges as a single-choice tab. Picks and the confirm tap go to the listener
 * from setListener and are ignored while none is set.
 */
package com.norreza.kubeijie.android.fragment;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.callback.ProgressListener;

/**
 * "薪资" tab of the job filter menu: the pick is reported through onSuccess.
 */
public class SalaryFragment extends RadioSlideFragment {
    private ProgressListener listener;

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    protected String[] getOptions() {
        return withAny(R.array.job_money);
    }

    @Override
    protected void onPicked(int position, String option) {
        // Because of withAny, position 0 is "不限" and salary array item i arrives as i + 1, so the
        // first salary comes as 1.
        if (listener != null) {
            listener.onSuccess(position, option);
        }
    }

    @Override
    protected void onConfirm() {
        if (listener != null) {
            listener.onFinish();
        }
    }
}
