/*
 * Shows a fixed array of strings, given at construction, as one text row each. labels must be
 * non-null, since getCount reads its length. getItem returns null and getItemId returns 0 for
 * every row, so callers use the position to index labels.
 */
package com.norreza.kubeijie.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norreza.kubeijie.android.R;

public class PaymentListAdapter extends BaseAdapter {
	String[] labels;
	Context context;
	public PaymentListAdapter(Context context, String[] labels){
		this.context = context;
		this.labels = labels;
	}
	@Override
	public int getCount() {
		return labels.length;
	}

	@Override
	public Object getItem(int pos) {
		return null;
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null) {
			convertView = View.inflate(context, R.layout.paymentlistitem, null);
			holder = new ViewHolder();
			holder.textView = (TextView) convertView.findViewById(R.id.text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.textView.setText(labels[pos]);
		return convertView;
	}
	
	class ViewHolder {
		TextView textView;
	}
}
