/*
 * A pull-to-refresh header whose visible height is set from outside and which shows one of three
 * states: normal, ready to release, and refreshing. Its inflated content starts at height 0, so it
 * stays hidden until setVisiableHeight grows it. setState swaps the tip text and either animates
 * the arrow between positions or replaces it with a progress indicator, choosing the arrow
 * animation from the state it leaves.
 */
package com.norreza.kubeijie.android.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norreza.kubeijie.android.R;

public class RefreshHeader extends LinearLayout {

    public final static int STATE_NORMAL = 0;
    public final static int STATE_READY = 1;
    public final static int STATE_REFRESHING = 2;

    private RelativeLayout contentContainer;
    private ImageView arrowImage;
    private View progressBar;
    private TextView tipText;
    private TextView timeText;
    private ViewGroup headerView;

    /**
     * Read by setState to choose the arrow transition from the previous state, so it is assigned
     * only after the switch.
     */
    private int state = STATE_NORMAL;

    private Animation rotateUp;
    private Animation rotateDown;

    public RefreshHeader(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        headerView = (LinearLayout) View.inflate(context, R.layout.layout_xlistview_header, null);
        // A height of 0 keeps the header collapsed until setVisiableHeight is called.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        addView(headerView, lp);
        contentContainer = (RelativeLayout) headerView.findViewById(R.id.header_content);

        // Looked up from this view rather than headerView; this finds the same children because
        // headerView is its only child.
        arrowImage = (ImageView) findViewById(R.id.iv_header_arrow);
        tipText = (TextView) findViewById(R.id.tv_header_tip);
        timeText = (TextView) findViewById(R.id.tv_header_lasttime);
        progressBar = findViewById(R.id.pb_header_progress);
        progressBar.setVisibility(View.INVISIBLE);

        // Both rotations pivot on the arrow's centre, last 180 ms and keep their end pose through
        // fillAfter. The arrow therefore stays flipped after rotateUp until rotateDown or
        // clearAnimation undoes it.
        rotateUp = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateUp.setDuration(180);
        rotateUp.setFillAfter(true);
        rotateDown = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateDown.setDuration(180);
        rotateDown.setFillAfter(true);
    }

    public RelativeLayout getContainer() {
        return contentContainer;
    }

    /**
     * Returns the laid-out height, so a new setVisiableHeight shows up here only after the next
     * layout pass.
     */
    public int getVisiableHeight() {
        return headerView.getHeight();
    }

    public void setState(int newState) {
        if (newState == state) {
            return;
        }

        switch (newState) {
            case STATE_NORMAL: {
                progressBar.setVisibility(View.INVISIBLE);
                arrowImage.setVisibility(View.VISIBLE);

                // Coming from READY, the arrow is flipped and rotates back. Coming from
                // REFRESHING, it was hidden without animation, so clearing is enough.
                if (state == STATE_READY) {
                    arrowImage.startAnimation(rotateDown);
                }
                if (state == STATE_REFRESHING) {
                    arrowImage.clearAnimation();
                }

                tipText.setText("下拉刷新");
                break;
            }
            case STATE_READY: {
                progressBar.setVisibility(View.INVISIBLE);
                arrowImage.setVisibility(View.VISIBLE);
                // Any running rotation is cleared first so rotateUp starts from the unflipped
                // pose.
                arrowImage.clearAnimation();
                arrowImage.startAnimation(rotateUp);
                tipText.setText("松开刷新数据");
                break;
            }
            case STATE_REFRESHING: {
                progressBar.setVisibility(View.VISIBLE);
                arrowImage.clearAnimation();
                arrowImage.setVisibility(View.INVISIBLE);
                tipText.setText("正在刷新");
                break;
            }
        }

        state = newState;
    }

    public void setTime(String timeString) {
        timeText.setText(timeString);
    }

    /**
     * Negative heights are clamped to 0, so a drag computation that overshoots to -15 just
     * collapses the header.
     */
    public void setVisiableHeight(int height) {
        if (height < 0) {
            height = 0;
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerView.getLayoutParams();
        lp.height = height;
        headerView.setLayoutParams(lp);
    }
}
