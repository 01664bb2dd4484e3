/*
 * Shows a slide-in list of four filter options built from string resources and reports the checked
 * one, with its position and text, to a ResultListener. Tapping the confirm view calls the
 * listener's onFinish. The listener can be set at any time, and both callbacks skip it while it is
 * null.
 */
package com.norreza.kubeijie.android.fragment;

import android.os.Bundle;
import android.support.v4.a.f;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.callback.ResultListener;
import com.norreza.kubeijie.android.widget.WkRadioGroupList;

import java.util.ArrayList;

public class SlideRightFilterFragment extends f implements View.OnClickListener, WkRadioGroupList.OnItemCheckedListener {

    private View rootView;
    private TextView confirmView;
    private WkRadioGroupList radioGroup;
    private ResultListener listener;
    private ArrayList<String> options;

    private void initOptions() {
        // Insertion order fixes the positions reported to the listener: 0 all, 1 personal, 2
        // studio, 3 company_s.
        options = new ArrayList<>();
        options.add(a(R.string.all));
        options.add(a(R.string.personal));
        options.add(a(R.string.studio));
        options.add(a(R.string.company_s));
    }

    private void initViews() {
        confirmView = (TextView) rootView.findViewById(R.id.queding);
        confirmView.setOnClickListener(this);
        radioGroup = (WkRadioGroupList) rootView.findViewById(R.id.slide_right);
        // The options must already be built, which is why initOptions runs before initViews.
        radioGroup.setData(options);
        radioGroup.setOnWkRadioGroupListListener(this);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_slide_right_f1, null);

        initOptions();
        initViews();

        return rootView;
    }

    @Override
    public void onItemChecked(int itemPosition, String itemText) {
        if (listener != null) {
            listener.onSuccess(itemPosition, itemText);
        }
    }

    public void setListener(ResultListener resultListener) {
        listener = resultListener;
    }

    /**
     * 1 shows the confirm view and any other value hides it; before the view exists the call does
     * nothing and is not remembered.
     */
    public void setConfirmVisibility(int v) {
        if (v == 1) {
            if (confirmView != null) {
                confirmView.setVisibility(View.VISIBLE);
            }
        } else {
            if (confirmView != null) {
                confirmView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.queding:

                if (listener != null) {
                    listener.onFinish();
                }

                break;
        }
    }
}
