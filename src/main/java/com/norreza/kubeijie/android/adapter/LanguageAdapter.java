/*
 * Owns a list of LanguageInfo entries and shows each as a row of language, grading and skill-level
 * text. replaceItems, appendItems and removeItem each change the list and then call
 * notifyDataSetChanged, which keeps the shown rows in step with the data. Rows are inflated once
 * and reused, with LanguageViewHolder storing itself in the view's tag.
 */
package com.norreza.kubeijie.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.model.LanguageInfo;

import java.util.ArrayList;

public class LanguageAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	
	private ArrayList<LanguageInfo> items;
	
	public LanguageAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		items = new ArrayList<LanguageInfo>();
	}
	
	public void replaceItems(ArrayList<LanguageInfo> items) {
		
		this.items.clear();
		appendItems(items);
	}
	
	/**
	 * An index outside 0..size-1 throws IndexOutOfBoundsException from ArrayList.remove before any
	 * refresh happens.
	 */
	public void removeItem(int index) {
		
		items.remove(index);
		notifyDataSetChanged();
	}
	
	public void appendItems(ArrayList<LanguageInfo> items) {
		
		this.items.addAll(items);
		notifyDataSetChanged();
	}
	
	/**
	 * getItem below returns the position as an Integer, so callers that need the LanguageInfo
	 * itself use this method.
	 */
	public LanguageInfo getItemAt(int position) {
		
		return items.get(position);
	}
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LanguageViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_foreignlang_item, null);
			holder = new LanguageViewHolder(convertView);
		}
		else {
			holder = (LanguageViewHolder) convertView.getTag();
		}
		LanguageInfo info = items.get(position);
		holder.languageView.setText(info.getLangueageTxt());
		holder.gradingView.setText(info.getGrading());
		holder.levelView.setText(info.getSkillLevelTxt());
		return convertView;
	}
	
	class LanguageViewHolder {
		
		TextView languageView;
		TextView gradingView;
		TextView levelView;
		
		/**
		 * Calling setTag here is what lets getView recover this holder from a recycled
		 * convertView.
		 */
		public LanguageViewHolder(View convertView) {
			
			languageView = (TextView) convertView.findViewById(R.id.language);
			gradingView = (TextView) convertView.findViewById(R.id.grading);
			levelView = (TextView) convertView.findViewById(R.id.skill_level);
			convertView.setTag(this);
		}
	}

}
