/*
 * Binds ShopCard records to rows showing an image loaded through WKApplication.cacheManager, a
 * title, a PinRankLinear rank, several text values and two badge images. replaceItems and
 * appendItems add the given entries into the adapter's own list and refresh. Rows are reused
 * through a holder stored in the view's tag.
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
import com.norreza.kubeijie.android.model.ShopCard;
import com.norreza.kubeijie.android.widget.PinRankLinear;

import java.util.ArrayList;

/**
 * Shows ShopCard entries. The list is owned here and starts empty.
 */
public class TalentAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;

	private ArrayList<ShopCard> items;

	public TalentAdapter(Context context) {

		this.context = context;

		inflater = LayoutInflater.from(context);

		items = new ArrayList<ShopCard>();
	}

	/**
	 * Clears and adds, then refreshes once; an empty argument leaves zero rows.
	 */
	public void replaceItems(ArrayList<ShopCard> items) {

		this.items.clear();

		this.items.addAll(items);
		notifyDataSetChanged();
	}

	public void appendItems(ArrayList<ShopCard> items) {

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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TalentViewHolder holder = null;
		if (convertView == null) {
			holder = new TalentViewHolder();
			convertView = inflater.inflate(R.layout.adapter_superior_item, null);
			holder.avatarView = (ImageView) convertView.findViewById(R.id.talent_img);
			holder.titleView = (TextView) convertView.findViewById(R.id.talent_title_tv);
			holder.rankView = (PinRankLinear) convertView.findViewById(R.id.pinji);
			holder.styleView = (TextView) convertView.findViewById(R.id.fengsu);
			holder.praiseView = (TextView) convertView.findViewById(R.id.haoping);
			holder.salesView = (TextView) convertView.findViewById(R.id.totalsale);
			holder.totalView = (TextView) convertView.findViewById(R.id.moneytotal);
			holder.praiseView = (TextView) convertView.findViewById(R.id.haoping);
			holder.honestyView = (ImageView) convertView.findViewById(R.id.honesty_img);
			holder.chiefView = (ImageView) convertView.findViewById(R.id.chief_img);
			convertView.setTag(holder);
		}
		else {
			holder = (TalentViewHolder) convertView.getTag();
		}
		ShopCard item = items.get(position);
		WKApplication.cacheManager.loadImage(item.getDistrict(), holder.avatarView, R.drawable.bg_load);
		// short titles are padded with trailing spaces
		if (item.getCity().length()<7) {			 
			holder.titleView.setText(item.getCity()+"   ");
		}else {			
			holder.titleView.setText(item.getCity());
		}
		holder.rankView.setRank(item.getProfile(), item.getDetail());	
	    
		holder.praiseView.setText(item.getKeyword());
		holder.totalView.setText(item.getRemark());
		// Concatenating with an empty string makes the value a String, so setText shows it as
		// text. If it is an int, setText(int) would instead look it up as a resource id.
		holder.salesView.setText(item.getPageNo() + "");

		// Any non-zero pageSize shows the honesty badge and zero hides it. Both branches set
		// visibility and background, so recycled rows are reset.
		if (item.getPageSize() != 0) {
			holder.honestyView.setVisibility(View.VISIBLE);
			holder.honestyView.setBackgroundResource(R.drawable.honesty);

		} else {
			holder.honestyView.setVisibility(View.GONE);
			holder.honestyView.setBackgroundResource(R.drawable.no_honesty);
		}

		// Only a score of exactly 2 shows the chief badge; every other value hides it.
		if (item.getScore() == 2) {
			holder.chiefView.setVisibility(View.VISIBLE);

		} else {
			holder.chiefView.setVisibility(View.GONE);

		}
		// Converted to a String for the same reason as the sales count above.
		holder.styleView.setText(item.getSortType() + "");
		return convertView;
	}

	class TalentViewHolder {
		private ImageView avatarView;

		private ImageView honestyView;

		private ImageView chiefView;

		private TextView titleView;

		private PinRankLinear rankView;

		private TextView styleView;

		private TextView praiseView;

		private TextView salesView;

		private TextView totalView;

	}
}
