/*
 * Binds each ShopEvaluation in the held list to a row inflated from evaluationitem, reusing rows
 * through a holder kept in the view's tag. Taps on a row's name field are reported with that row's
 * position to an optional OnPositionChangeListener. The context comes from the constructor, while
 * the list and listener are set afterwards; until setItems is called the adapter reports zero
 * rows.
 */
package com.norreza.kubeijie.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.listener.OnPositionChangeListener;
import com.norreza.kubeijie.android.model.ShopEvaluation;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Shows ShopEvaluation entries from a list kept by reference. setItems does not refresh the view, so
 * call notifyDataSetChanged after it.
 */
public class EvaluationAdapter extends BaseAdapter {

	private Context context;
	
	private List<ShopEvaluation> items;
	
	private OnPositionChangeListener listener;
	
	public EvaluationAdapter(Context context) {
		
		this.context = context;
	}
	
	public void setListener(OnPositionChangeListener listener) {
	
		this.listener = listener;
	}
	
	public void setItems(List<ShopEvaluation> items) {
		
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the adapter can be attached to a list view before
		// setItems is called.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		// With no list set this yields null instead of throwing.
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EvaluationViewHolder holder = null;
		// A fresh row has its five TextViews looked up once and stored in the tag; a recycled row
		// gets them back from that tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.evaluationitem, null);
			holder = new EvaluationViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.contentView = (TextView) convertView.findViewById(R.id.content);
			holder.priceView = (TextView) convertView.findViewById(R.id.price);
			holder.timeView = (TextView) convertView.findViewById(R.id.time);
			holder.scoreView = (TextView) convertView.findViewById(R.id.score);
			convertView.setTag(holder);
		}
		else {
			holder = (EvaluationViewHolder) convertView.getTag();
		}
		// The pattern uses the default time zone. For example, a createTime of 86400 becomes
		// 86,400,000 ms, which prints as 1970.01.02 in UTC.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
		// creation time is stored in seconds
		holder.timeView.setText(simpleDateFormat.format(items.get(position).getCreateTime() * 1000L));
		holder.nameView.setText(items.get(position).getAvatarUrl());
		holder.contentView.setText(items.get(position).getName());
		// getRemark must not be null. Every "&nbsp;" entity is removed.
		holder.priceView.setText(items.get(position).getRemark().replace("&nbsp;", ""));
		// Appends the unit 分 to the contact value, so 5 shows as 5分.
		holder.scoreView.setText(items.get(position).getContact()+ "分");
		// The tag is rewritten on every bind, so a recycled row reports the position it now shows
		// rather than the one it was built for.
		holder.nameView.setTag(position);
		holder.nameView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Taps are ignored while no listener is set.
				if (listener != null) {
					listener.onPositionChanged((Integer)v.getTag());
				}
			}
		});
		return convertView;
	}
	
	class EvaluationViewHolder {
		
		TextView nameView;
		
		TextView contentView;
		
		TextView priceView;
		
		TextView timeView;
		
		TextView scoreView;
	}
	
}
