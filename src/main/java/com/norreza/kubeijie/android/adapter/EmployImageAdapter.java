/*
 * Supplies square image cells to a LinearGrid from a list of CodedText entries, choosing each
 * cell's picture by the entry's code. getView reuses a cell by keeping its image view in the
 * cell's tag, so the layout lookup runs only once per cell.
 */
package com.norreza.kubeijie.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.app.WKApplication;
import com.norreza.kubeijie.android.model.CodedText;
import com.norreza.kubeijie.android.widget.LinearGrid;
import com.norreza.kubeijie.android.widget.SquareWidthImageView;

import java.util.ArrayList;

public class EmployImageAdapter implements LinearGrid.GridAdapter {

	private LayoutInflater inflater;
	private ArrayList<CodedText> items;

	/**
	 * Keeps the caller's list itself rather than a copy, so later getView calls read whatever that
	 * list holds at the time.
	 */
	public EmployImageAdapter(Context context, ArrayList<CodedText> items) {
		inflater = LayoutInflater.from(context);
		this.items = items;
	}

	private CodedText getItem(int position) {
		return items.get(position);
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public View getView(int position, View convertView) {
		SquareWidthImageView img;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.employ_img_item, null);
			img = (SquareWidthImageView) convertView.findViewById(R.id.square_img);
			convertView.setTag(img);
		} else {
			img = (SquareWidthImageView) convertView.getTag();
		}
		
		CodedText item = getItem(position);
		// Code 2 shows a fixed voice icon. Code 1 loads the picture whose address is in the
		// summary, with loading1 as placeholder. Any other code shows only the placeholder.
		if(item.getCode()== 2){
			img.setImageResource(R.drawable.icon_voice_big);
		}else if(item.getCode()== 1){
			WKApplication.cacheManager.displayImage(items.get(position).getSummary(), img, R.drawable.loading1);
		}else {
			img.setImageResource(R.drawable.loading1);
		}

		return convertView;
	}

}
