package com.norreza.kubeijie.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.widget.WkRadioGroupList;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Base of the single-choice tabs of the right filter menus: a radio list of options and a
 * confirm button. Subclasses give the options and pass a pick and the confirm tap on to their
 * menu.
 */
public abstract class RadioSlideFragment extends android.support.v4.a.f implements View.OnClickListener,
        WkRadioGroupList.OnItemCheckedListener {
    private View rootView;
    private TextView confirmButton;

    /** The options shown, in the order whose positions are reported. */
    protected abstract String[] getOptions();

    protected abstract void onPicked(int position, String option);

    protected abstract void onConfirm();

    /** "不限" followed by the items of an array resource, so array item i sits at position i + 1. */
    protected String[] withAny(int arrayRes) {
        ArrayList<String> options = new ArrayList<String>();
        options.add("不限");
        options.addAll(Arrays.asList(c().getStringArray(arrayRes)));
        return options.toArray(new String[0]);
    }

    protected void setConfirmVisible(boolean visible) {
        if (confirmButton != null) {
            confirmButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.layout_slide_right_f1, null);
            confirmButton = (TextView) rootView.findViewById(R.id.queding);
            confirmButton.setOnClickListener(this);
            WkRadioGroupList group = (WkRadioGroupList) rootView.findViewById(R.id.slide_right);
            group.setData(new ArrayList<String>(Arrays.asList(getOptions())));
            group.setOnWkRadioGroupListListener(this);
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onItemChecked(int position, String option) {
        onPicked(position, option);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.queding) {
            onConfirm();
        }
    }
}
