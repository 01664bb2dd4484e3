/*
 * Shows a single-choice list built from the task_shaixuan_array string array, with a confirm
 * button, and relays both to an ActionListener set by the caller. Checked items reach the listener
 * through onFailure and the confirm button through onFinish. updateConfirmVisibility shows the
 * button only for tab index 2.
 */
package com.norreza.kubeijie.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.callback.ActionListener;
import com.norreza.kubeijie.android.widget.WkRadioGroupList;

import java.util.ArrayList;

public class TaskFilterSlideFragment extends android.support.v4.a.f implements View.OnClickListener, WkRadioGroupList.OnItemCheckedListener {
    private View rootView;
    private WkRadioGroupList radioGroupList;
    private TextView confirmButton;
    private ArrayList<String> options;
    private ActionListener listener;

    private void loadOptions() {
        options = new ArrayList<>();
        // Copies the resource array in order, so list position i matches contents[i].
        String[] contents = c().getStringArray(R.array.task_shaixuan_array);
        for (int i = 0; i < contents.length; i++) {
            options.add(contents[i]);
        }
    }

    private void initViews() {
        confirmButton = (TextView) rootView.findViewById(R.id.queding);
        confirmButton.setOnClickListener(this);
        radioGroupList = (WkRadioGroupList) rootView.findViewById(R.id.slide_right);
        // options must be filled first; a(...) calls loadOptions before initViews.
        radioGroupList.setData(options);
        radioGroupList.setOnWkRadioGroupListListener(this);
    }

    // The view is inflated once and reused on later calls.
    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.layout_slide_right_f1, null);
            loadOptions();
            initViews();
        } else {
            // A View that already has a parent cannot be attached elsewhere, so the cached view is
            // detached before it is returned again.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onItemChecked(int position, String item) {
        // With no listener set, checks are dropped.
        if (listener != null) {
            listener.onFailure(position, item);
        }
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing while confirmButton is null, that is before the view is built; the button then
     * keeps its layout default.
     */
    public void updateConfirmVisibility(int selectedTabIndex) {
        if (selectedTabIndex == 2) {
            if (confirmButton != null) {
                confirmButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (confirmButton != null) {
                confirmButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the confirm button is handled; other ids fall through.
        switch(view.getId()){
            case R.id.queding:
                if (listener != null) {
                    listener.onFinish();
                }
                break;
        }
    }
}
