package com.norreza.kubeijie.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView for use inside a ScrollView: it measures itself tall enough to show every row, so the
 * outer view does the scrolling.
 */
public class KBListView extends ListView {

    public KBListView(Context context) {
        super(context);
    }

    public KBListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KBListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
