/*
 * A list footer that switches between three display states, showing a tip text and, while loading,
 * a progress indicator. Its height can be collapsed to zero and restored, and its bottom margin
 * can be read and set, which lets a containing list stretch the footer as the user pulls up. The
 * inner container from the inflated layout carries all of this; the outer LinearLayout only hosts
 * it.
 */
package com.norreza.kubeijie.android.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norreza.kubeijie.android.R;

public class LoadMoreFooter extends LinearLayout {

    public final static int STATE_NORMAL = 0;
    public final static int STATE_READY = 1;
    public final static int STATE_LOADING = 2;

    private RelativeLayout container;
    private View progressBar;
    private TextView tipText;

    /**
     * Starts at STATE_NORMAL, and setState ignores a request for the current state. So an initial
     * setState(STATE_NORMAL) leaves the tip text as the layout provides it.
     */
    private int state = STATE_NORMAL;
    /**
     * Static, so all footers share these three strings, and each construction overwrites them with
     * values from the string resources.
     */
    private static String hintNormal = "点击或上拉加载更多";
    private static String hintReady = "松开载入更多";
    private static String hintLoading = "正在加载";

    public LoadMoreFooter(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        container = (RelativeLayout) View.inflate(context, R.layout.layout_xlistview_footer, null);
        addView(container, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        progressBar = container.findViewById(R.id.pb_footer_progress);
        progressBar.setVisibility(View.INVISIBLE);
        tipText = (TextView) container.findViewById(R.id.tv_footer_tip);

        hintNormal = this.getResources().getString(R.string.normal);
        hintReady = this.getResources().getString(R.string.ready);
        hintLoading = this.getResources().getString(R.string.loading);
    }


    /**
     * A height of 0 hides the footer without removing it from the list; show restores
     * WRAP_CONTENT.
     */
    public void hide() {
        LayoutParams layoutParams = (LayoutParams) container.getLayoutParams();
        layoutParams.height = 0;
        container.setLayoutParams(layoutParams);
    }

    public void show() {
        LayoutParams layoutParams = (LayoutParams) container.getLayoutParams();
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        container.setLayoutParams(layoutParams);
    }

    public int getBottomMargin() {
        return ((LayoutParams) container.getLayoutParams()).bottomMargin;
    }

    /**
     * A negative value is ignored rather than clamped, so the previous margin stays.
     */
    public void setBottomMargin(int height) {
        if (height < 0) {
            return;
        }
        LayoutParams layoutParams = (LayoutParams) container.getLayoutParams();
        layoutParams.bottomMargin = height;
        container.setLayoutParams(layoutParams);
    }

    /**
     * Only STATE_LOADING shows the progress indicator. An unknown value changes no view but is
     * still stored as the state.
     */
    public void setState(int newState) {
        if (state == newState) {
            return;
        }

        switch (newState) {
            case STATE_NORMAL: {
                progressBar.setVisibility(View.INVISIBLE);
                tipText.setText(hintNormal);
                break;
            }
            case STATE_READY: {
                progressBar.setVisibility(View.INVISIBLE);
                tipText.setText(hintReady);
                break;
            }
            case STATE_LOADING: {
                progressBar.setVisibility(View.VISIBLE);
                tipText.setText(hintLoading);
                break;
            }
        }

        state = newState;
    }
}
