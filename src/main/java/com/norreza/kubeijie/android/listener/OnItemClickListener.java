/*
 * Callback for a clicked row carrying a city name, plus a cancel event and a city text change.
 */
package com.norreza.kubeijie.android.listener;

import android.view.View;

public interface OnItemClickListener {
    /**
     * @param view
     *            : 当前选中项
     * @param position
     *            : 当前项的位置信息
     */
    public abstract void onItemClick2(View view, int position, String cityName);

    public abstract void onCancel();

	void onTextChanged(String city);
}
