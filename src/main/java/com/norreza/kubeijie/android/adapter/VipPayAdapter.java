/*
 * Lists payment choices with radio buttons. Position 0 is a balance row built from balance and
 * requiredMoney; later positions parse their string into a title and an icon address.
 * selectedIndex marks the checked radio. setData and setSelectedIndex redraw, while setShowExtra
 * takes effect at the next draw.
 */
package com.norreza.kubeijie.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.app.WKApplication;

import java.util.List;

public class VipPayAdapter extends BaseAdapter{
	private List<String> items;
	private LayoutInflater inflater;
	private Context context;
	private int selectedIndex = -1;
	private String balance;
	private String requiredMoney;
	private boolean showExtra = true;
	
	public VipPayAdapter(Context context, int selectedIndex){
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.selectedIndex = selectedIndex;
	}
	
	public void setSelectedIndex(int selectedIndex){
		this.selectedIndex = selectedIndex;
		notifyDataSetChanged();
	}
	
	/**
	 * The string at index 0 is never read, only counted. balance and requiredMoney must parse with
	 * Double.valueOf, because a null or non-numeric value throws when row 0 binds.
	 */
	public void setData(List<String> items,String balance, String requiredMoney){
		this.items = items;
		this.balance = balance;
		this.requiredMoney = requiredMoney;
		notifyDataSetChanged();
	}
	
	public void setShowExtra(boolean showExtra){
		this.showExtra = showExtra;
	}
	
	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int pos) {
		// Returns the position boxed, not the string.
		return pos;
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.adapter_payvip_item, null);
			holder.titleView = (TextView) convertView.findViewById(R.id.buy_tv);
			holder.numView = (TextView) convertView.findViewById(R.id.buy_num);
			holder.radio = (RadioButton) convertView.findViewById(R.id.radio);
			holder.extraView = convertView.findViewById(R.id.zz);
			holder.icon = (ImageView)convertView.findViewById(R.id.icon);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		if(pos == 0){
			holder.icon.setVisibility(View.GONE);
			// For example, balance "5" with requiredMoney "10" gives 5 < 10, so the row shows the
			// extra view and "¥5" with no radio. A balance of "10" against "10" is enough and
			// shows the radio.
			if(Double.valueOf(balance) < Double.valueOf(requiredMoney)){
				holder.extraView.setVisibility(View.VISIBLE);
				holder.radio.setVisibility(View.GONE);
				holder.numView.setVisibility(View.VISIBLE);
				holder.numView.setText("¥" + balance);
				holder.titleView.setText(context.getString(R.string.user_moneys,
						context.getString(R.string.user_moneys_no)));
			}else{
				holder.radio.setVisibility(View.VISIBLE);
				holder.numView.setVisibility(View.GONE);
				holder.extraView.setVisibility(View.GONE);
				holder.titleView.setText(context.getString(R.string.user_moneys,
						"¥" + balance));
			}
		}else{
			// With a split limit of 2, "Gold123icon.png" splits into "Gold" and "icon.png", and
			// any further "123" stays in the address part.
			holder.icon.setVisibility(View.VISIBLE);
			// 条目格式：标题 + "123" + 图标地址
			WKApplication.cacheManager.displayImage(items.get(pos).split("123", 2)[1], holder.icon, R.drawable.bg_load);
			// Index 0 is the title. The title may not contain "123", or the parts shift. An entry
			// without "123" fails at index 1 above.
			holder.titleView.setText(items.get(pos).split("123", 2)[0]);
			holder.radio.setVisibility(View.VISIBLE);
			holder.numView.setVisibility(View.GONE);
			holder.extraView.setVisibility(View.GONE);
		}
		// Applied after both branches, so it overrides a visible extra view on row 0.
		if(!showExtra){
			holder.extraView.setVisibility(View.GONE);
		}
		// A focusable RadioButton inside a ListView row would take the touch and stop the row's
		// item click from firing.
		holder.radio.setFocusable(false);
		holder.radio.setChecked(pos == selectedIndex);
		return convertView;
	}
	
	class ViewHolder{
		TextView titleView;
		TextView numView;
		RadioButton radio;
		ImageView icon;
		View extraView;
	}

}
