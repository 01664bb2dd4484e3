/*
 * Shows a list of Tally records as one text row per record, each row showing the record's code.
 * The inflated row keeps its TextView as its tag, so recycled rows skip the lookup.
 */
package com.norreza.kubeijie.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.model.Tally;

import java.util.ArrayList;

public class CaseAdapter extends BaseAdapter {
	private ArrayList<Tally> items;
	private LayoutInflater inflater;

	public CaseAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		items = new ArrayList<Tally>();
	}

	/**
	 * Takes the caller's list itself. If it is a different object from the one held, the held list
	 * is cleared first, which empties whatever list the caller passed in earlier. No redraw is
	 * requested here.
	 */
	public void setItems(ArrayList<Tally> items) {
		if (this.items != null && this.items != items) this.items.clear();
		this.items = items;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView caseView;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_case_item, null);
			caseView = (TextView) convertView.findViewById(R.id.case_tv);
			convertView.setTag(caseView);
		} else {
			caseView = (TextView) convertView.getTag();
		}
		caseView.setText(items.get(position).getCode());
		return convertView;
	}
}
