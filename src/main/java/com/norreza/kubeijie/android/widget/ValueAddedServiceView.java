/*
 * Shows a horizontal row of 16 dp icons, one per PersonName, with each icon's image chosen by
 * reading the nickname as an integer code. setData stores the array and calls refresh, which
 * clears the view and rebuilds every icon from it.
 */
package com.norreza.kubeijie.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.model.PersonName;
import com.norreza.kubeijie.android.util.DensityUtil;

public class ValueAddedServiceView extends LinearLayout {
	private Context context;
	
	private PersonName[] services;
	
	public ValueAddedServiceView(Context context) {
		this(context, null);
	}

	public ValueAddedServiceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	@SuppressLint("NewApi")
	public ValueAddedServiceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init(context);
	}
	
	private void init(Context context) {
		this.context = context;
		setOrientation(HORIZONTAL);
	}
	
	private void addServiceIcons() {
		removeAllViews();
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		LayoutParams attrs = new LayoutParams(-1, -1);
		// With no data only the empty inner layout is added.
		if (services != null) {
			int length = services.length;
			String nickName;
			for (int i=0; i<length; i++) {
				ImageView img = new ImageView(context);
				LinearLayout.LayoutParams imgLayoutParams = new LinearLayout.LayoutParams(DensityUtil.dpToPx(context, 16), DensityUtil.dpToPx(context, 16));
				imgLayoutParams.setMargins(DensityUtil.dpToPx(context, 5), 0, DensityUtil.dpToPx(context, 5), 0);
				imgLayoutParams.gravity = Gravity.CENTER_VERTICAL;
				nickName = services[i].getNickName();
				// Only codes 13, 3, 2, 6 and 4 map to a drawable; any other number leaves the
				// ImageView without a background but still adds it with its margins.
				switch(Integer.valueOf(nickName)) {
				case 13:
					img.setBackgroundResource(R.drawable.serivce_wei);
					break;
				case 3 :
					img.setBackgroundResource(R.drawable.serivce_ji);
					break;
				case 2 :
					img.setBackgroundResource(R.drawable.serivce_ding);
					break;
				case 6 :
					img.setBackgroundResource(R.drawable.serivce_yin);
					break;
				case 4 :
					img.setBackgroundResource(R.drawable.serivce_ping);
					break;
				}
				addView(img, imgLayoutParams);
			}
		}
		addView(layout, attrs);
	}

	public void refresh() {
		removeAllViews();
		addServiceIcons();
	}
	
	public void setData(PersonName[] names) {
		services = names;
		refresh();
	}
}
