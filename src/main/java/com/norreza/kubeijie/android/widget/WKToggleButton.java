/*
 * A ToggleButton whose background follows its state. Each setChecked call, including the one made
 * when it is toggled, picks the open or closed drawable.
 */
package com.norreza.kubeijie.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import com.norreza.kubeijie.android.R;

public class WKToggleButton extends ToggleButton {
	public WKToggleButton(Context context) {
		this(context, null);
	}

	public WKToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WKToggleButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setChecked(boolean checked) {
		// State is updated first so the background always matches isChecked afterwards.
		super.setChecked(checked);
		if (checked) {
			setBackgroundResource(R.drawable.toggle_btn_open);
		} else {
			setBackgroundResource(R.drawable.toggle_btn_close);
		}
	}
}
