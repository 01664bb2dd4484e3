/*
 * Wraps an AutoSlideViewPager in a frame and lays a horizontal row of small dot views along its
 * bottom edge, one dot per slide, keeping the selected dot in step with the pager's current page.
 * setDatas rebuilds the dots and hands the same list to the pager. The pager's page-change
 * callback then moves the selected state from the old dot to the new one, using currentIndex. Item
 * clicks from the pager are passed on to an optional OnPointClickListener, and the dot bar's
 * height can be changed later through the layout params kept from init.
 */
package com.norreza.kubeijie.android.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.model.Stat;

import java.util.ArrayList;

public class PointSlideView extends FrameLayout implements ViewPager.OnPageChangeListener, AutoSlideViewPager.OnSlideItemClickListener {

    /**
     * 用于显示图片滚动的控件viewPager
     */
    private AutoSlideViewPager slideView;

    /**
     * 点的容器
     */
    private LinearLayout pointContainer;

    /**
     * 容器的layoutParams
     */
    private FrameLayout.LayoutParams containerParams;

    /**
     * 容器的背景颜色
     */
    private int backgroundColor = 0x00000000;

    /**
     * 当前选中的下标
     */
    private int currentIndex = 0;

    /**
     * 圆点的集合
     */
    private ArrayList<View> pointViews;

    private Context context;

    /**
     * 点击事件监听器
     */
    private OnPointClickListener clickListener;

    public PointSlideView(Context context) {
        this(context, null);
    }

    public PointSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PointSlideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * dp转px
     *
     * @param value 转换的值
     * @return 转换后的值
     */
    private int dpToPx(float value) {
        float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 6 dp at density 1.5 gives 9.0
        // + 0.5, so 9, and at density 2.75 gives 16.5 + 0.5, so 17.
        return (int)(value * scale + 0.5f);
    }

    /**
     * 创建一个点
     *
     * @param i     下标
     * @param count 总数
     * @return 创建的点
     */
    private View createPointView(int i, int count) {
        View view = new View(context);
        view.setBackgroundResource(R.drawable.point_slideview_color);
        // The view is added before its params are read, so getLayoutParams returns the
        // LinearLayout.LayoutParams the container generated; read before adding, it would be null
        // and the cast and edits below would fail.
        pointContainer.addView(view);
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)view.getLayoutParams();
        p.width = dpToPx(6);
        p.height = dpToPx(6);
        // Every dot but the first gets an 8 dp gap on its left, and the last also gets a 9 dp
        // right margin to keep it off the right edge, since the container right-aligns its
        // children; with one slide the only dot is index 0, so it gets no margins and is just
        // selected.
        if (i != 0) {
            p.leftMargin = dpToPx(8);
            if (i == count - 1) {
                p.rightMargin = dpToPx(9);
            }
        } else {
            view.setSelected(true);
        }
        view.setLayoutParams(p);
        return view;
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        // The same attrs are passed to the inner pager, so XML attributes declared on this view
        // also reach it.
        slideView = new AutoSlideViewPager(context, attrs);
        pointContainer = new LinearLayout(context);
        pointContainer.setOrientation(LinearLayout.HORIZONTAL);
        pointContainer.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        // Added after the pager so that the dot bar is drawn on top of the slides.
        addView(slideView);
        addView(pointContainer);
        slideView.setOnPageChangeListener(this);
        slideView.setOnSlideViewItemClick(this);
        pointContainer.setBackgroundColor(backgroundColor);

        // As with the dots, the container is added first so the frame supplies FrameLayout params;
        // these are edited in place and kept for setPointBarHeight.
        containerParams = (FrameLayout.LayoutParams)pointContainer.getLayoutParams();
        containerParams.height = dpToPx(24);
        containerParams.width = LayoutParams.MATCH_PARENT;
        containerParams.gravity = Gravity.BOTTOM;
        pointContainer.setLayoutParams(containerParams);
        pointViews = new ArrayList<>();
    }

    public void startAutoPlay() {
        slideView.startAutoScroll();
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onPageScrolled(int args0, float args1, int args2) {
    }

    @Override
    public void onPageSelected(int args0) {
        // Repeated reports of the same page are skipped. args0 is used directly as an index into
        // pointViews, so the pager must report no more pages than there are dots.
        if (currentIndex != args0) {
            pointViews.get(currentIndex).setSelected(false);
            pointViews.get(args0).setSelected(true);
            currentIndex = args0;
        }
    }

    public interface OnPointClickListener {
        public abstract void onPointClick(int position);
    }

    @Override
    public void onItemClick(int position) {
        if (clickListener != null) {
            clickListener.onPointClick(position);
        }
    }

    public void setDatas(ArrayList<Stat> slides) {
        // A null list clears all dots but leaves the pager's previous images in place; an empty
        // list also leaves no dots but is still passed to the pager.
        pointContainer.removeAllViews();
        pointViews.clear();
        currentIndex = 0;
        if (slides != null) {
            int size = slides.size();
            for (int i = 0; i < size; i++) {
                pointViews.add(createPointView(i, size));
            }
            //设置图片集合给viewpager控件
            slideView.setImageDatas(slides);
            slideView.setCurrentItem(0);
        }
    }

    public void setOnPointSlideViewClickListener(OnPointClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setPointBarHeight(float height) {
        // Height is given in dp and converted here; the width is set again to match parent on the
        // same stored params object.
        containerParams.height = dpToPx(height);
        containerParams.width = LayoutParams.MATCH_PARENT;
        pointContainer.setLayoutParams(containerParams);
    }
}
