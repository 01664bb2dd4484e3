package com.norreza.kubeijie.android.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Tab strip of the home and search pagers: the scrolling tab row of TabBarView, placed in
 * layouts on its own.
 */
public class PagerSlidingTabStrip extends TabBarView {

    public PagerSlidingTabStrip(Context context) {
        super(context);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
