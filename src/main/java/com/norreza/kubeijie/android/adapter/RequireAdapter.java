/*
 * Owns a list of Resume records and shows each as a row with an HTML title, amount, count and date
 * or status text, a collect icon and a ValueAddedServiceView. A tap on the collect icon opens
 * LoginActivity when the stored access token is empty. Otherwise it passes an add or remove
 * request, the row position and the user account to the CollectListener. updateStatus and
 * replaceItem change a single entry in place and refresh, and the status field is what getView
 * maps to the icon.
 */
package com.norreza.kubeijie.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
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
import com.norreza.kubeijie.android.widget.LoseFocuseTextView;
import com.norreza.kubeijie.android.widget.ValueAddedServiceView;

import java.util.ArrayList;

public class RequireAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	
	private ArrayList<Resume> items;
	private Context context;
	private UserPrefs cache;
	private CollectListener listener;
	
	
	@SuppressLint("ShowToast")
	public RequireAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		items = new ArrayList<Resume>();
		this.context = context;
		cache = UserPrefs.getInstance(context);
	}
	
	/**
	 * Both single-entry methods need 0 <= position < getCount(); ArrayList throws otherwise.
	 */
	public void updateStatus(int position, int status) {
		items.get(position).setStatus(status);
		notifyDataSetChanged();
	}
	
	public void replaceItem(int position, Resume item) {
		items.set(position, item);
		notifyDataSetChanged();
	}
	
	public void setListener(CollectListener listener) {
		this.listener = listener;
	}
	
	public void replaceItems(ArrayList<Resume> items) {
		this.items.clear();
		appendItems(items);
		
	}

	public void appendItems(ArrayList<Resume> items) {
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
		RequireViewHolder holder = null;
		if (convertView == null) {
			holder = new RequireViewHolder();
			convertView = inflater.inflate(R.layout.adapter_findrequire_item, null);
			holder.collectButton = (ImageButton) convertView.findViewById(R.id.classify_item_img);
			holder.titleView = (LoseFocuseTextView) convertView.findViewById(R.id.classify_item_title_tv);
			holder.moneyView = (TextView) convertView.findViewById(R.id.classify_item_money_tv);
			holder.dateView = (TextView) convertView.findViewById(R.id.classify_item_date_tv);
			holder.numberView = (TextView) convertView.findViewById(R.id.classify_item_number_tv);
			holder.serviceView = (ValueAddedServiceView)convertView.findViewById(R.id.new_valueaddedserivce);
			convertView.setTag(holder);
		}
		else {
			holder = (RequireViewHolder) convertView.getTag();
		}
		
		final Resume item = items.get(position);
		// The email field is parsed as HTML, so tags in it are rendered and entities decoded.
		holder.titleView.setText(Html.fromHtml(item.getEmail()));
		holder.moneyView.setText(item.getMarital());
		holder.numberView.setVisibility(View.VISIBLE);
		// Inserts the expected salary into the classify_listview_item_five format string.
		holder.numberView.setText(context.getString(R.string.classify_listview_item_five, item.getExpectedSalary()));
		// When intro equals the task_employed_status_value_six string, intro is shown as is.
		// Otherwise a non-empty politics value wins, falling back to intro; for example, intro X
		// with an empty politics shows X.
		if (item.getIntro().equals(context.getString(R.string.task_employed_status_value_six))) {
			holder.dateView.setText(item.getIntro());
		}else {
			holder.dateView.setText(item.getPolitics() == null || item.getPolitics().isEmpty() ? item.getIntro() : item.getPolitics());
		}
		
		// Status 1 shows the filled collection icon; any other value shows the empty one.
		if(item.getStatus()==1){
			holder.collectButton.setImageResource(R.drawable.collection);
		}else{
			holder.collectButton.setImageResource(R.drawable.collection_not);
		}
		
		holder.serviceView.setVisibility(View.VISIBLE);
		holder.serviceView.setData(item.getCertificates());
		
		// A new listener is set on each bind and captures this row's item and position. The item's
		// status is read when the tap happens, not when the row is bound.
		holder.collectButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String userAccount = cache.getUserAccount();
				// not logged in: open the login screen instead
				if (cache.getUserAccessToken().equals("")) {
					context.startActivity(new Intent(context, LoginActivity.class));
				}else {
					if (listener != null) {
						// Status 0 asks to add; any other status, including 1, asks to remove. The
						// name and education fields go out as siteName and siteAddress.
						if (item.getStatus()==0) {
							listener.onCollectClick(true, item.getName(), item.getEducation(), position,userAccount);
						}else {
							listener.onCollectClick(false, item.getName(), item.getEducation(), position,userAccount);
						}
						
					}
				}
			}
		});
		return convertView;
	}
	
	public interface CollectListener {
		/**
		 * isAdd is true for an add request and false for a removal; position is the adapter
		 * position of the tapped row.
		 */
		void onCollectClick(boolean isAdd, String siteName, String siteAddress,int position,String userAccount);
	}
	
	class RequireViewHolder {
		
		ImageButton collectButton;
		
		LoseFocuseTextView titleView;
		
		TextView moneyView;
		
		TextView dateView;
		
		ValueAddedServiceView serviceView;
		
		TextView numberView;
	}
}
