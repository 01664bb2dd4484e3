// Stand-in for the SlidingMenu view of the "slidingmenu" library (com.jeremyfeinstein.slidingmenu.lib),
// whose nested listener types come under renamed names: a view holding a behind view (the menu) and
// the content, which slides aside to show the menu, on the left or on the right.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Keeps the content's horizontal shift in offset, which setOpen and drags write through setOffset;
 * that shows the behind view only while the shift is nonzero and requests a layout, and onLayout
 * places the content at that shift over the behind view pinned to the left or right edge. A
 * horizontal move past the touch slop that canDrag allows starts a drag, which moves offset with
 * the finger between 0 and the behind width. Release opens the menu when more than half of it
 * shows, and a tap on the content of an open menu closes it.
 */
public class SlidingMenu extends ViewGroup {
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    /** Canvas transformer, called with how far the menu is open (0..1) when that changes. */
    public interface a_2 {
        void a(Canvas canvas, float percentOpen);
    }

    /** Told when the menu has closed. */
    public interface c {
        void onDrawerClosed();
    }

    /** Told when the menu has opened. */
    public interface d {
        void onDrawerOpened();
    }

    private View behind;
    private View content;
    private int mode = LEFT;
    private int behindOffset;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private a_2 transformer;
    private c closedListener;
    private d openListener;
    private boolean open;
    /** The content's horizontal shift: 0 closed, +/- behind width open. */
    private float offset;
    private float lastPercent = -1;
    private final int touchSlop;
    private final int marginWidth;
    private float downX, downY, lastX;
    private boolean dragging;

    public SlidingMenu(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        marginWidth = (int) (48 * context.getResources().getDisplayMetrics().density);
    }

    public void setMenu(View view) {
        if (behind != null) {
            removeView(behind);
        }
        behind = view;
        behind.setVisibility(open ? VISIBLE : INVISIBLE);
        addView(behind, 0);
    }

    public void setContent(View view) {
        if (content != null) {
            removeView(content);
        }
        content = view;
        addView(content);
    }

    public void setMode(int mode) {
        this.mode = mode;
        if (open) {
            offset = openOffset();
        }
        requestLayout();
        invalidate();
    }

    public int getMode() {
        return mode;
    }

    public void setBehindOffset(int behindOffset) {
        this.behindOffset = behindOffset;
        requestLayout();
    }

    public void setTouchModeAbove(int touchModeAbove) {
        this.touchModeAbove = touchModeAbove;
    }

    public void setBehindCanvasTransformer(a_2 transformer) {
        this.transformer = transformer;
    }

    public void setOnClosedListener(c listener) {
        closedListener = listener;
    }

    public void setOnOpenListener(d listener) {
        openListener = listener;
    }

    /** Toggles the menu. */
    public void b() {
        setOpen(!open);
    }

    public void closeMenu() {
        setOpen(false);
    }

    private int behindWidth() {
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        return Math.max(0, width - behindOffset);
    }

    private float openOffset() {
        return mode == RIGHT ? -behindWidth() : behindWidth();
    }

    private void setOpen(boolean open) {
        boolean changed = this.open != open;
        this.open = open;
        // Opening and closing jump straight to the end position here, while the library scrolls
        // there with an animation.
        setOffset(open ? openOffset() : 0);
        if (changed) {
            if (open && openListener != null) {
                openListener.onDrawerOpened();
            } else if (!open && closedListener != null) {
                closedListener.onDrawerClosed();
            }
        }
    }

    private void setOffset(float offset) {
        this.offset = offset;
        if (behind != null) {
            behind.setVisibility(offset != 0 ? VISIBLE : INVISIBLE);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int h = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        if (content != null) {
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), h);
        }
        if (behind != null) {
            behind.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - behindOffset), MeasureSpec.EXACTLY), h);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (open && !dragging) {
            offset = openOffset();
        }
        if (behind != null) {
            int bw = behind.getMeasuredWidth();
            int left = mode == RIGHT ? width - bw : 0;
            behind.layout(left, 0, left + bw, height);
        }
        if (content != null) {
            int x = (int) offset;
            content.layout(x, 0, x + width, height);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int bw = behindWidth();
        float percent = bw == 0 ? 0 : Math.min(1f, Math.abs(offset) / bw);
        if (transformer != null && percent != lastPercent) {
            lastPercent = percent;
            // Called only when the percentage changes, on this whole view's canvas before both
            // children draw, whereas the library transforms the behind view's canvas on each of
            // its draws.
            transformer.a(canvas, percent);
        }
        super.dispatchDraw(canvas);
    }

    private boolean onContent(float x) {
        return content != null && x >= content.getLeft() && x < content.getRight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                // A touch on the content while the menu is open belongs to the menu (closes it).
                return open && onContent(downX);
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) && canDrag(dx)) {
                    dragging = true;
                    lastX = ev.getX();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /** Whether a horizontal move of dx may slide the content. */
    private boolean canDrag(float dx) {
        if (open) {
            return onContent(downX);
        }
        if (touchModeAbove == TOUCHMODE_NONE || (mode == RIGHT ? dx > 0 : dx < 0)) {
            return false;
        }
        if (touchModeAbove == TOUCHMODE_MARGIN) {
            return mode == RIGHT ? downX > getWidth() - marginWidth : downX < marginWidth;
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return open ? onContent(ev.getX()) : touchModeAbove != TOUCHMODE_NONE;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop && canDrag(ev.getX() - downX)) {
                    dragging = true;
                }
                if (dragging) {
                    float max = openOffset();
                    float next = offset + ev.getX() - lastX;
                    next = max > 0 ? Math.max(0, Math.min(max, next)) : Math.min(0, Math.max(max, next));
                    lastX = ev.getX();
                    setOffset(next);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    setOpen(Math.abs(offset) > behindWidth() / 2f);
                } else if (open) {
                    setOpen(false);
                }
                return true;
            default:
                return true;
        }
    }
}
