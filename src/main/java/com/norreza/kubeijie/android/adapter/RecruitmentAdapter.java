package com.norreza.kubeijie.android.adapter;

import android.content.Context;

import com.norreza.kubeijie.android.model.WorkExperience;

import java.util.List;

/**
 * Recruited talents, shown in the same rows as the job applicants.
 */
public class RecruitmentAdapter extends CandidateAdapter {

    public RecruitmentAdapter(Context context) {
        super(context);
    }

    public void setItems(List<WorkExperience> items) {
        setCandidates(items);
    }
}
