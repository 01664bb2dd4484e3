/*
 * Backs a list view with InviteItem rows. Callers fill it with setItems or addItems and drop rows
 * with removeAt, and each of these calls notifyDataSetChanged so the list redraws. getView
 * inflates R.layout.layout_yp only when no recycled view is offered, and caches the row's
 * TextViews in an InterviewHolder stored as the view's tag. The listType value picks the string
 * resource that formats the date. setListType does not redraw, so call it before the list is shown
 * or follow it with a refresh.
 */
package com.norreza.kubeijie.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.model.InviteItem;

import java.util.ArrayList;

public class InterviewAdapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<InviteItem> items;
	private int listType;
	
	public InterviewAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.items = new ArrayList<InviteItem>();
	}
	
	// 1 shows the yp_time label, any other value the zp_time label
	public void setListType(int type) {
		listType = type;
	}
	
	/**
	 * Clears the adapter's own list, then reuses addItems so one notify covers both steps.
	 * Elements are copied into the internal list, so later changes to the caller's list do not
	 * show. A null argument makes addAll throw NullPointerException.
	 */
	public void setItems(ArrayList<InviteItem> items) {
		this.items.clear();
		addItems(items);
	}
	
	/**
	 * The position must be in 0..getCount()-1, or ArrayList.remove throws
	 * IndexOutOfBoundsException.
	 */
	public void removeAt(int position) {
		items.remove(position);
		notifyDataSetChanged();
	}
	
	public void addItems(ArrayList<InviteItem> items) {
		this.items.addAll(items);
		notifyDataSetChanged();
	}
	
	public InviteItem getItemAt(int position) {
		return items.get(position);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer, not the InviteItem; use getItemAt for the
		// row's data.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		InterviewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_yp, null);
			holder = new InterviewHolder(convertView);
		} else {
			// Recycled views already carry their holder, because the InterviewHolder constructor
			// stores itself as the view's tag.
			holder = (InterviewHolder) convertView.getTag();
		}
		InviteItem invite = items.get(position);
		holder.companyView.setText(invite.getCompanyName());
		holder.titleView.setText(invite.getJobName());
		holder.salaryView.setText(invite.getSalary());
		holder.addressView.setText(context.getString(R.string.work_address, invite.getWorkAddress()));
		
		// Both branches pass the same date into a different format string, so only the label
		// around the date changes.
		if (listType == 1) {
			holder.dateView.setText(context.getString(R.string.yp_time, invite.getDate()));
		} else {
			holder.dateView.setText(context.getString(R.string.zp_time, invite.getDate()));
		}
		
		return convertView;
	}
	
	/**
	 * Looks up the five TextViews once per inflated row, so rebinding a recycled row skips
	 * findViewById.
	 */
	class InterviewHolder {
		TextView titleView;
		TextView salaryView;
		TextView companyView;
		TextView addressView;
		TextView dateView;
		
		public InterviewHolder(View view) {
			titleView = (TextView) view.findViewById(R.id.zhiwei_name);
			salaryView = (TextView) view.findViewById(R.id.tv_salary);
			companyView = (TextView) view.findViewById(R.id.company);
			addressView = (TextView) view.findViewById(R.id.tv_work_address);
			dateView = (TextView) view.findViewById(R.id.tv_date);
			view.setTag(this);
		}
	}

}
