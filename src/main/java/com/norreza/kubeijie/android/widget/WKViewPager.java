/*
 * A ViewPager that catches any Exception from the base touch handling, prints the stack trace and
 * reports the event as consumed.
 */
package com.norreza.kubeijie.android.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class WKViewPager extends ViewPager {
	public WKViewPager(Context context) {
		super(context);
	}

	public WKViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// The true default is returned only when super throws, so a failed intercept still claims
		// the gesture for the pager.
		boolean b = true;
		try {
			b = super.onInterceptTouchEvent(event);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean b = true;
		try {
			b = super.onTouchEvent(event);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}

}
