package com.norreza.kubeijie.android.fragment;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.callback.ResultListener;

/**
 * "排序" tab of the talent filter menu: the pick is reported through onFailure.
 */
public class MoneyFilterFragment extends RadioSlideFragment {
    private ResultListener listener;

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected String[] getOptions() {
        return c().getStringArray(R.array.talent_order_array);
    }

    @Override
    protected void onPicked(int position, String option) {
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

    /**
     * Shows the confirm button while this tab (index 2) is the selected one.
     */
    public void updateConfirmVisibility(int selectedTabIndex) {
        setConfirmVisible(selectedTabIndex == 2);
    }
}
