/*
 * Keeps its own list of EnterpriseInfo entries and shows each as a row with name, intro and add
 * time, reusing rows through a holder stored in the view's tag. replaceItems clears the list and
 * then delegates to appendItems, so both paths end in a single notifyDataSetChanged. The context
 * and the UserPrefs instance are captured at construction.
 */
package com.norreza.kubeijie.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.json.EnterpriseInfo;
import com.norreza.kubeijie.android.prefs.UserPrefs;

import java.util.ArrayList;

public class FindProjectAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	
	private ArrayList<EnterpriseInfo> items;
	private Context context;
	
	private UserPrefs cache;
	
	@SuppressLint("ShowToast")
	public FindProjectAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		// The list is created here and never reassigned; callers' entries are added into it, not
		// kept as their list.
		items = new ArrayList<EnterpriseInfo>();
		this.context = context;
		cache = UserPrefs.getInstance(context);
	}
	public EnterpriseInfo getItemAt(int index) {
		return items.get(index);
	}

	/**
	 * Clearing before appending means an empty argument leaves zero rows but still triggers a
	 * refresh through appendItems.
	 */
	public void replaceItems(ArrayList<EnterpriseInfo> items) {
		this.items.clear();
		appendItems(items);
		
	}

	public void appendItems(ArrayList<EnterpriseInfo> items) {
		this.items.addAll(items);
		notifyDataSetChanged();
		
	}
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are simply the positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FindProjectViewHolder holder = null;
		// Views are looked up only when a row is first inflated; recycled rows recover them from
		// the tag set below.
		if (convertView == null) {
			holder = new FindProjectViewHolder();
			convertView = inflater.inflate(R.layout.adapter_findproject_item, null);
			holder.companyView = (TextView) convertView.findViewById(R.id.tv_cmp);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
			holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		}
		else {
			holder = (FindProjectViewHolder) convertView.getTag();
		}
		EnterpriseInfo entry = getItemAt(position);
		holder.companyView.setText(entry.getEntryName());
		holder.contentView.setText(entry.getIntro());
		holder.timeView.setText(entry.getAddTime());
		
		return convertView;
	}
	
	class FindProjectViewHolder {
		
		TextView companyView;
		TextView timeView;
		TextView contentView;
	}
}
