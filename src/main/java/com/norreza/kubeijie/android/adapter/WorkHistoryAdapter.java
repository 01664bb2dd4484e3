/*
 * Backs a list of WorkHistoryEntry rows, each showing company, position and a start–end date
 * range. setItems, addItems and removeAt change the adapter's own list and call
 * notifyDataSetChanged. getView inflates a row only when no recycled view is offered, and
 * otherwise reuses the WorkHolder stored in the view's tag.
 */
package com.norreza.kubeijie.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.model.WorkHistoryEntry;

import java.util.ArrayList;

public class WorkHistoryAdapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<WorkHistoryEntry> items;
	
	public WorkHistoryAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.items = new ArrayList<WorkHistoryEntry>();
	}
	
	/**
	 * The position must be in 0..getCount()-1, or ArrayList.remove throws
	 * IndexOutOfBoundsException.
	 */
	public void removeAt(int position) {
		items.remove(position);
		notifyDataSetChanged();
	}
	
	/**
	 * Clears, then reuses addItems so a single notify covers both steps. Elements are copied into
	 * the internal list, so later changes to the caller's list do not show.
	 */
	public void setItems(ArrayList<WorkHistoryEntry> items) {
		this.items.clear();
		addItems(items);
	}
	
	public WorkHistoryEntry getItemAt(int position) {
		return items.get(position);
	}
	
	public void addItems(ArrayList<WorkHistoryEntry> items) {
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the entry. Use getItemAt to get the WorkHistoryEntry.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		WorkHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.laytou_workexperince_item, null);
			holder = new WorkHolder(convertView);
		} else {
			holder = (WorkHolder) convertView.getTag();
		}
		// The entry is read straight from the internal list, because getItem returns only the
		// position.
		WorkHistoryEntry job = items.get(position);
		holder.companyView.setText(job.getCompanyName());
		holder.positionView.setText(job.getPosition());
		// Start and end are joined with a dash; for example, "2015" and "2018" show as
		// "2015—2018".
		holder.dateView.setText(job.getStartTime() + "—" + job.getEndTime());
		
		return convertView;
	}
	
	/**
	 * Looks up the three TextViews once per inflated row and stores itself as the row's tag, so
	 * rebinding skips findViewById.
	 */
	class WorkHolder {
		TextView positionView;
		TextView companyView;
		TextView dateView;
		
		public WorkHolder(View view) {
			positionView = (TextView) view.findViewById(R.id.zhiwei_name);
			companyView = (TextView) view.findViewById(R.id.company);
			dateView = (TextView) view.findViewById(R.id.date);
			view.setTag(this);
		}
	}

}
