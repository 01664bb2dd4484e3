/*
 * Shows a list of Applicant records as rows with industry, school, wages, work place, education
 * and an avatar. The avatar is loaded through WKApplication.cacheManager with bg_load as the
 * placeholder. setItems keeps the caller's list by reference and refreshes at once, and a null
 * list gives zero rows. Row views are reused through a holder stored in the view's tag.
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
import com.norreza.kubeijie.android.app.WKApplication;
import com.norreza.kubeijie.android.model.Applicant;

import java.text.SimpleDateFormat;
import java.util.List;

public class ResumeAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;

	private List<Applicant> items;

	public ResumeAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * There is no null check here, so setItems must have supplied a list first.
	 */
	public Applicant getItemAt(int index) {
		return items.get(index);
	}

	/**
	 * Passing null empties the view, since getCount treats a null list as zero rows.
	 */
	public void setItems(List<Applicant> items){
		this.items = items;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position) != null ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ResumeViewHolder holder = null;
		// Views are looked up once per inflated row; recycled rows reuse the holder from the tag.
		if (convertView == null) {
			holder = new ResumeViewHolder();
			convertView = inflater.inflate(R.layout.adapter_home_findresumes,
					null);
			holder.avatarView = (ImageView) convertView.findViewById(R.id.head);
			holder.positionView = (TextView) convertView
					.findViewById(R.id.zhiwei);
			holder.dateView = (TextView) convertView.findViewById(R.id.date);
			holder.companyView = (TextView) convertView
					.findViewById(R.id.company_name);
			holder.salaryView = (TextView) convertView.findViewById(R.id.money);
			holder.addressView = (TextView) convertView
					.findViewById(R.id.company_address);
			holder.educationView = (TextView) convertView
					.findViewById(R.id.educational);
			convertView.setTag(holder);
		} else {
			holder = (ResumeViewHolder) convertView.getTag();
		}
		Applicant item = items.get(position);
        SimpleDateFormat sdf  =   new SimpleDateFormat("MM.dd");

		holder.positionView.setText(item.getIndustry());
		holder.companyView.setText(item.getSchool());
		holder.salaryView.setText(item.getWages());
		holder.addressView.setText(item.getWorkPlace());
		holder.educationView.setText(item.getEducation());
		WKApplication.cacheManager.loadImage(item.getUserPic(), holder.avatarView,
				R.drawable.bg_load);

		return convertView;
	}

	class ResumeViewHolder {
		ImageView avatarView;

		TextView positionView;

		TextView dateView;

		TextView companyView;

		TextView salaryView;

		TextView addressView;

		TextView educationView;

	}
}
