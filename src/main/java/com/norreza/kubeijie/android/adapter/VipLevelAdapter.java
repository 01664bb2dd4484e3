/*
 * Lists membership levels as EntryGroup rows, each with a radio button checked only on the row at
 * selectedPosition. Each row's title is chosen from string resources by the group's code, and its
 * yearly price is read from the group's first entry. visibleCount decides which rows draw a
 * divider. setItems and setSelectedPosition redraw; setVisibleCount does not, so set it before the
 * list is shown or follow it with a refresh.
 */
package com.norreza.kubeijie.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.model.EntryGroup;
import com.norreza.kubeijie.android.model.KeyValue;

import java.util.List;

public class VipLevelAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private Context context;
	private int selectedPosition;
	private int visibleCount;
	
	private List<EntryGroup> items;
	
	/**
	 * The -1 is overwritten at once by the position argument; passing -1 leaves every radio button
	 * unchecked.
	 */
	public VipLevelAdapter(Context ctx, int position) {
		this.selectedPosition = -1;
		inflater = LayoutInflater.from(ctx);
		this.context = ctx;
		this.selectedPosition = position;
	}
	
	public void setVisibleCount(int count) {
		this.visibleCount = count;
	}
	
	/**
	 * Keeps the caller's list by reference; null makes getCount return 0.
	 */
	public void setItems(List<EntryGroup> items) {
		this.items = items;
		notifyDataSetChanged();
	}
	
	public void setSelectedPosition(int position) {
		this.selectedPosition = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (items != null) ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the EntryGroup.
		return position;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		VipViewHolder holder;
		if (convertView == null) {
			holder = new VipViewHolder();
			convertView = View.inflate(context, R.layout.adapter_buyvip_item, null);
			holder.titleView = (TextView) convertView.findViewById(R.id.buy_tv);
			holder.numView = (TextView) convertView.findViewById(R.id.buy_num);
			holder.radioButton = (RadioButton) convertView.findViewById(R.id.radio);
			holder.divider = convertView.findViewById(R.id.zz);
			convertView.setTag(holder);
		} else {
			holder = (VipViewHolder) convertView.getTag();
		}
		
		String name = null;
		// getCode() (the level's id) must parse as an integer, or Integer.valueOf throws NumberFormatException. An id
		// that matches no case leaves the title null, so the title shows empty.
		switch (Integer.valueOf(items.get(position).getCode())) {
		case 18:
			name = context.getString(R.string.baijinban);
			break;
		case 19:
			name = context.getString(R.string.zuanshiban);
			break;
		case 20:
			name = context.getString(R.string.huangguanban);
			break;
		case 21:
			name = context.getString(R.string.zhanluehezuo);
			break;
		case 2:
			name = context.getString(R.string.kuozhanban);
			break;
		case 3:
			name = context.getString(R.string.qijianban);
			break;
		case 32:
			name = context.getString(R.string.zhizhuanghuangguanban);
			break;
		default:
			break;
		}
		
		holder.titleView.setText(name);
		// The price comes from the group's first entry, so every group needs at least one entry,
		// and that entry must be a KeyValue.
		holder.numView.setText("¥" + ((KeyValue) items.get(position).getEntries().get(0)).getValue() + "/" + context.getString(R.string.year));
		// For example, visibleCount 4 shows the divider on rows 0 and 1 (4 > 2, 4 > 3) and hides
		// it from row 2 on (4 > 4 is false).
		if (visibleCount > position + 2) {
			holder.divider.setVisibility(View.VISIBLE);
		} else {
			holder.divider.setVisibility(View.GONE);
		}
		
		// The radio button is made non-focusable so it does not take focus from its row, letting
		// taps reach the list's item click handling.
		holder.radioButton.setFocusable(false);
		// Set on every bind, because a recycled view still holds the previous row's checked state.
		if (position == selectedPosition) {
			holder.radioButton.setChecked(true);
		} else {
			holder.radioButton.setChecked(false);
		}
		
		return convertView;
	}
	
	class VipViewHolder {
		TextView titleView;
		TextView numView;
		RadioButton radioButton;
		View divider;
 	}

}
