/*
 * Tab strip with a sliding indicator bar below it, driven by a ViewPager's page events. It stacks
 * a TabBarView over a thin indicator view that is one tab wide. The indicator's left margin moves
 * to the current tab, or to the in-between position while the user drags. setScreenWidth must be
 * called before setTabSize, because the tab width comes from the screen width, and setViewPager
 * hands the pager to the tab bar and registers this class for page events. Page selection, scroll
 * and idle events are passed on to OnTabPageChangeListener.
 */
package com.norreza.kubeijie.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.norreza.kubeijie.android.R;

import java.util.ArrayList;

public class TabPageSlideIndicator extends LinearLayout implements ViewPager.OnPageChangeListener, TabBarView.OnTabClickListener, TabBarView.OnScrollWidthListener {
    private TabBarView tabBar;
    // page indicator
    private View indicatorView;
    private LinearLayout.LayoutParams indicatorParams;
    // 屏幕宽度
    private int screenWidth;

    private int tabCount;
    private int tabWidth;

    /**
     * Latest ViewPager scroll state, read by onPageScrolled to choose how the bar moves.
     */
    private int scrollState;
    private int currentPosition;

    // 是否拖动
    private boolean dragging = false;
    /**
     * Default indicator thickness in dp; setTableHeight replaces it.
     */
    private float indicatorHeightDp = 2f;
    private int pageOffsetX = 0;

    private OnTabPageChangeListener pageListener;

    public TabPageSlideIndicator(Context context) {
        super(context);
        init(context);
    }

    public TabPageSlideIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @SuppressLint("NewApi")
    public TabPageSlideIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private int dpToPx(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Fraction of a tab the page has moved: tabWidth 200 and positionOffset 0.25 give 50 px.
     */
    private int offsetForPosition(float positionOffset, int offsetX) {
        return (int) (tabWidth * positionOffset);
    }

    private void init(Context context) {
        this.setOrientation(VERTICAL);
        // tab
        tabBar = new TabBarView(context);
        tabBar.setOnTablViewClickListener(this);
        tabBar.setOnHorizontalScrollViewWidthListener(this);
        this.addView(tabBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // page indicator
        indicatorView = new View(context);
        indicatorView.setBackgroundColor(getResources().getColor(R.color.white));
        this.addView(indicatorView);
        indicatorParams = (LayoutParams) indicatorView.getLayoutParams();
        // addView assigned default params, so this object exists and is kept for all later margin
        // and size changes.
        indicatorParams.height = dpToPx(indicatorHeightDp);
    }

    private void moveIndicator(int position, float positionOffset, int positionOffsetPixels) {
        int offset = 0;

        offset = offsetForPosition(positionOffset, pageOffsetX);
        // Example: tabWidth 200, position 1 and offset 0.25 give a left margin of 250.
        int leftMargin = tabWidth * position + offset;

        indicatorParams.leftMargin = leftMargin;
        indicatorView.setLayoutParams(indicatorParams);
    }

    private void setTabBarWidth(int width) {
        indicatorParams.width = width;
        indicatorView.setLayoutParams(indicatorParams);
    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        if (pageListener != null) {
            pageListener.onPageSelected(position);
        }
        indicatorParams.leftMargin = currentPosition * tabWidth;
        indicatorView.setLayoutParams(indicatorParams);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While dragging, the bar follows the page. While settling, it follows only if a drag
        // started the scroll; after a setCurrentItem jump it sits directly under currentPosition.
        // The listener gets every scroll call in any state.
        if (scrollState == ViewPager.SCROLL_STATE_DRAGGING) {
            moveIndicator(position, positionOffset, positionOffsetPixels);
        } else if (scrollState == ViewPager.SCROLL_STATE_SETTLING) {
            if (dragging) {
                moveIndicator(position, positionOffset, positionOffsetPixels);
            } else { // setCurrentItem
                indicatorParams.leftMargin = currentPosition * tabWidth;
                indicatorView.setLayoutParams(indicatorParams);
            }
        }
        if (null != pageListener) {
            pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    public void setTabTitle(int tabIndex, String tabTitle) {
        tabBar.setTabTitle(tabIndex, tabTitle);
    }

    public void setTabViews(ArrayList<View> tabViews, TabBarView.TabViewBinder tabBinder) {
        tabBar.setTabViews(tabViews, tabBinder);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
        // Only the idle state resets drag tracking, snaps the bar under the current tab and is
        // passed on to the listener.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            pageOffsetX = 0;
            dragging = false;
            indicatorParams.leftMargin = currentPosition * tabWidth;
            indicatorView.setLayoutParams(indicatorParams);
            if (pageListener != null) {
                pageListener.onPageScrollStateChanged(state);
            }
        }
    }

    @Override
    public void hideIndicatorPastTab(int x) {
        // Hides the bar once x passes the screen width, and only setTableVisibility(true) shows it
        // again. With screenWidth left at 0, any positive x hides it.
        if (x > screenWidth) {
            indicatorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageDragStarted(int position) {
        dragging = true;
    }

    public void setDefaultTablTextColor(int resid) {
        tabBar.setDefaultTablTextColor(resid);
    }

    public void setDefaultTablTextSize(float textSize) {
        tabBar.setDefaultTablTextSize(textSize);
    }

    public void setDefaultTbalBackgroundResource(int resid) {
        tabBar.setDefaultTbalBackgroundResource(resid);
    }

    public void setLineView(View lineView) {
        if (lineView != null) {
            // The line is appended below the indicator; null is ignored.
            this.addView(lineView);
        }
    }

    public void setOnPageChangeListener(OnTabPageChangeListener listener) {
        pageListener = listener;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setTabSize(int tabCount) {
        this.tabCount = tabCount;
        // The tabs share nine tenths of the screen: 1080 px and 4 tabs give (1080 - 108) / 4 =
        // 243. A tabCount of 0 throws ArithmeticException.
        tabWidth = (screenWidth - screenWidth / 10) / this.tabCount;
        setTabBarWidth(tabWidth);
    }

    public void setTableBackgroundColor(int resid) {
        // A value of 0 is ignored, so a fully transparent color cannot be set here.
        if (resid != 0) {
            indicatorView.setBackgroundColor(resid);
        }
    }

    public void setTableBackgroundResource(int resid) {
        if (resid != 0) {
            indicatorView.setBackgroundResource(resid);
        }
    }

    public void setTableBarLp(int position) {
        indicatorParams.leftMargin = tabWidth * position;
        indicatorView.setLayoutParams(indicatorParams);
    }

    /**
     * dp
     *
     * @param height
     */
    public void setTableHeight(float height) {
        // Values of -1 or below leave the height unchanged; other values are read as dp.
        if (height <= -1) {
            return;
        }
        indicatorParams.height = dpToPx(height);
        indicatorView.setLayoutParams(indicatorParams);
    }

    public void setTableVisibility(boolean show) {
        if (show) {
            indicatorView.setVisibility(View.VISIBLE);
        } else {
            indicatorView.setVisibility(View.GONE);
        }
    }

    public void setViewPager(ViewPager viewPager) {
        // This class is passed to the tab bar as its page-change listener.
        tabBar.setViewPager(viewPager);
        tabBar.setOnPageChangeListener(this);
    }

    public interface OnTabPageChangeListener {
        void onPageScrollStateChanged(int state);

        void onPageSelected(int position);

        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
    }
}
