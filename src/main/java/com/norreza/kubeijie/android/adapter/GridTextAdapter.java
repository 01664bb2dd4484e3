/*
 * Supplies LinearGrid with one text cell per CodedText, showing each entry's title in a view
 * inflated from employ_text_item. The constructor keeps the caller's list by reference, and a null
 * list yields zero cells.
 */
package com.norreza.kubeijie.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.model.CodedText;
import com.norreza.kubeijie.android.widget.LinearGrid;

import java.util.ArrayList;

public class GridTextAdapter implements LinearGrid.GridAdapter {

	private LayoutInflater inflater;
	
	private ArrayList<CodedText> items;

	public GridTextAdapter(Context context, ArrayList<CodedText> items2) {
		inflater = LayoutInflater.from(context);
		items = items2;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public View getView(int position, View convertView) {
		TextView tvView = null;
		// No holder is kept, so the TextView is looked up by id on both fresh and reused views.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.employ_text_item, null);
			tvView = (TextView) convertView.findViewById(R.id.employ_text);
		} else {
			tvView = (TextView) convertView.findViewById(R.id.employ_text);
		}
		tvView.setText(items.get(position).getTitle());
		return convertView;
	}

}
