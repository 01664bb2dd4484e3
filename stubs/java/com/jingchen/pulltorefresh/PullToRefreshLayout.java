// Stand-in for PullToRefreshLayout of the "pulltorefresh" demo library (com.jingchen.pulltorefresh),
// with its renamed a()/a(int)/b(int): a layout around a Pullable content view. Pulling the content
// down past the header refreshes, pulling it up past the footer loads more (when loading is allowed).
package com.jingchen.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Sees every gesture in dispatchTouchEvent before the content does: a downward move while the
 * content is at its top grows pullDown, and an upward move at its bottom grows pullUp, both halved
 * by RATIO. Once a pull begins, the content gets a cancel. update shifts the header, footer and
 * content by those amounts. On release, a pull at or past distance is pinned there and the
 * listener is called; a shorter pull springs back.
 */
public class PullToRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    /** Drags are damped by this ratio. */
    private static final float RATIO = 2f;

    private final TextView header;
    private final TextView footer;
    private final int distance;
    private View content;
    private OnRefreshListener listener;
    private boolean canLoad = true;
    private boolean refreshing;
    private boolean loading;
    private float pullDown;
    private float pullUp;
    private float lastY;
    private boolean pulling;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        distance = (int) (60 * context.getResources().getDisplayMetrics().density);
        header = createBar(context, Gravity.TOP);
        footer = createBar(context, Gravity.BOTTOM);
    }

    private TextView createBar(Context context, int gravity) {
        TextView bar = new TextView(context);
        bar.setGravity(Gravity.CENTER);
        bar.setVisibility(INVISIBLE);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, distance, gravity));
        return bar;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof Pullable || (content == null && child != header && child != footer)) {
                content = child;
            }
        }
        header.bringToFront();
        footer.bringToFront();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setCanLoad(boolean canLoad) {
        this.canLoad = canLoad;
    }

    /** Starts a refresh by itself, as if the content had been pulled down. */
    public void a() {
        pullDown = distance;
        startRefresh();
    }

    /** refreshFinish: the refresh is over (0 succeeded). */
    public void a(int refreshResult) {
        // refreshResult is ignored here and the header hides at once, whereas the library first
        // shows whether the refresh succeeded.
        refreshing = false;
        pullDown = 0;
        update();
    }

    /** loadmoreFinish: the load is over (0 succeeded). */
    public void b(int loadResult) {
        loading = false;
        pullUp = 0;
        update();
    }

    private void startRefresh() {
        refreshing = true;
        update();
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    private void startLoad() {
        loading = true;
        update();
        if (listener != null) {
            listener.onLoadMore(this);
        }
    }

    private boolean isAtTop() {
        return content instanceof Pullable ? ((Pullable) content).isAtTop() : !content.canScrollVertically(-1);
    }

    private boolean isAtBottom() {
        return content instanceof Pullable ? ((Pullable) content).isAtBottom() : !content.canScrollVertically(1);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (content == null) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                pulling = false;
                super.dispatchTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = (ev.getY() - lastY) / RATIO;
                lastY = ev.getY();
                if (!refreshing && !loading) {
                    if (pullDown > 0 || (dy > 0 && pullUp == 0 && isAtTop())) {
                        pullDown = Math.max(0, pullDown + dy);
                        startPull(ev);
                    } else if (canLoad && (pullUp > 0 || (dy < 0 && isAtBottom()))) {
                        pullUp = Math.max(0, pullUp - dy);
                        startPull(ev);
                    }
                }
                return pulling || super.dispatchTouchEvent(ev);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean wasPulling = pulling;
                pulling = false;
                if (!refreshing && !loading) {
                    if (pullDown >= distance) {
                        pullDown = distance;
                        startRefresh();
                    } else if (pullUp >= distance) {
                        pullUp = distance;
                        startLoad();
                    } else {
                        pullDown = 0;
                        pullUp = 0;
                        update();
                    }
                }
                return wasPulling || super.dispatchTouchEvent(ev);
            default:
                return super.dispatchTouchEvent(ev);
        }
    }

    /** Takes the gesture away from the content once a pull has begun. */
    private void startPull(MotionEvent ev) {
        if (!pulling) {
            pulling = true;
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
        }
        update();
    }

    private void update() {
        header.setText(refreshing ? "正在刷新..." : pullDown >= distance ? "释放立即刷新" : "下拉刷新");
        footer.setText(loading ? "正在加载..." : pullUp >= distance ? "释放立即加载" : "上拉加载更多");
        header.setVisibility(pullDown > 0 ? VISIBLE : INVISIBLE);
        footer.setVisibility(pullUp > 0 ? VISIBLE : INVISIBLE);
        header.setTranslationY(pullDown - distance);
        footer.setTranslationY(distance - pullUp);
        if (content != null) {
            content.setTranslationY(pullDown - pullUp);
        }
    }
}
