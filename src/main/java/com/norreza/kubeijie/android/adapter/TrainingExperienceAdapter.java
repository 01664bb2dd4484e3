/*
 * Backs a list of TrainInfo entries with one row per entry, showing its theme, agency and a
 * start–end time range. setItems, addItems and removeAt change the internal list and redraw it.
 * getView reuses each row's ExperienceHolder from the view's tag, so views are looked up only once
 * per inflated row.
 */
package com.norreza.kubeijie.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.model.TrainInfo;

import java.util.ArrayList;

public class TrainingExperienceAdapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<TrainInfo> items;
	
	public TrainingExperienceAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.items = new ArrayList<TrainInfo>();
	}
	
	public void removeAt(int position) {
		items.remove(position);
		notifyDataSetChanged();
	}
	
	/**
	 * Clears the list, then delegates to addItems, so one notify covers both steps. Elements are
	 * copied into the adapter's own list, and a null argument makes addAll throw
	 * NullPointerException.
	 */
	public void setItems(ArrayList<TrainInfo> items) {
		this.items.clear();
		addItems(items);
	}
	
	public TrainInfo getItemAt(int position) {
		return items.get(position);
	}
	
	public void addItems(ArrayList<TrainInfo> items) {
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the TrainInfo; getItemAt gives the entry.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ExperienceHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_trainingexperience_item, null);
			holder = new ExperienceHolder(convertView);
		} else {
			holder = (ExperienceHolder) convertView.getTag();
		}
		TrainInfo info = items.get(position);
		holder.nameView.setText(info.getTheme());
		holder.addressView.setText(info.getAgency());
		// For example, a start of "2019" and an end of "2021" show as "2019—2021".
		holder.timeView.setText(info.getStartTime() + "—" + info.getEndTime());
		return convertView;
	}
	
	/**
	 * Stores itself as the row's tag in the constructor, which is what lets getView read it back
	 * from recycled views.
	 */
	class ExperienceHolder {
		TextView nameView;
		TextView timeView;
		TextView addressView;
		
		public ExperienceHolder(View view) {
			nameView = (TextView) view.findViewById(R.id.name);
			timeView = (TextView) view.findViewById(R.id.time);
			addressView = (TextView) view.findViewById(R.id.address);
			view.setTag(this);
		}
	}

}
