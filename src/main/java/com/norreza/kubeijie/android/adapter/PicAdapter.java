/*
 * Shows a list of image address strings, one image per row. Each image is loaded through the
 * application's shared cacheManager, with a loading drawable passed along.
 */
package com.norreza.kubeijie.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.app.WKApplication;

import java.util.ArrayList;
import java.util.List;

public class PicAdapter extends BaseAdapter {
	List<String> items = new ArrayList<String>();
	private Context context;

	public PicAdapter(Context context) {
		this.context = context;
	}

	public String getItemAt(int pos) {
		return items.get(pos);
	}

	/**
	 * Returns the internal list itself, so changes made through it skip notifyDataSetChanged.
	 */
	public List<String> getItems() {
		return items;
	}

	/**
	 * Copies into the adapter's own list, so the caller may reuse or change its list afterwards.
	 */
	public void setItems(List<String> items) {
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int pos) {
		return getItemAt(pos);
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater mInflater = LayoutInflater.from(context);
			convertView = mInflater.inflate(R.layout.adapter_pics, null);
			holder = new ViewHolder((ImageView) convertView
					.findViewById(R.id.item));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Runs on every bind, including recycled rows, so a reused ImageView gets this row's image
		// request.
		WKApplication.cacheManager.displayImage(getItemAt(pos), holder.picView,
				R.drawable.loading1);
		return convertView;
	}

	class ViewHolder {
		ImageView picView;

		public ViewHolder(ImageView picView) {
			this.picView = picView;
		}
	}
}
