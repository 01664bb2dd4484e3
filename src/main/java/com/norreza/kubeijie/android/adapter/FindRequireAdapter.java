/*
 * Lists Resume records in rows that show several resume fields and a collect toggle icon. The
 * records live in an internal list: setItems and addItems copy into it, setCollected and setItem
 * patch it in place, and each of these redraws the list. A tap on the icon opens LoginActivity
 * when the stored access token is empty. Otherwise it passes the row's data to the
 * OnCollectListener.
 */
package com.norreza.kubeijie.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norreza.kubeijie.android.LoginActivity;
import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.model.Resume;
import com.norreza.kubeijie.android.prefs.UserPrefs;

import java.util.ArrayList;

/**
 * 列表项带收藏按钮，未登录时点击收藏跳转登录
 */
public class FindRequireAdapter extends BaseAdapter {
	/**
	 * Caches the row's views on the row itself, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		ImageButton collectButton;
		TextView titleView;
		TextView moneyView;
		TextView numberView;
		TextView dateView;
	}

	private LayoutInflater inflater;
	private Resources resources;
	private ArrayList<Resume> items;
	private Context context;
	private OnCollectListener listener;
	private UserPrefs userSession;

	@SuppressLint("ShowToast")
	public FindRequireAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		items = new ArrayList<Resume>();
		resources = context.getResources();
		this.context = context;
		userSession = UserPrefs.getInstance(context);
	}

	/**
	 * position must be within the current list. A status of 1 shows the collected icon on the next
	 * draw.
	 */
	public void setCollected(int position, int status) {
		items.get(position).setStatus(status);
		notifyDataSetChanged();
	}

	public void setItem(int position, Resume task) {
		items.set(position, task);
		notifyDataSetChanged();
	}

	public void setOnCollectListener(OnCollectListener listener) {
		this.listener = listener;
	}

	/**
	 * Copies the given elements into the adapter's own list, so later changes to the caller's list
	 * do not show until it is set again.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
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
		holder.titleView.setText(resume.getEmail());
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
			// Otherwise the politics text is shown when it is non-null and non-empty, with intro
			// as the fallback. Intro itself must be non-null, because the check above calls equals
			// on it.
			holder.dateView
					.setText(resume.getPolitics() != null
							&& !resume.getPolitics().isEmpty() ? resume
							.getPolitics() : resume.getIntro());
		}
		// Only status 1 counts as collected for the icon; any other value, such as 2, shows the
		// empty icon.
		if (resume.getStatus() == 1) {
			holder.collectButton.setImageResource(R.drawable.collection);
		} else {
			holder.collectButton.setImageResource(R.drawable.collection_not);
		}

		// The listener is rebuilt on every bind, so a recycled row's button captures this row's
		// resume and position rather than the previous ones.
		holder.collectButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String account = userSession.getUserAccount();
				if (userSession.getUserAccessToken().equals("")) {
					context.startActivity(new Intent(context,
							LoginActivity.class));
				} else {
					if (listener != null) {
						// Status 0 asks to collect. Any other status asks to uncollect with
						// isCollecting false, including 2, whose icon looks uncollected.
						if (resume.getStatus() == 0) {
							listener.onCollect(true, resume.getName(),
								resume.getEducation(), position, account);
						} else {
							listener.onCollect(false, resume.getName(),
								resume.getEducation(), position, account);
						}
					}
				}
			}
		});
		return convertView;
	}

	/**
	 * Receives collect taps. resumeAccount carries the resume's name, work_id its education field,
	 * and account the user account read from UserPrefs.
	 */
	public static interface OnCollectListener {
		void onCollect(boolean isCollecting, String resumeAccount,
				String work_id, int position, String account);
	}
}
