/*
 * Shows an array of strings as rows and marks at most one selected position by text colour:
 * text_color_1 for the selected row and shaixuan_huise for all others. setSelected and setItems
 * both refresh the list after changing their state.
 */
package com.norreza.kubeijie.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norreza.kubeijie.android.R;

public class SingleChoiceAdapter extends BaseAdapter {

	Context context;
	
	String[] items;
	
	/**
	 * -1 means no row is selected, because no position can equal it.
	 */
	private int selectedPosition = -1;
	
	public SingleChoiceAdapter(Context context) {
		
		this.context = context;
	}
	
	public void setSelected(int position) {
		selectedPosition = position;
		notifyDataSetChanged();
	}
	
	public void setItems(String[] items) {
		
		this.items = items;
		// A new array resets the selection, so an old index does not highlight a row of the new
		// data.
		selectedPosition = -1;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A null array counts as zero rows.
		return items != null ? items.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChoiceViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.layout_gaojian_item, null);
			holder = new ChoiceViewHolder();
			holder.textView = (TextView) convertView.findViewById(R.id.text);
			convertView.setTag(holder);
		}
		else {
			holder = (ChoiceViewHolder) convertView.getTag();
		}
		holder.textView.setText(items[position]);
		// Both branches set a colour, so a recycled row never keeps the highlight of the row it
		// showed before.
		if (position == selectedPosition) {
			holder.textView.setTextColor(context.getResources().getColor(R.color.text_color_1));
		}
		else {
			holder.textView.setTextColor(context.getResources().getColor(R.color.shaixuan_huise));
		}
		return convertView;
	}
	
	class ChoiceViewHolder {
		
		TextView textView;
	}
}
