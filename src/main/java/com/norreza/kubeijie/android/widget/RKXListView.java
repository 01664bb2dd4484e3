/*
 * Adds pull-to-refresh and pull-to-load-more to a ListView. onTouchEvent turns vertical finger
 * movement, damped by 1.8, into more visible height for the RefreshHeader when the list is at its
 * top, or more bottom margin for the LoadMoreFooter when it is at its last item. The header or
 * footer state shows whether releasing would trigger an action. On release, startRefresh or
 * startLoadMore calls the OnRefreshListener, and a Scroller driven from computeScroll animates the
 * header or footer back, with scrollTarget choosing which. Callers end an operation with
 * stopRefreshing, stopLoadingMore or stopAll.
 */
package com.norreza.kubeijie.android.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

public class RKXListView extends ListView implements AbsListView.OnScrollListener {

    private RefreshHeader refreshHeader;
    private RelativeLayout headerContainer;
    private LoadMoreFooter loadMoreFooter;
    /**
     * 设置刷新的接口
     */
    private OnRefreshListener listener;
    /**
     * 是否显示HeadView 默认不显示
     */
    private boolean headerEnabled = false;
    /**
     * LinearLayout headerview 可拉伸的地方
     */
    private LinearLayout slideContainer;
    /**
     * 是否下拉刷新
     */
    private boolean pullRefreshEnabled = false;
    /**
     * 是否刷新
     */
    private boolean refreshing = false;
    /**
     * 是否加载更多
     */
    private boolean pullLoadEnabled;
    /**
     * 是否已添加FootView
     */
    private boolean footerAdded = false;
    /**
     * 刷新或加载更多的高度
     */
    private int headerHeight;
    /**
     * -1 means no touch is being tracked; it is set back to -1 on every action other than DOWN and
     * MOVE, so the next gesture starts from its own position.
     */
    private float lastTouchY = -1;

    private Scroller scroller;
    /**
     * 当前所要滚动的位置 头或尾
     */
    private int scrollTarget;
    /**
     * Item count from the last onScroll call, header and footer views included;
     * getLastVisiblePosition equal to itemTotal - 1 means the list shows its last row.
     */
    private int itemTotal;

    /**
     * 是否正在加载更多
     */
    private boolean loadingMore;


    public RKXListView(Context context) {
        super(context);
        initView(context);
    }

    public RKXListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RKXListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        scroller = new Scroller(context, new DecelerateInterpolator());
        super.setOnScrollListener(this);


        loadMoreFooter = new LoadMoreFooter(context);

        refreshHeader = new RefreshHeader(context);
        headerContainer = refreshHeader.getContainer();
        // The refresh header is position 0 and the slide container comes right after it, so both
        // sit above any adapter rows.
        addHeaderView(refreshHeader);

        slideContainer = new LinearLayout(context);
        addHeaderView(slideContainer);


