/*
 * Shows an array of labels as text rows and can tint each row from a map of per-index checked
 * flags. setData replaces both the labels and the map, then redraws. Rows are recolored only when
 * highlightMode is positive and colorEnabled is nonzero.
 */
package com.norreza.kubeijie.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norreza.kubeijie.android.R;

import java.util.HashMap;

public class LibPopAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private String[] labels;
	private Context context;
	private int selectedPosition = -1;
	private int highlightMode = -1;
	/**
	 * Keyed by row index; a missing key leaves that row's color untouched.
	 */
	private HashMap<Integer, Boolean> checkedStates;
	private int colorEnabled = 0;

	public LibPopAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		checkedStates = new HashMap<Integer, Boolean>();
	}

	/**
	 * With a null map, a fresh map marks every label unchecked, which needs labels to be non-null.
	 * A given map is used as is, so the caller's later edits show on the next draw.
	 */
	public void setData(String[] labels, HashMap<Integer, Boolean> checkedStates) {
		this.labels = labels;
		if (checkedStates == null) {
			this.checkedStates = new HashMap<Integer, Boolean>();
			for (int i = 0; i < this.labels.length; i++) {
				this.checkedStates.put(i, false);
			}
		} else {
			this.checkedStates = checkedStates;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return labels != null ? labels.length : 0;
	}

	@Override
	public Object getItem(int pos) {
		return labels != null ? labels[pos] : null;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.layout_lib_pop_item, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.nameView.setText(labels[pos]);
		if (highlightMode > 0) {
			if (pos == selectedPosition && colorEnabled != 0) {
				holder.nameView.setTextColor(context.getResources().getColor(
						R.color.gray));
			}
			// Checked rows take title_color and unchecked rows take gray. This runs after the
			// selected-row gray, so a selected row that is checked ends up title_color.
			if (checkedStates.containsKey(pos)) {
				if (checkedStates.get(pos)) {
					if (colorEnabled != 0) {
						holder.nameView.setTextColor(context.getResources()
								.getColor(R.color.title_color));
					}
				} else {
					if (colorEnabled != 0) {
						holder.nameView.setTextColor(context.getResources()
								.getColor(R.color.gray));
					}
				}
			}
			if (checkedStates.size() == 0) {

			}
		}

		return convertView;
	}

	class ViewHolder {
		TextView nameView;
	}

}
