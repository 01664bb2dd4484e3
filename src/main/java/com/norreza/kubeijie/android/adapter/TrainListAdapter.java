/*
 * Extends BaseListAdapter with a collapsed mode that shows only the first train entry until the
 * caller asks for all of them. allItems keeps the full list. refreshItems copies either all of it
 * or just its first element into the inherited items list, then redraws. Both replaceItems and
 * setShowAll rebuild the shown list, so the mode can be switched at any time without reloading
 * data.
 */
package com.norreza.kubeijie.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.model.TrainInfo;

import java.util.ArrayList;
import java.util.List;

public class TrainListAdapter<T> extends BaseListAdapter {
	
	/**
	 * Defaults to false, so the adapter starts in the collapsed mode.
	 */
	boolean showAll;
	List<T> allItems = new ArrayList<T>();

	public TrainListAdapter(Context context) {
		super(context);
	}
	
	/**
	 * For example, with 5 items and showAll false, one item is displayed; with 0 or 1 items the
	 * whole list is shown whatever the mode.
	 */
	private void refreshItems (){
		if(showAll){
			displayItems(allItems);
		}else {
			if(allItems.size() <= 1){
				displayItems(allItems);
			} else {
				List<T> dataList = new ArrayList<T>();
				// The loop runs exactly once, copying only allItems.get(0).
				for(int i = 0; i < 1; i++){
					dataList.add(allItems.get(i));
				}
				displayItems(dataList);
			}
		}
	}
	
	/**
	 * Replaces the contents of the inherited list instead of assigning a new one, so the same list
	 * object stays in use.
	 */
	private void displayItems (List<T> list){
		this.items.clear();
		this.items.addAll(list);
		notifyDataSetChanged();
	}
	

	/**
	 * Replaces the contents of allItems with the given items. The displayed
	 * list is then rebuilt from the whole collection.
	 */
	@Override
	public void replaceItems(List items) {
		allItems.clear();
		allItems.addAll(items);
		// refreshItems applies the current mode, so in collapsed mode only the first element is
		// actually displayed.
		refreshItems();
	}
	
	public void setShowAll(boolean showAll){
		this.showAll = showAll;
		refreshItems();
	}
	
	public boolean isShowAll(){
		return showAll;
	}
	

	@Override
	public View getView(int position, View convertVIew, ViewGroup parent) {
		TrainHolder holder;
		if(convertVIew == null){
			convertVIew = LayoutInflater.from(this.context).inflate(R.layout.layout_train_item, null);
			holder = new TrainHolder(convertVIew);
		} else {
			holder = (TrainHolder) convertVIew.getTag();
		}
		// The cast needs every element to be a TrainInfo, whatever T is, or ClassCastException is
		// thrown.
		TrainInfo info = (TrainInfo)getItem(position);
		holder.nameView.setText(info.getTheme());
		holder.addressView.setText(context.getString(R.string.train_address, info.getAgency()));
		holder.certView.setText(context.getString(R.string.train_cer, info.getPlace()));
		// The start and end times are joined into one argument of the train_time format string.
		holder.timeView.setText(context.getString(R.string.train_time, info.getStartTime() + "到" + info.getEndTime()));
		holder.descView.setText(context.getString(R.string.train_desc, info.getCertificate()));
		return convertVIew;
	}
	
	class TrainHolder {
		
		TextView nameView, addressView, certView, timeView, descView;
		
		public TrainHolder(View v) {
			nameView = (TextView) v.findViewById(R.id.tv_train_name);
			addressView = (TextView) v.findViewById(R.id.tv_train_address);
			certView = (TextView) v.findViewById(R.id.tv_train_cer_name);
			timeView = (TextView) v.findViewById(R.id.tv_train_time);
			descView = (TextView) v.findViewById(R.id.tv_train_desc);
			v.setTag(this);
		}
		
	}

}
