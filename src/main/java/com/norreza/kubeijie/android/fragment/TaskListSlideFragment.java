/*
 * Shows a single-choice list built from the task_list_array string array, with a confirm button,
 * and relays both to an ActionListener set by the caller. Checked items reach the listener through
 * onSuccess and the confirm button through onFinish. The button is visible only for tab index 0,
 * and the tab index is remembered, so a call to updateConfirmVisibility made before the view
 * exists still takes effect when initViews runs.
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

public class TaskListSlideFragment extends android.support.v4.a.f implements View.OnClickListener, WkRadioGroupList.OnItemCheckedListener {
    private ArrayList<String> options;
    private WkRadioGroupList radioGroupList;
    private ActionListener listener;
    private TextView confirmButton;
    private View rootView;
    /**
     * Last index passed to updateConfirmVisibility; it starts at 0, so the button starts visible
     * unless another index is set first.
     */
    private int currentTabIndex;

    private void loadOptions() {
        options = new ArrayList<>();
        String[] contents = c().getStringArray(R.array.task_list_array);
        for (int i = 0; i < contents.length; i++) {
            options.add(contents[i]);
        }
    }

    private void initViews() {
        confirmButton = (TextView) rootView.findViewById(R.id.queding);
        confirmButton.setOnClickListener(this);
        // Hidden by default, then shown only when the stored tab is 0.
        confirmButton.setVisibility(View.GONE);
        if (currentTabIndex == 0) {
            confirmButton.setVisibility(View.VISIBLE);
        }
        radioGroupList = (WkRadioGroupList) rootView.findViewById(R.id.slide_right);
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
            // The cached view is detached from its old parent so it can be attached again.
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
            listener.onSuccess(position, item);
        }
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public void updateConfirmVisibility(int selectedTabIndex) {
        // Stored even before the view is built, so initViews can apply it later.
        currentTabIndex = selectedTabIndex;
        if (selectedTabIndex == 0) {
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
