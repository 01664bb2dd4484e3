package com.norreza.kubeijie.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.norreza.kubeijie.android.model.LabelCount;

import java.util.HashMap;
import java.util.List;

/**
 * Multi-check list of labels. A row shows checked while the checked map holds true for its
 * position; the owner toggles the map and hands it back through setCheckedMap.
 */
public class CheckAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<LabelCount> data;
    private HashMap<Integer, Boolean> checkedMap;
    private CheckChangeListener listener;

    public CheckAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setListener(CheckChangeListener listener) {
        this.listener = listener;
    }

    public void setData(List<LabelCount> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void setCheckedMap(HashMap<Integer, Boolean> checkedMap) {
        this.checkedMap = checkedMap;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return data.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
        }
        CheckedTextView text = (CheckedTextView) convertView;
        text.setText(data.get(position).getName());
        text.setChecked(checkedMap != null && Boolean.TRUE.equals(checkedMap.get(position)));
        return convertView;
    }

    /**
     * Told when a row's check state changes: its position, label and new state.
     */
    public interface CheckChangeListener {
        void onItemChecked(int position, String name, boolean checked);
    }
}
