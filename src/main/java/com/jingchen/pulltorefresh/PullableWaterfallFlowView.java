/*
 * Adapts a waterfall flow view to Pullable, reporting its top and bottom edges from the vertical
 * scroll offset.
 */
package com.jingchen.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;

import com.waterfall.flow.WaterfallFlowView;

//负责自己处理下拉刷新
public class PullableWaterfallFlowView extends WaterfallFlowView implements
		Pullable {

	public PullableWaterfallFlowView(Context context) {
		this(context, null);
	}

	public PullableWaterfallFlowView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PullableWaterfallFlowView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}


	@Override
	public boolean isAtTop() {
		return getScrollY()==0;
	}

	/* (non-Javadoc)
	 * @see com.jingchen.pulltorefresh.Pullable#isAtBottom()
	 */
	@Override
	public boolean isAtBottom() {
		// Needs a first child. For example, a 1500-tall child in an 800-tall view counts as the
		// bottom once scrollY reaches 700.
		return getScrollY()>= (getChildAt(0).getHeight()-getMeasuredHeight());
	}

	

}
