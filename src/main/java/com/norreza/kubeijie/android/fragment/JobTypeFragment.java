/*
 * Shows a single-choice list of job types and passes the user's picks to a ProgressListener. The
 * overridden a(...) inflates the layout once, and it builds the list before initViews hands it to
 * the radio group. Later calls reuse the cached view. A checked item is forwarded at once, and a
 * tap on the confirm view reports completion. Both events are dropped while no listener is set.
 */
package com.norreza.kubeijie.android.fragment;

import android.os.Bundle;
import android.support.v4.a.f;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.callback.ProgressListener;
import com.norreza.kubeijie.android.widget.WkRadioGroupList;
import com.norreza.kubeijie.android.widget.WkRadioGroupList.OnItemCheckedListener;

import java.util.ArrayList;

public class JobTypeFragment extends f implements OnClickListener,
	OnItemCheckedListener {

    private View rootView;
    private WkRadioGroupList jobTypeGroup;
    private ArrayList<String> jobTypes;
    private ProgressListener listener;
    private TextView confirmButton;

    /**
     * A fixed first entry goes ahead of the job_type array, so array element i ends up at list
     * index i+1. For example, a three-item array gives a four-entry list.
     */
    private void initJobTypes() {
	jobTypes = new ArrayList<String>();
	jobTypes.add("不限");
	String[] types = c().getStringArray(
		R.array.job_type);
	for (int i = 0; i < types.length; i++)
	    jobTypes.add(types[i]);
    }

    private void initViews() {

	confirmButton = (TextView) rootView.findViewById(R.id.queding);
	confirmButton.setOnClickListener(this);
	confirmButton.setVisibility(View.GONE);
	confirmButton.setVisibility(View.VISIBLE);
	jobTypeGroup = (WkRadioGroupList) rootView
		.findViewById(R.id.slide_right);
	jobTypeGroup.setData(jobTypes);
	jobTypeGroup.setOnWkRadioGroupListListener(this);
    }

    @Override
    public View a(LayoutInflater i, ViewGroup c, Bundle s) {
	if (rootView == null) {
	    rootView = i.inflate(R.layout.layout_slide_right_f1, null);
	    initJobTypes();
	    initViews();
	} else {
	    // A reused view may still be attached to an earlier parent, and a view can have only one
	    // parent, so it is detached before being returned.
	    ViewGroup vg = (ViewGroup) rootView.getParent();
	    if (vg != null) {
		vg.removeView(rootView);
	    }
	}
	return rootView;
    }

    @Override
    public void onItemChecked(int index, String text) {
	if (listener != null) {
	    listener.onFailure(index, text);
	}

    }

    public void setListener(ProgressListener listener) {
	this.listener = listener;
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.queding:
	    if (listener != null)
		listener.onFinish();
	    break;
	}
    }
}
