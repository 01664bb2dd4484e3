/*
 * Lists Resume records in the same row layout as FindRequireAdapter, but with the title parsed as
 * HTML. Items live in an internal list: setItems and addItems copy into it and setItem patches it,
 * and each of these redraws.
 */
package com.norreza.kubeijie.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.model.Resume;

import java.util.ArrayList;

/**
 * 只读列表，收藏按钮隐藏
 */
public class ViewOnlyRequireAdapter extends BaseAdapter {
	/**
	 * Caches the row's views on the row, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		ImageButton collectButton;
		TextView titleView;
		TextView moneyView;
		TextView numberView;
		TextView dateView;
	}

	private Context context;
	private LayoutInflater inflater;
	private Resources resources;
	private ArrayList<Resume> items;

	@SuppressLint("ShowToast")
	public ViewOnlyRequireAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		items = new ArrayList<Resume>();
		resources = context.getResources();
	}

	/**
	 * position must be within the current list; the given resume replaces the old one in place.
	 */
	public void setItem(int position, Resume task) {
		items.set(position, task);
		notifyDataSetChanged();
	}

	/**
	 * Clears the list, then copies the given elements, so the adapter never shares the caller's
	 * list.
	 */
	public void setItems(ArrayList<Resume> items) {
		this.items.clear();
		addItems(items);
	}

	public void addItems(ArrayList<Resume> items) {
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_findrequire_item,
					null);
			holder.collectButton = (ImageButton) convertView
					.findViewById(R.id.classify_item_img);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.classify_item_title_tv);
			holder.moneyView = (TextView) convertView
					.findViewById(R.id.classify_item_money_tv);
			holder.numberView = (TextView) convertView
					.findViewById(R.id.classify_item_number_tv);
			holder.dateView = (TextView) convertView
					.findViewById(R.id.classify_item_date_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Resume resume = items.get(position);
		// The email text goes through Html.fromHtml, so markup in it renders as styled text and
		// entities are decoded.
		holder.titleView.setText(Html.fromHtml(resume.getEmail()));
		holder.moneyView.setText(resume.getMarital());
		holder.numberView.setVisibility(View.VISIBLE);
		holder.numberView.setText(resources.getString(
				R.string.classify_listview_item_two, resume
						.getExpectedSalary()));
		// 特定状态时直接显示状态文本
		if (resume.getIntro().equals(
				context.getString(R.string.task_employed_status_value_six))) {
			holder.dateView.setText(resume.getIntro());
		} else {
			// Politics shows when it is non-null and non-empty, else intro. Intro must be
			// non-null, because the status check calls equals on it.
			holder.dateView
					.setText(resume.getPolitics() != null
							&& !resume.getPolitics().isEmpty() ? resume
							.getPolitics() : resume.getIntro());
		}
		// The icon is still chosen by status before the button is hidden. No click listener is
		// attached, so a row offers no collect action.
		if (resume.getStatus() == 1) {
			holder.collectButton.setImageResource(R.drawable.collection);
		} else {
			holder.collectButton.setImageResource(R.drawable.collection_not);
		}
		holder.collectButton.setVisibility(View.GONE);
		return convertView;
	}
}
