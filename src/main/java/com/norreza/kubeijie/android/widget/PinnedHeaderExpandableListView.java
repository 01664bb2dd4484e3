/*
 * Pins a copy of the current group's header over the top of the list by drawing it rather than
 * adding it as a row. updateHeader runs from onLayout and from every onScroll. It binds the header
 * to the group of the first visible row, measures it, and works out headerOffset from where the
 * next group's row sits. dispatchDraw paints the header over the children, and dispatchTouchEvent
 * claims gestures that start on it. headerGroup stays -1, meaning nothing is pinned, until
 * setOnHeaderUpdateListener has supplied a header view.
 */
package com.norreza.kubeijie.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView that keeps the header of the group being scrolled through pinned at its
 * top. The header view comes from the HeaderUpdateListener, which also binds it to a group; a tap
 * on the pinned header collapses or expands that group.
 */
public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

    public interface HeaderUpdateListener {
        View onCreateHeaderView();

        void bindGroupHeader(View header, int groupPosition);
    }

    private HeaderUpdateListener headerUpdateListener;
    private View headerView;
    private int headerGroup = -1;
    private int headerOffset;
    /** The current touch began on the pinned header. */
    private boolean headerTouched;

    public PinnedHeaderExpandableListView(Context context) {
        this(context, null);
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The list has one scroll listener slot, so a caller that sets another replaces this one,
        // and the header would then follow only layouts.
        setOnScrollListener(this);
    }

    public void setOnHeaderUpdateListener(HeaderUpdateListener listener) {
        headerUpdateListener = listener;
        headerView = listener == null ? null : listener.onCreateHeaderView();
        if (headerView != null) {
            // measureChild reads the child's layout params, so the detached header needs its own.
            headerView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView != null) {
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateHeader();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headerView != null && headerGroup >= 0) {
            canvas.save();
            // headerOffset is zero or negative and slides the header up; drawing after the
            // children lets it cover the top rows.
            canvas.translate(0, headerOffset);
            drawChild(canvas, headerView, getDrawingTime());
            canvas.restore();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // The choice is made once per gesture, on ACTION_DOWN. With a 40 px header at offset
            // -15, only touches above y = 25 hit it.
            headerTouched = headerView != null && headerGroup >= 0
                    && ev.getY() < headerOffset + headerView.getHeight();
        }
        if (headerTouched) {
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                if (isGroupExpanded(headerGroup)) {
                    collapseGroup(headerGroup);
                    // After collapsing, selecting the group brings its row back to the top of the
                    // list.
                    setSelectedGroup(headerGroup);
                } else {
                    expandGroup(headerGroup);
                }
            }
            // Every event of a header gesture is consumed, so the rows beneath neither scroll nor
            // get clicked by it.
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Binds the header to the first visible group and pushes it up under the next group's row. */
    private void updateHeader() {
        if (headerView == null || headerUpdateListener == null || getExpandableListAdapter() == null
                || getChildCount() == 0) {
            headerGroup = -1;
            return;
        }
        int first = getFirstVisiblePosition();
        // A child row maps to its parent group, so the header stays pinned while scrolling through
        // a group's children.
        int group = getPackedPositionGroup(getExpandableListPosition(first));
        if (group < 0) {
            headerGroup = -1;
            return;
        }
        headerGroup = group;
        headerUpdateListener.bindGroupHeader(headerView, group);
        // Exact list width with unspecified height gives the header its natural height; it is laid
        // out at 0,0 because dispatchDraw does the moving.
        headerView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headerView.layout(0, 0, getWidth(), headerView.getMeasuredHeight());
        int height = headerView.getMeasuredHeight();
        headerOffset = 0;
        if (group + 1 < getExpandableListAdapter().getGroupCount()) {
            View next = getChildAt(getFlatListPosition(getPackedPositionForGroup(group + 1)) - first);
            // getChildAt gives null when the next group's row is off screen. Example: header 40 px
            // and next row top at 25 make the offset -15, so the header ends where that row
            // begins.
            if (next != null && next.getTop() < height) {
                headerOffset = next.getTop() - height;
            }
        }
        invalidate();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        updateHeader();
    }
}
