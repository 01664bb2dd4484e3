/*
 * An indeterminate ProgressBar that sets the progress_medium_white drawable as its spinner in
 * every constructor.
 */
package com.norreza.kubeijie.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.norreza.kubeijie.android.R;

public class WKProgressBar extends ProgressBar {

	public WKProgressBar(Context context) {
		super(context);
		init();
	}

	public WKProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WKProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setIndeterminate(true);
		setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_medium_white));
	}
}
