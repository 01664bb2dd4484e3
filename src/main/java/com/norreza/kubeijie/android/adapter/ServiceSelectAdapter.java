/*
 * Lists PersonName entries, each with a check icon that the user toggles on and off.
 * toggleSelected flips the position's flag in checkedMap, counting a missing entry as unchecked,
 * and then redraws. getView reads that map to show or hide each row's icon. The first, middle and
 * last name fields fill the name, price and description views. The list given to the constructor
 * is kept by reference, so later changes to it appear on the next redraw. A null list makes the
 * adapter empty.
 */
package com.norreza.kubeijie.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.model.PersonName;

import java.util.HashMap;
import java.util.List;

public class ServiceSelectAdapter extends BaseAdapter {

	/**
	 * Filled once when a row is inflated in getView, then stored as that row's tag.
	 */
	public final class ServiceHolder {
		public TextView nameView;
		public TextView descView;
		public TextView priceView;
		private ImageView clickIcon;
	}
	
	private List<PersonName> services = null;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Starts at -1, meaning no row has been toggled yet.
	 */
	private int selectedPosition;
	/**
	 * Maps a row position to its checked flag. It is keyed by position, so flags stay with the
	 * index, not with the entry, if the list changes.
	 */
	private HashMap<Integer, Boolean> checkedMap;

	public ServiceSelectAdapter(Context context, List<PersonName> services) {
		this.selectedPosition = -1;
		inflater = LayoutInflater.from(context);
		this.services = services;
		this.context = context;
		checkedMap = new HashMap<Integer, Boolean>();
	}
	
	/**
	 * For example, toggleSelected(3) on a fresh adapter stores 3→true; a second call stores
	 * 3→false; a third stores true again.
	 */
	public void toggleSelected(int position) {
		selectedPosition = position;
		if (checkedMap.containsKey(selectedPosition)) {
			if (checkedMap.get(selectedPosition)) {
				checkedMap.put(selectedPosition, false);
			} else {
				checkedMap.put(selectedPosition, true);
			}
		} else {
			checkedMap.put(selectedPosition, true);
		}
		
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return services != null ? services.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null when there is no list or the position is past its end, instead of throwing.
		return services != null && position < services.size() ? services.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ServiceHolder holder;
		if (convertView == null) {
			holder = new ServiceHolder();
			convertView = inflater.inflate(R.layout.select_serivce_adapter,
					null);
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.descView = (TextView) convertView.findViewById(R.id.desc);
			holder.priceView = (TextView) convertView.findViewById(R.id.price);
			holder.clickIcon = (ImageView) convertView.findViewById(R.id.click);
			convertView.setTag(holder);
		} else {
			holder = (ServiceHolder) convertView.getTag();
		}
		// No null check is needed here, because getCount returns 0 for a null list and then no row
		// is requested.
		holder.nameView.setText(services.get(position).getFirstName());
		holder.priceView.setText("¥" + services.get(position).getMiddleName());
		holder.descView.setText(context.getString(R.string.kuohao, services.get(position).getLastName()));
		
		if (position == selectedPosition) {
			if (holder.clickIcon.getVisibility() == View.VISIBLE) {
				holder.clickIcon.setVisibility(View.INVISIBLE);
			} else {
				holder.clickIcon.setVisibility(View.VISIBLE);
			}
		}
		
		// checkedMap decides the icon for every row: shown only when the flag is true, hidden when
		// false or missing. This also clears an icon left over on a recycled view.
		if (checkedMap.containsKey(position)) {
			if (checkedMap.get(position)) {
				holder.clickIcon.setVisibility(View.VISIBLE);
			} else {
				holder.clickIcon.setVisibility(View.INVISIBLE);
			}
		} else {
			holder.clickIcon.setVisibility(View.INVISIBLE);
		}
		
		if (checkedMap.size() == 0) {
			holder.clickIcon.setVisibility(View.INVISIBLE);
		}
	
		return convertView;
	}

}
