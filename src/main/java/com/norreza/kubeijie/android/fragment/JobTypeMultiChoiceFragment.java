/*
 * Lists the job types as a multi-choice tab. Checked state lives in checkedMap, keyed by list
 * position and shared with the adapter. A tap flips that position's entry and at once reports the
 * type's code, label and new state, so a listener sees every single toggle rather than a final
 * set. The confirm button only sends onFinish. The view and the type list are built once and
 * reused.
 */
package com.norreza.kubeijie.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.adapter.CheckAdapter;
import com.norreza.kubeijie.android.callback.ResponseListener;
import com.norreza.kubeijie.android.model.LabelCount;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * "工作类型" tab of the resume filter menu: several job types may be checked. Each change is
 * reported through onResult with the type's code (array item i has code i + 1), its label and
 * whether it is now checked.
 */
public class JobTypeMultiChoiceFragment extends android.support.v4.a.f implements View.OnClickListener {
    private View rootView;
    private ResponseListener listener;
    private CheckAdapter adapter;
    /**
     * The key is the 0-based list position, not the type code, and a missing key counts as
     * unchecked.
     */
    private HashMap<Integer, Boolean> checkedMap = new HashMap<Integer, Boolean>();

    public void setListener(ResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.layout_slide_right_f0, null);
            rootView.findViewById(R.id.queding).setOnClickListener(this);
            final List<LabelCount> types = new ArrayList<LabelCount>();
            String[] names = c().getStringArray(R.array.job_type);
            for (int i = 0; i < names.length; i++) {
                LabelCount type = new LabelCount();
                // Codes start at 1: the first array item gets code 1 and the fifth gets code 5.
                type.setId(i + 1);
                type.setName(names[i]);
                types.add(type);
            }
            adapter = new CheckAdapter(b());
            adapter.setData(types);
            adapter.setCheckedMap(checkedMap);
            ListView listView = (ListView) rootView.findViewById(R.id.slide_right);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A missing or false entry becomes true and a true one false, so a first tap
                    // on row 0 checks it and reports code "1" as checked.
                    boolean checked = !Boolean.TRUE.equals(checkedMap.get(position));
                    checkedMap.put(position, checked);
                    adapter.setCheckedMap(checkedMap);
                    if (listener != null) {
                        LabelCount type = types.get(position);
                        listener.onResult(String.valueOf(type.getId()), type.getName(), checked);
                    }
                }
            });
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.queding && listener != null) {
            listener.onFinish();
        }
    }
}
