/*
 * Lays loading, error and empty-data layouts over a RelativeLayout and switches among them by
 * LoadState, or shows a toast instead. Every public show method goes through showState. showState
 * either toasts the resolved message, or hides every child and then makes the layout for the state
 * visible. resolveMessage supplies default text for each state from string resources when the
 * caller gives none. The reload button on the error layout calls the registered OnRetryListener.
 */
package com.norreza.kubeijie.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.constant.LoadState;

/**
 * 自定义加载view状态框
 */
public class RKLoadLayout extends RelativeLayout implements View.OnClickListener {


    private LinearLayout errorLayout;
    private View emptyView;
    private View progressView;
    private TextView errorText;
    private TextView progressText;
    private Button reloadButton;
    private ImageView bg_image;
    private ImageView bg_image1;
    private OnRetryListener retryListener;

    private String loadingText;
    /**
     * These literal defaults, like the other message fields, are overwritten from string resources
     * in initViews.
     */
    private String errorMsg = "请求数据失败";
    private String emptyMsg = "暂无数据";
    private String networkMsg = "网络未连接,请检查";

    public RKLoadLayout(Context context) {
        super(context);
        initViews(context);
    }

    public RKLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {


        loadingText = context.getResources().getString(R.string.loading_value);
        errorMsg = context.getResources().getString(R.string.error_data_value);
        emptyMsg = context.getResources().getString(R.string.empty_data_value_one);
        networkMsg = context.getResources().getString(R.string.conection_unavailable);

        // This one inflated error layout supplies the message text, the reload button and both
        // background images used later.
        errorLayout = (LinearLayout) View.inflate(context, R.layout.layout_web_error, null);
        errorText = (TextView) errorLayout.findViewById(R.id.text);
        reloadButton = (Button) errorLayout.findViewById(R.id.web_reload);
        reloadButton.setOnClickListener(this);

        emptyView = View.inflate(context, R.layout.layout_rkloadlayout_datanull, null);

        bg_image = (ImageView) errorLayout.findViewById(R.id.bg_img);
        bg_image1 = (ImageView) errorLayout.findViewById(R.id.bg_img1);
        progressView = View.inflate(context, R.layout.layout_rkloadlayout_progress, null);
        progressText = (TextView) progressView.findViewById(R.id.pb_text);
        // Add order sets stacking: the full-size error layout at the bottom, the centred progress
        // view above it, and the full-size empty layout on top.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(errorLayout, params);

        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        addView(progressView, params);

        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(emptyView, params);
    }


    /**
     * 只显示toast
     *
     * @param state loadState
     * @param defaultMsg 默认展示的语句如果Message为空 则用默认的
     */
    private void showToast(LoadState state, String defaultMsg) {
        String msg = resolveMessage(state, defaultMsg);
        // LOADING always resolves to an empty string, so no toast is shown for it; other states
        // with no message fall back to their resource text.
        if (!"".equals(msg))
            Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
    }

    /**
     * With showToast true nothing on screen changes and only a toast appears. Otherwise every
     * child, including content added by users of this layout, is hidden first, and only the layout
     * for the state is shown. showEmptyLayout matters only for NODATA.
     */
    private void showState(LoadState state, String msg,boolean showToast, boolean showEmptyLayout) {
        if (showToast) {
            showToast(state, msg);
        } else {
            hideChildren();
            progressText.setVisibility(VISIBLE);
            // A null msg hides the progress text; showLoading passes loadingText, so the loading
            // label shows, while showError and the others pass null.
            if (msg == null) {
                progressText.setVisibility(GONE);
            } else {
                progressText.setText(msg);
            }
            // errorText gets the resolved message, so showError(false) displays the
            // error_data_value string and showEmptyDefault(false) displays empty_data_value_one.
            errorText.setText(resolveMessage(state, msg));
            switch (state) {
                case LOADING:
                    progressView.setVisibility(VISIBLE);
                    break;
                case LOAD_FAIL:
                case UNCONNECT:
                    errorLayout.setVisibility(VISIBLE);
                    reloadButton.setVisibility(VISIBLE);
                    break;
                case NODATA:
                    // NODATA never offers reload: it shows either the empty layout or the error
                    // layout with its button hidden, depending on showEmptyLayout.
                    reloadButton.setVisibility(GONE);
                    if (showEmptyLayout) {
                        emptyView.setVisibility(VISIBLE);
                        errorLayout.setVisibility(GONE);
                    } else {
                        errorLayout.setVisibility(VISIBLE);
                        emptyView.setVisibility(GONE);
                    }

                    break;
                case SUCCESS:
                    // SUCCESS first makes every child visible, then hides the three state layouts
                    // again, leaving only the caller's own content showing.
                    showChildren();
                    progressView.setVisibility(GONE);
                    errorLayout.setVisibility(GONE);
                    emptyView.setVisibility(GONE);
                    break;
            }
        }

    }


