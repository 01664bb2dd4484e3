/*
 * Shows a list of Stat images as swipeable pages that advance on their own every five seconds and
 * report taps to a listener. A java.util.Timer fires on its own thread and only posts message 0 to
 * a Handler, which moves to the next page on the thread that built the view. startAutoScroll must
 * be called to begin sliding. Detaching cancels the timer, and reattaching restarts it while
 * started is still true. setImageDatas feeds the inner adapter, whose page layouts all send their
 * clicks back to this pager.
 */
package com.norreza.kubeijie.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.app.WKApplication;
import com.norreza.kubeijie.android.model.Stat;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class AutoSlideViewPager extends ViewPager implements View.OnClickListener {
    /**
     * Created on demand in startAutoScroll, then cancelled and nulled on detach, because a
     * cancelled Timer cannot schedule again.
     */
    private Timer timer;
    /**
     * Nulled together with the timer because a TimerTask can be scheduled only once.
     */
    private TimerTask timerTask;
    /**
     * Receives message 0 from the timer thread so that page changes run on the thread that created
     * it.
     */
    private Handler handler;
    //轮播图适配器
    private BannerAdapter adapter;
    //是否开启了自动展示,即对timer和timerTask进行初始化操作
    private boolean started;
    //记录点击时的X和Y坐标
    private float downX, downY;
    private OnSlideItemClickListener listener;

    public AutoSlideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @SuppressLint({ "HandlerLeak", "NewApi" })
    private void init(Context context) {
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        adapter = new BannerAdapter(context);
        setAdapter(adapter);
        // Built with no Looper argument, so it binds to the looper of the thread that calls init,
        // normally the main thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    int count = adapter.getCount();
                    if (count > 0) {
                        // Wraps around: with 3 pages and page 2 showing, (2 + 1) % 3 gives 0. The
                        // count check avoids a modulo by zero when no data is set.
                        int next = (getCurrentItem() + 1) % count;
                        setCurrentItem(next);
                    }
                }
            }
        };
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resume auto scroll that was running before the view was detached.
        if (started && timer == null) {
            started = false;
            startAutoScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            timerTask = null;
        }
        // Drops a tick the timer already queued, so no page change lands after detach.
        handler.removeMessages(0);
        super.onDetachedFromWindow();
    }

    /**
     * 开启自动滚动
     */
    public void startAutoScroll() {
        // The started guard keeps the same task from being scheduled twice, which Timer rejects.
        if (!started) {
            if (timer == null) {
                timer = new Timer();
            }
            if (timerTask == null) {
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(0);
                    }
                };
            }
            // The first advance comes after 5000 ms, then one every 5000 ms.
            timer.schedule(timerTask, 5000, 5000);
            started = true;
        }
    }

    @Override
    public void onClick(View v) {
        // Every page layout uses this pager as its click listener, so the position reported is the
        // page currently showing, not one read from the clicked view.
        if (listener != null) {
            listener.onItemClick(getCurrentItem());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The touch-down point is the reference for the move test below. The parent is
                // told not to intercept so that horizontal swipes reach the pager first.
                downX = ev.getX();
                downY = ev.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:

                float moveX = ev.getX();
                float moveY = ev.getY();
                //纵向滑动时交还给父view处理
                if((getCurrentItem() == 0 && moveY - downY > 0) || Math.abs(moveY - downY) > Math.abs(moveX - downX) + 10) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Releasing on up and on cancel gives interception back to the parent for the next
                // gesture.
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        // Only the parent's interception changes here; the pager still makes its own decision.
        return super.onInterceptTouchEvent(ev);
    }

    //填充数据
    public void setImageDatas(ArrayList<Stat> imageDatas) {
        //缓存数设置为图片总数,防止因缓存view的销毁而导致图片数据的消失
        setOffscreenPageLimit(imageDatas.size());
        // The adapter copies the list, so later changes to imageDatas show only after another
        // call.
        adapter.setItems(imageDatas);
    }

    public void setOnSlideViewItemClick(OnSlideItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Builds one page per Stat, each a new layout added to the pager's container and removed again
     * in destroyItem.
     */
    private class BannerAdapter extends PagerAdapter {

        private ArrayList<Stat> items;
        private Context context;

        public BannerAdapter(Context context) {
            this.context = context;
            items = new ArrayList<Stat>();
        }

        /**
         * Clears and copies, so the caller keeps ownership of its list. notifyDataSetChanged makes
         * the pager ask for the new count.
         */
        public void setItems(ArrayList<Stat> list) {
            items.clear();
            items.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so comparing by identity is enough.
            return view == object;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            AdjustImageView imgView = new AdjustImageView(context);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            layout.setLayoutParams(layoutParams);
            LinearLayout.LayoutParams tems = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            layout.addView(imgView, tems);
            layout.setClickable(true);
            layout.setOnClickListener(AutoSlideViewPager.this);
            Stat stat = items.get(position);
            // getCount is used as the image height and getTotal as the width. For example, h 300
            // and w 600 picks Mode.WIDTH, while equal sides pick Mode.HEIGHT. If either value is 0
            // or less, no mode or size is set.
            int h = stat.getCount();
            int w = stat.getTotal();
            if (h > 0 && w > 0) {
                if (h < w) {
                    imgView.setType(AdjustImageView.Mode.WIDTH);
                    imgView.setImageSize(w,h);
                } else {
                    imgView.setType(AdjustImageView.Mode.HEIGHT);
                    imgView.setImageSize(w,h);
                }
            }
            // Loads the image by the Stat's label through the shared cache manager, showing
            // bg_load until it arrives.
            WKApplication.cacheManager.displayImage(stat.getLabel(), imgView, R.drawable.bg_load);
            container.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same layout that instantiateItem added to the container.
            container.removeView((View) object);
        }
    }

    /**
     * 设置图片条目被点击时的回调接口
     */
    public interface OnSlideItemClickListener {
        public void onItemClick(int position);
    }


}
