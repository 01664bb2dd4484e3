/*
 * Renders payment Record entries as rows with a date, a time, a title, an amount or status, and an
 * optional task line. Each bind reads the record's timestamp, content, extra and code. A tap on
 * the task id hands that code to the OnTextListener.
 */
package com.norreza.kubeijie.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.listener.OnTextListener;
import com.norreza.kubeijie.android.model.Record;

import java.text.SimpleDateFormat;
import java.util.List;

public class PaymentAdapter extends BaseAdapter {
	private List<Record> items;
	private Context context;
	private OnTextListener listener;
	
	public PaymentAdapter(Context context) {
		this.context = context;
	}
	
	public void setOnTaskClickListener(OnTextListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Keeps the caller's list itself and requests no redraw, so the caller refreshes the view
	 * after calling this.
	 */
	public void setItems(List<Record> items) {
		this.items = items;
	}
	
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int pos) {
		return items == null ? null : items.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null) {
			convertView = View.inflate(context, R.layout.paymentitem, null);
			holder = new ViewHolder();
			holder.dateView = (TextView) convertView.findViewById(R.id.date);
			holder.timeView = (TextView) convertView.findViewById(R.id.time);
			holder.payTypeView = (TextView) convertView.findViewById(R.id.pay_type);
			holder.moneyView = (TextView) convertView.findViewById(R.id.money);
			holder.taskTitleView = (TextView) convertView.findViewById(R.id.task_title);
			holder.taskIdView = (TextView) convertView.findViewById(R.id.task_id);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// The formatters are created per bind and use the device's default time zone and locale.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat formatter1 = new SimpleDateFormat("HH:mm");
		// The timestamp is in seconds and is scaled to milliseconds: a value of 90 becomes 90000
		// ms. The long literal makes the product a long.
		String date = formatter.format(items.get(pos).getTimestamp() * 1000l);
		holder.dateView.setText(date);
		holder.timeView.setText(formatter1.format(items.get(pos).getTimestamp() * 1000l));
		holder.payTypeView.setText(items.get(pos).getTitle());
		// An empty content shows the status text in orange; otherwise the content shows in green.
		// Content must be non-null for isEmpty to run.
		if(items.get(pos).getContent().isEmpty()) {
			holder.moneyView.setText(items.get(pos).getStatus());
			holder.moneyView.setTextColor(context.getResources().getColor(R.color.pay_orange));
		} else {
			holder.moneyView.setText(items.get(pos).getContent());
			holder.moneyView.setTextColor(context.getResources().getColor(R.color.pay_green));
		}
		// The four checks below cover every pairing of empty or non-empty extra with code "0" or
		// another code. So each bind sets both views' visibility, and recycled rows never keep a
		// stale state.
		if(items.get(pos).getCode().equals("0") && items.get(pos).getExtra().isEmpty()) {
			holder.taskTitleView.setVisibility(View.GONE);
			holder.taskIdView.setVisibility(View.GONE);
		}
		// For example, extra "Design" with code "57" shows "Design" plus the task-id label in the
		// title view and "57" in the id view.
		if(!items.get(pos).getExtra().isEmpty() && !items.get(pos).getCode().equals("0")) {
			holder.taskTitleView.setText(items.get(pos).getExtra() + " " + context.getString(R.string.payment_task_id));
			holder.taskIdView.setText(items.get(pos).getCode());
			holder.taskTitleView.setVisibility(View.VISIBLE);
			holder.taskIdView.setVisibility(View.VISIBLE);
		} 
		if(!items.get(pos).getExtra().isEmpty() && items.get(pos).getCode().equals("0")) {
			holder.taskTitleView.setText(items.get(pos).getExtra());
			holder.taskTitleView.setVisibility(View.VISIBLE);
			holder.taskIdView.setVisibility(View.GONE);
		}
		if(items.get(pos).getExtra().isEmpty() && !items.get(pos).getCode().equals("0")) {
			holder.taskIdView.setText(items.get(pos).getCode());
			holder.taskTitleView.setText(context.getString(R.string.payment_task_id));
			holder.taskTitleView.setVisibility(View.VISIBLE);
			holder.taskIdView.setVisibility(View.VISIBLE);
		}
		// The code is stored on the view's tag, and the click handler reads it from the tapped
		// view at click time.
		holder.taskIdView.setTag(items.get(pos).getCode());
		holder.taskIdView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener != null) {
					listener.onTextSubmit(v.getTag().toString());
				}
			}
		});
		return convertView;
	}
	
	class ViewHolder {
		TextView dateView;
		TextView timeView;
		TextView payTypeView;
		TextView moneyView;
		TextView taskTitleView;
		TextView taskIdView;
	}
}