        // headerHeight is known only after the first layout, so it is read once from the header's
        // inner container and the listener then removes itself; until then it stays 0.
        refreshHeader.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        headerHeight = headerContainer.getHeight();
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });

        setPullRefreshEnable(false);
        setPullLoadEnable(false);
    }

    /**
     * 下拉 headerHeight界面
     */
    private void pullDownMove(float deltaY) {
        if(headerEnabled || pullRefreshEnabled) {
            // deltaY is already damped and may be negative, so moving back up shrinks the header.
            // The state becomes 1 once the visible height passes headerHeight and 0 below it.
            // setSelection(0) keeps the header pinned at the top while it grows.
            refreshHeader.setVisiableHeight((int) deltaY + refreshHeader.getVisiableHeight());
            if (pullRefreshEnabled && !refreshing) {
                if (refreshHeader.getVisiableHeight() > headerHeight) {
                    refreshHeader.setState(1);
                } else {
                    refreshHeader.setState(0);
                }
            }
            setSelection(0);
        }
    }

    /**
     * 开始加载更多
     */
    private void startLoadMore() {
        // The flag blocks further onLoadMore calls until stopLoadingMore clears it.
        if (!loadingMore) {
            loadingMore = true;
            loadMoreFooter.setState(2);
            if (listener != null) {
                listener.onLoadMore();
            }
        }
    }


    /**
     * 开始刷新
     */
    private void startRefresh() {
        // The flag blocks further onRefresh calls until stopRefreshing clears it.
        if (!refreshing) {
            refreshing = true;
            refreshHeader.setState(2);
            if (listener != null) {
                listener.onRefresh();
            }
        }
    }


    /**
     * 重置头部的高度
     */

    private void resetHeaderHeight() {
        int height = refreshHeader.getVisiableHeight();
        if (height == 0) {
            return;
        }
        // still refreshing and header not pulled beyond its height: keep it
        if (refreshing && height <= headerHeight) {
            return;
        }
        int finalHeight = 0;
        // is refreshing, just scroll to the correct position
        if (refreshing && height > headerHeight) {
            finalHeight = headerHeight;
        }
        scrollTarget = 0;
        // Example with headerHeight 150: a header pulled to 240 while refreshing scrolls from 240
        // by -90 to 150 over 400 ms; pulled to 240 when not refreshing it scrolls by -240 to 0.
        scroller.startScroll(0, height, 0, finalHeight - height, 400);
        invalidate();
    }

    private void resetFooterHeight() {
        int bottomMargin = loadMoreFooter.getBottomMargin();
        // The footer's bottom margin holds how far it was pulled; animating it to 0 with
        // scrollTarget 1 makes computeScroll drive the footer rather than the header.
        if (bottomMargin > 0) {
            scrollTarget = 1;
            scroller.startScroll(0, bottomMargin, 0, -bottomMargin, 400);
            invalidate();
        }
    }

    public void autoRefresh(){
        Handler handler = new Handler();
        // After a one-second delay, animates the header from -headerHeight to +headerHeight over
        // 400 ms so it ends fully open, then starts a refresh as if the user had pulled; the
        // Handler is bound to the calling thread's Looper.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollTarget = 0;
                scroller.startScroll(0, -headerHeight, 0, headerHeight * 2, 400);
                invalidate();
                resetHeaderHeight();
                startRefresh();
            }
        },1000);
    }

    public void pushUpMove(float deltaY) {
        if(headerEnabled || pullLoadEnabled) {
            // The footer threshold reuses headerHeight, so load-more is armed once the footer
            // margin passes the refresh header's height.
            int bottomMargin = loadMoreFooter.getBottomMargin() + (int) deltaY;
            if (pullLoadEnabled && !loadingMore) {
                if (bottomMargin > headerHeight) {
                    loadMoreFooter.setState(1);
                } else {
                    loadMoreFooter.setState(0);
                }
            }
            loadMoreFooter.setBottomMargin(bottomMargin);
        }
    }

    /**
     * 停止所有刷新
     */
    public void stopAll() {
        stopRefreshing();
        stopLoadingMore();
    }

    /**
     * 停止刷新
     */
    public void stopRefreshing() {
        if (refreshing) {
            refreshing = false;
            resetHeaderHeight();
        }
    }

    @Override
    public void computeScroll() {
        // On each frame while the Scroller runs, its current Y is written into the header height
        // or the footer margin, chosen by scrollTarget, and another invalidate is posted to get
        // the next frame.
        if (scroller.computeScrollOffset()) {
            if (scrollTarget == 0) {
                refreshHeader.setVisiableHeight(scroller.getCurrY());
            } else {
                loadMoreFooter.setBottomMargin(scroller.getCurrY());
            }
            postInvalidate();
        }
        super.computeScroll();
    }

    /**
     * 停止加载更多
     */
    public void stopLoadingMore() {
        if (loadingMore) {
            loadingMore = false;
            // Only the footer state is reset here; its margin is animated back by
            // resetFooterHeight when the finger lifts.
            loadMoreFooter.setState(0);
        }
    }


    /**
     * 获取可滑动的headerview
     *
     * @return LinearLayout
     */
    public LinearLayout getSlideContainer() {
        return slideContainer;
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        itemTotal = totalItemCount;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Handles a first event that is not ACTION_DOWN, so the first delta is measured from that
        // event rather than from -1.
        if (lastTouchY == -1) {
            lastTouchY = event.getRawY();
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float deltaY = event.getRawY() - lastTouchY;
                lastTouchY = event.getRawY();
                //上下拉
                if(getFirstVisiblePosition() ==0 && (refreshHeader.getVisiableHeight() > 0 || deltaY > 0)) {
                    pullDownMove(deltaY/1.8f);
                }
                //底部
                else if(getLastVisiblePosition() == itemTotal - 1 && (loadMoreFooter.getBottomMargin() > 0 || deltaY < 0)) {
                    pushUpMove(-deltaY/1.8f);
                }
                break;
            default:
                // UP, CANCEL and any other action end the drag: a footer pulled more than 10 px
                // starts load-more, a header pulled past headerHeight starts refresh, and each is
                // then animated back.
                lastTouchY = -1;
                if (getLastVisiblePosition() == itemTotal - 1) {
                    if (pullLoadEnabled && loadMoreFooter.getBottomMargin() > 10) {
                        startLoadMore();
                    }
                    resetFooterHeight();
                }
                if(getFirstVisiblePosition() ==0) {
                    if (pullRefreshEnabled
                            && refreshHeader.getVisiableHeight() > headerHeight) {
                        startRefresh();
                    }
                    resetHeaderHeight();
                }
                break;
        }
        // Every event is still passed to ListView so normal scrolling goes on alongside the pull.
        return super.onTouchEvent(event);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer is added only on the first setAdapter call, so later adapters reuse it
        // instead of stacking another one.
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(loadMoreFooter);
        }
        super.setAdapter(adapter);
    }

    public void setHeadView(View view) {
        addHeaderView(view);
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnabled = enable;
        // Disabling hides the footer and drops its click listener; enabling also clears
        // loadingMore and lets a tap on the footer start a load.
        if (!pullLoadEnabled) {
            loadMoreFooter.hide();
            loadMoreFooter.setOnClickListener(null);
        } else {
            loadingMore = false;
            loadMoreFooter.show();
            loadMoreFooter.setState(0);
            loadMoreFooter.setOnClickListener(new OnClickListener() {
                                                  @Override
                                                  public void onClick(View v) {
                                                      startLoadMore();
                                                  }
                                              }
            );
        }
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnabled = enable;
        if (!pullRefreshEnabled) {
            // Only the inner container is hidden; the refresh header view itself stays in the list
            // as position 0.
            headerContainer.setVisibility(View.INVISIBLE);


        } else {
            headerContainer.setVisibility(View.VISIBLE);
        }
    }

    public void setRKXListViewListener(OnRefreshListener Listener) {
        this.listener = Listener;
    }

    public void setRefreshTime(String time) {
        refreshHeader.setTime(time);
    }


    public interface OnRefreshListener {
        public abstract void onRefresh();

        public abstract void onLoadMore();
    }
}
