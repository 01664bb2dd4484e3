/*
 * Two equal-width tabs are built in the constructor, and this view is the click listener of both.
 * Each TextView's selected flag records whether that tab is open. onClick reads the flag, closes
 * both tabs, then opens the tapped tab only if it was closed, so at most one tab is open at a
 * time.
 */
package com.norreza.kubeijie.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norreza.kubeijie.android.R;

/**
 * A bar of two choice tabs above a list. Tapping a tab opens it (and closes the other one), tapping
 * the open tab closes it; each change is reported to the listener. resetChoice closes both without
 * a report.
 */
public class ChoiceHeadView extends LinearLayout implements View.OnClickListener {
    private TextView oneView;
    private TextView twoView;
    private ChoiceHeadListener listener;

    public ChoiceHeadView(Context context) {
        this(context, null);
    }

    public ChoiceHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundResource(R.color.white);
        oneView = createTab(context);
        twoView = createTab(context);
    }

    private TextView createTab(Context context) {
        TextView tab = new TextView(context);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tab.setTextColor(getResources().getColor(R.color.base_black));
        tab.setOnClickListener(this);
        // 44dp is converted to pixels with the screen density, so the bar has the same physical
        // height on every screen.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44,
                getResources().getDisplayMetrics());
        addView(tab, new LayoutParams(0, height, 1));
        return tab;
    }

    public void setOneText(String text) {
        oneView.setText(text + " ▼");
    }

    public void setTwoText(String text) {
        twoView.setText(text + " ▼");
    }

    public void setOnChoiceChangeListener(ChoiceHeadListener listener) {
        this.listener = listener;
    }

    public void resetChoice() {
        setOpen(oneView, false);
        setOpen(twoView, false);
    }

    /**
     * Keeps the selected flag, which onClick reads, in step with the text colour.
     */
    private void setOpen(TextView tab, boolean open) {
        tab.setSelected(open);
        tab.setTextColor(getResources().getColor(open ? R.color.title_color : R.color.base_black));
    }

    @Override
    public void onClick(View v) {
        // Read before resetChoice clears the flag. E.g. tapping the open first tab gives open
        // false, so both tabs end closed and onOneChoiceChanged(false) is reported.
        boolean open = !v.isSelected();
        resetChoice();
        setOpen((TextView) v, open);
        if (listener == null) {
            return;
        }
        // Only the two tabs use this listener, so any click not from the first tab comes from the
        // second.
        if (v == oneView) {
            listener.onOneChoiceChanged(open);
        } else {
            listener.onTwoChoiceChanged(open);
        }
    }

    public interface ChoiceHeadListener {
        void onOneChoiceChanged(boolean show);

        void onTwoChoiceChanged(boolean show);
    }
}