    /**
     * 处理并返回相应的msg
     *
     * @param state      load state
     * @param defaultMsg default message
     * @return default msg
     */
    private String resolveMessage(LoadState state, String defaultMsg) {
        // A null or empty message falls back per state: LOAD_FAIL to errorMsg, NODATA to emptyMsg
        // and UNCONNECT to networkMsg. LOADING becomes an empty string whatever is passed. Any
        // non-empty message is returned unchanged for the other states.
        switch (state) {
            case LOAD_FAIL:
                if (defaultMsg == null || "".equals(defaultMsg))
                    defaultMsg = errorMsg;
                break;
            case NODATA:
                if (defaultMsg == null || "".equals(defaultMsg))
                    defaultMsg = emptyMsg;
                break;
            case LOADING:
                defaultMsg = "";
                break;
            case UNCONNECT:
                if (defaultMsg == null || "".equals(defaultMsg))
                    defaultMsg = networkMsg;
                break;
            case SUCCESS:
                if (defaultMsg == null || "".equals(defaultMsg))
                    defaultMsg = "";
            default:
                break;
        }
        return defaultMsg;
    }

    /**
     * 隐藏包含的所有子view
     */
    private void hideChildren() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View childView = getChildAt(i);
            childView.setVisibility(GONE);
        }
    }
    /**
     * 显示包含的所有子view
     */
    private void showChildren() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View childView = getChildAt(i);
            childView.setVisibility(VISIBLE);
        }
    }

    /**
     * 加载中的状态外层的view
     */
    public void showLoading() {
        showLoadingMessage(loadingText);
    }

    /**
     * 加载中的状态外层的view
     */
    public void showLoadingMessage(String progressText) {
        showState(LoadState.LOADING,
                progressText,
                false,
                false);

    }

    /**
     * 对外，加载状态为空的界面,当autoHide为true的时候
     * toast提示msg信息
     */
    public void showEmpty(String emptyMsg, boolean autoHide) {
        // With autoHide true the message is only toasted and the layouts stay as they were.
        showState(LoadState.NODATA,
                emptyMsg,
                autoHide,
                false);
    }

    /**
     * 出错信息
     */
    public void showError(boolean autoHide) {
        showState(LoadState.LOAD_FAIL,
                null,
                autoHide,
                false);
    }

    /**
     * 空
     */
    public void showEmptyDefault(boolean autoHide) {
        showEmpty(null, autoHide);
    }


    /**
     * 空布局
     */
    public void showEmptyLayout(boolean autoHide) {
        showState(LoadState.NODATA,
                null,
                autoHide,
                true);
    }

    /**
     * 加载完成的界面
     */
    public void showSuccess(boolean autoHide) {
        showState(LoadState.SUCCESS,
                null,
                autoHide,
                false);
    }


    @Override
    public void onClick(View v) {
        // The id is checked because only the reload button uses this listener; with no retry
        // listener set, the click does nothing.
        if (v.getId() == R.id.web_reload) {
            if (retryListener != null) {
                retryListener.onRetry();
            }
        }
    }

    public interface OnRetryListener {
        public abstract void onRetry();
    }

    public void setRKRetryListener(OnRetryListener retry) {
        retryListener = retry;
    }

    /**
     * 设置较小背景图片
     */
    public void setSmallBackground(Context context) {
        // Switches which of the error layout's two background images is visible; the context
        // argument is not read.
        bg_image.setVisibility(GONE);
        bg_image1.setVisibility(VISIBLE);
    }
}
