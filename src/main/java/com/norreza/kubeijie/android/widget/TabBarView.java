/*
 * setViewPager hooks a private listener into the pager that marks the selected tab, then hands
 * every pager event on to the caller's listener. buildTabs throws away and recreates the whole row
 * from the adapter, and every setter that changes content or style calls it. So these setters may
 * run before or after setViewPager, and nothing is built until a pager with an adapter is set. A
 * custom tab view is reused for its page; each other page gets a TextView styled from textColor,
 * textSize and tabBackground. A title set with setTabTitle lasts until the next rebuild, which
 * reads the adapter's titles again.
 */
package com.norreza.kubeijie.android.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norreza.kubeijie.android.R;

import java.util.ArrayList;

/**
 * A horizontally scrolling row of tabs, one per page of a ViewPager, titled by the adapter's page
 * titles. Tapping a tab selects its page; the selected tab is drawn in the selected state. Page
 * events of the pager are passed on to the listener set with setOnPageChangeListener.
 */
public class TabBarView extends HorizontalScrollView {
    private LinearLayout tabContainer;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageListener;
    private OnTabClickListener tabClickListener;
    private OnScrollWidthListener widthListener;
    private ArrayList<View> tabViews;
    private TabViewBinder tabBinder;
    private ColorStateList textColor;
    private float textSize = 15;
    private int tabBackground;

    public TabBarView(Context context) {
        this(context, null);
    }

    public TabBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // When the tabs together are narrower than the bar, the container is stretched to the
        // bar's width, and the weight on each tab shares out the rest evenly.
        setFillViewport(true);
        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        textColor = getResources().getColorStateList(R.drawable.selector_indicator_tabtext);
    }

    /**
     * Held in a field so setViewPager can detach it from a previous pager.
     */
    private final ViewPager.OnPageChangeListener pagerListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (pageListener != null) {
                pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Selection is updated before forwarding, so the caller's listener already sees the
            // new tab selected.
            selectTab(position);
            if (pageListener != null) {
                pageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (pageListener != null) {
                pageListener.onPageScrollStateChanged(state);
            }
        }
    };

    public void setViewPager(ViewPager viewPager) {
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pagerListener);
        }
        this.viewPager = viewPager;
        // The pager must not be null. Its adapter must already be set, or buildTabs leaves the row
        // empty until another setter rebuilds it.
        viewPager.addOnPageChangeListener(pagerListener);
        buildTabs();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageListener = listener;
    }

    public void setOnTablViewClickListener(OnTabClickListener listener) {
        this.tabClickListener = listener;
    }

    public void setOnHorizontalScrollViewWidthListener(OnScrollWidthListener listener) {
        this.widthListener = listener;
    }

    /**
     * Custom tab views, used in place of plain text tabs; the binder fills each one.
     */
    public void setTabViews(ArrayList<View> tabViews, TabViewBinder binder) {
        this.tabViews = tabViews;
        this.tabBinder = binder;
        buildTabs();
    }

    public void setTabTitle(int index, String title) {
        // An index past the last tab gives null and nothing changes. A custom tab is refilled
        // through the binder, not by setText.
        View tab = tabContainer.getChildAt(index);
        if (tab instanceof TextView) {
            ((TextView) tab).setText(title);
        } else if (tab != null && tabBinder != null) {
            tabBinder.bindTab(tab, index, title);
        }
    }

    /**
     * A colour state list resource (such as a text selector) or a plain colour; 0 keeps the
     * default.
     */
    public void setDefaultTablTextColor(int resid) {
        if (resid == 0) {
            return;
        }
        try {
            textColor = getResources().getColorStateList(resid);
        } catch (Exception e) {
            // When the id is not a colour resource the lookup throws, and the int is then used as
            // the colour value itself.
            textColor = ColorStateList.valueOf(resid);
        }
        buildTabs();
    }

    /** Text size in sp; 0 keeps the default. */
    public void setDefaultTablTextSize(float textSize) {
        if (textSize > 0) {
            this.textSize = textSize;
            buildTabs();
        }
    }

    /** Background drawable of each tab; 0 means none. */
    public void setDefaultTbalBackgroundResource(int resid) {
        this.tabBackground = resid;
        buildTabs();
    }

    private void buildTabs() {
        // Clearing first keeps a rebuild from doubling the row, and it detaches the custom views
        // so they can be added again.
        tabContainer.removeAllViews();
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            CharSequence title = adapter.getPageTitle(i);
            View tab;
            // Only the first tabViews.size() pages get custom views: with 5 pages and 3 views,
            // pages 3 and 4 fall back to TextViews.
            if (tabViews != null && i < tabViews.size()) {
                tab = tabViews.get(i);
                // A view may have only one parent, so one still attached elsewhere is detached
                // before it is added here.
                if (tab.getParent() != null) {
                    ((LinearLayout) tab.getParent()).removeView(tab);
                }
                if (tabBinder != null) {
                    tabBinder.bindTab(tab, i, title);
                }
            } else {
                TextView text = new TextView(getContext());
                text.setText(title);
                text.setGravity(Gravity.CENTER);
                text.setSingleLine(true);
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                text.setTextColor(textColor);
                // 12 dp in pixels: at density 2 this gives 24 px at the sides and 12 px above and
                // below.
                int padding = (int) (12 * getResources().getDisplayMetrics().density);
                text.setPadding(padding, padding / 2, padding, padding / 2);
                tab = text;
            }
            if (tabBackground != 0) {
                tab.setBackgroundResource(tabBackground);
            }
            // Each tab's listener holds the position copied for it, since the loop variable keeps
            // changing.
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tabClickListener != null) {
                        tabClickListener.onPageDragStarted(position);
                    }
                    viewPager.setCurrentItem(position);
                }
            });
            tabContainer.addView(tab, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        // Marks the pager's current page after the rebuild, since fresh views start unselected.
        selectTab(viewPager.getCurrentItem());
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            tabContainer.getChildAt(i).setSelected(i == position);
        }
        View tab = tabContainer.getChildAt(position);
        if (tab != null) {
            // Scrolls so the tab is centred. Example: a bar 480 wide and a tab at left 600 that is
            // 120 wide give 600 - (480 - 120) / 2 = 420; tabs near the start give a negative
            // value, which is clamped to 0.
            smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (widthListener != null) {
            // Reports after every layout pass, whether or not any size changed.
            widthListener.hideIndicatorPastTab(tabContainer.getWidth());
        }
    }

    /** Told when a tab is tapped, before its page is selected. */
    public interface OnTabClickListener {
        void onPageDragStarted(int position);
    }

    /** Told the full width of the tab row after each layout. */
    public interface OnScrollWidthListener {
        void hideIndicatorPastTab(int width);
    }

    /** Fills a custom tab view for a page. */
    public interface TabViewBinder {
        void bindTab(View tab, int position, CharSequence title);
    }
}
