// Stand-in for SwipeMenuListView of the "swipemenulistview" library (com.baoyz.swipemenulistview), in
// the form the app uses: over the app's own pull-to-refresh list (widget/RKXListView), with renamed
// a()/c()/d(). Swiping a row to the left shows the items that the SwipeMenuCreator made; a click on
// an item goes to OnMenuItemClickListener.onMenuItemClick(position, menu, index).
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.norreza.kubeijie.android.widget.RKXListView;

/**
 * Wraps each view of the given adapter in a Row, a ViewGroup that lays the creator's menu just
 * past the content's right edge, so scrolling that Row to x shows x pixels of menu. On a down
 * event the list notes the Row under the finger and closes any other open row. A move past the
 * touch slop that is more horizontal than vertical becomes a swipe: the list cancels its own
 * handling and scrolls the Row with the finger, clamped between 0 and the menu width. On release
 * the Row snaps open when more than half the menu shows, and openRow keeps it so that a later
 * touch elsewhere closes it; recycled Rows start closed.
 */
public class SwipeMenuListView extends RKXListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private final int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    private float downX, downY;
    private int downScroll;
    private boolean swiping;
    private Row touchRow;
    private Row openRow;

    public SwipeMenuListView(Context context) {
        super(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    /** autoRefresh */
    public void a() {
        autoRefresh();
    }

    /** stopRefreshing */
    public void c() {
        stopRefreshing();
    }

    /** stopLoadingMore */
    public void d() {
        stopLoadingMore();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startTouch(ev);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startsSwipe(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE && !swiping && startsSwipe(ev)) {
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        if (!swiping) {
            return super.onTouchEvent(ev);
        }
        if (action == MotionEvent.ACTION_MOVE) {
            touchRow.scrollMenu(downScroll + (int) (downX - ev.getX()));
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            swiping = false;
            // The row jumps straight to fully open or closed here, while the library moves it
            // there with an animation.
            touchRow.scrollMenu(touchRow.getScrollX() > touchRow.menuWidth() / 2 ? touchRow.menuWidth() : 0);
            openRow = touchRow.getScrollX() > 0 ? touchRow : null;
        }
        return true;
    }

    private void startTouch(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        swiping = false;
        int position = pointToPosition((int) downX, (int) downY);
        View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
        touchRow = child instanceof Row ? (Row) child : null;
        if (openRow != null && openRow != touchRow) {
            openRow.scrollMenu(0);
            openRow = null;
        }
        downScroll = touchRow == null ? 0 : touchRow.getScrollX();
    }

    private boolean startsSwipe(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (touchRow != null && touchRow.menuWidth() > 0 && Math.abs(dx) > touchSlop
                && Math.abs(dx) > Math.abs(dy)) {
            swiping = true;
        }
        return swiping;
    }

    private void onItemClick(Row row, int index) {
        boolean keepOpen = menuItemClickListener != null
                && menuItemClickListener.onMenuItemClick(row.position, row.menu, index);
        if (!keepOpen) {
            // The row snaps shut at once in this stub, whereas the library closes it with an
            // animation.
            row.scrollMenu(0);
            if (openRow == row) {
                openRow = null;
            }
        }
    }

    /** One list row: the adapter's view, with the menu laid out to its right. */
    private class Row extends ViewGroup {
        final SwipeMenu menu;
        final LinearLayout menuView;
        View content;
        int position;

        Row(Context context, View content, SwipeMenu menu) {
            super(context);
            this.menu = menu;
            this.content = content;
            detach(content);
            addView(content);
            menuView = new LinearLayout(context);
            for (int index = 0; index < menu.items.size(); index++) {
                menuView.addView(createItemView(menu.items.get(index), index));
            }
            addView(menuView);
        }

        private View createItemView(SwipeMenuItem item, final int index) {
            LinearLayout view = new LinearLayout(getContext());
            view.setOrientation(LinearLayout.VERTICAL);
            view.setGravity(Gravity.CENTER);
            view.setLayoutParams(new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
            if (item.backgroundRes != 0) {
                view.setBackgroundResource(item.backgroundRes);
            }
            if (item.iconRes != 0) {
                ImageView icon = new ImageView(getContext());
                icon.setImageResource(item.iconRes);
                view.addView(icon);
            }
            if (item.titleRes != 0) {
                TextView title = new TextView(getContext());
                title.setText(item.titleRes);
                title.setTextColor(item.titleColor);
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
                title.setGravity(Gravity.CENTER);
                view.addView(title);
            }
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(Row.this, index);
                }
            });
            return view;
        }

        void setContent(View view) {
            if (view != content) {
                removeView(content);
                content = view;
                detach(view);
                addView(content, 0);
            }
        }

        private void detach(View view) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }

        int menuWidth() {
            int width = 0;
            for (SwipeMenuItem item : menu.items) {
                width += item.width;
            }
            return width;
        }

        void scrollMenu(int x) {
            scrollTo(Math.max(0, Math.min(menuWidth(), x)), 0);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            ViewGroup.LayoutParams lp = content.getLayoutParams();
            int height = lp != null && lp.height > 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            content.measure(widthMeasureSpec, height);
            int h = MeasureSpec.makeMeasureSpec(content.getMeasuredHeight(), MeasureSpec.EXACTLY);
            menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth(), MeasureSpec.EXACTLY), h);
            setMeasuredDimension(content.getMeasuredWidth(), content.getMeasuredHeight());
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = content.getMeasuredWidth();
            int height = content.getMeasuredHeight();
            content.layout(0, 0, width, height);
            menuView.layout(width, 0, width + menuView.getMeasuredWidth(), height);
        }
    }

    /** Wraps each of the adapter's views into a Row with the creator's menu. */
    private class MenuAdapter implements ListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Row row = convertView instanceof Row ? (Row) convertView : null;
            View content = adapter.getView(position, row == null ? null : row.content, parent);
            if (row == null) {
                SwipeMenu menu = new SwipeMenu(getContext());
                if (menuCreator != null) {
                    menuCreator.create(menu);
                }
                row = new Row(getContext(), content, menu);
            } else {
                row.setContent(content);
                row.scrollMenu(0);
                if (openRow == row) {
                    openRow = null;
                }
            }
            row.position = position;
            return row;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
