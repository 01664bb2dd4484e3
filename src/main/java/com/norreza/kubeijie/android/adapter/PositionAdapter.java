package com.norreza.kubeijie.android.adapter;

import android.content.Context;

import com.norreza.kubeijie.android.model.JobInfo;

import java.util.List;

/**
 * The enterprise's own posted jobs, shown in the same rows as the job list.
 */
public class PositionAdapter extends HomeJobAdapter {

    public PositionAdapter(Context context) {
        super(context);
    }

    public void setItems(List<JobInfo> items) {
        setJobs(items);
    }
}
