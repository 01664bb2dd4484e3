// Stand-in for WaterfallFlowView (com.waterfall.flow), a waterfall view: a ScrollView that lays the
// items of a DynamicListAdapter out in two columns, each item under the shortest column, with the
// given dividers and margins, and reports item clicks.
package com.waterfall.flow;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.listview.adapter.DynamicListAdapter;

public class WaterfallFlowView extends ScrollView {

    public interface OnWaterfallFlowViewItemListener {
        void onCaseClick(View view, int position);
    }

    private static final int COLUMNS = 2;

    private final Columns columns;
    private float dividerHeight;
    private float dividerWidth;
    private float topMargin;
    private float bottomMargin;
    private DynamicListAdapter adapter;
    private OnWaterfallFlowViewItemListener itemListener;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            bindItems();
        }

        @Override
        public void onInvalidated() {
            bindItems();
        }
    };

    public WaterfallFlowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        columns = new Columns(context);
        addView(columns, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setDividerHeight(float dividerHeight) {
        this.dividerHeight = dividerHeight;
        columns.requestLayout();
    }

    public void setDividerWidth(float dividerWidth) {
        this.dividerWidth = dividerWidth;
        columns.requestLayout();
    }

    public void setTopMargin(float topMargin) {
        this.topMargin = topMargin;
        columns.requestLayout();
    }

    public void setBottomMargin(float bottomMargin) {
        this.bottomMargin = bottomMargin;
        columns.requestLayout();
    }

    public void setOnWaterfallFlowViewItemListener(OnWaterfallFlowViewItemListener listener) {
        itemListener = listener;
    }

    public void setAdapter(DynamicListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        bindItems();
    }

    /** Binds every item again, reusing the view that held the same index. */
    private void bindItems() {
        int count = adapter == null ? 0 : adapter.getCount();
        while (columns.getChildCount() > count) {
            columns.removeViewAt(columns.getChildCount() - 1);
        }
        for (int i = 0; i < count; i++) {
            View old = i < columns.getChildCount() ? columns.getChildAt(i) : null;
            View view = adapter.getView(i, old, columns);
            if (view != old) {
                if (old != null) {
                    columns.removeViewAt(i);
                }
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                columns.addView(view, i);
            }
            final int position = i;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemListener != null) {
                        itemListener.onCaseClick(v, position);
                    }
                }
            });
        }
        columns.requestLayout();
    }

    /** The scroll view's one child: places the items in columns. */
    private class Columns extends ViewGroup {
        private final int[] tops = new int[COLUMNS];

        Columns(Context context) {
            super(context);
        }

        private int columnWidth(int width) {
            return Math.max(0, (int) ((width - dividerWidth * (COLUMNS + 1)) / COLUMNS));
        }

        /** Places the items (when layout is true) and returns the content height. */
        private int place(int width, boolean layout) {
            int columnWidth = columnWidth(width);
            for (int c = 0; c < COLUMNS; c++) {
                tops[c] = (int) topMargin;
            }
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int c = 0;
                for (int k = 1; k < COLUMNS; k++) {
                    if (tops[k] < tops[c]) {
                        c = k;
                    }
                }
                int left = (int) (dividerWidth + c * (columnWidth + dividerWidth));
                if (layout) {
                    child.layout(left, tops[c], left + columnWidth, tops[c] + child.getMeasuredHeight());
                }
                tops[c] += child.getMeasuredHeight() + (int) dividerHeight;
            }
            int bottom = 0;
            for (int top : tops) {
                bottom = Math.max(bottom, top);
            }
            return bottom + (int) bottomMargin;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int childWidth = MeasureSpec.makeMeasureSpec(columnWidth(width), MeasureSpec.EXACTLY);
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                ViewGroup.LayoutParams lp = child.getLayoutParams();
                int childHeight = lp != null && lp.height > 0
                        ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                child.measure(childWidth, childHeight);
            }
            setMeasuredDimension(width, place(width, false));
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            place(r - l, true);
        }
    }
}
