/*
 * The constructor builds three fixed children: the label, the star container and the score text.
 * init and the fixed setters all rebuild the stars through build, then light them through
 * showSelected, which also records the lit count in selected. A star's tap handler compares its
 * own number with that field to decide between setting the score and clearing it.
 */
package com.norreza.kubeijie.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One rating row: a label, a number of stars and the score text. After init the stars are
 * tappable: tapping star n reports n, and tapping the highest lit star again clears the row and
 * reports 0. setScore/setEvaluate show a fixed score that cannot be changed.
 */
public class EvaluateLinear extends LinearLayout {

    public interface OnItemClickListener {
        void onItemClick(View view, int index);
    }

    /**
     * Colours of lit and unlit stars; the score text also uses the lit colour.
     */
    private static final int COLOR_ON = 0xFFFF7F00;
    private static final int COLOR_OFF = 0xFFCCCCCC;

    private TextView labelView;
    private LinearLayout starLayout;
    private TextView scoreView;
    private OnItemClickListener listener;
    private int selected;

    public EvaluateLinear(Context context) {
        this(context, null);
    }

    public EvaluateLinear(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        labelView = new TextView(context);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        labelView.setTextColor(0xFF444444);
        addView(labelView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        starLayout = new LinearLayout(context);
        starLayout.setOrientation(HORIZONTAL);
        addView(starLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        scoreView = new TextView(context);
        scoreView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        scoreView.setTextColor(COLOR_ON);
        LayoutParams scoreParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // An 8dp gap, converted with the screen density and truncated to whole pixels.
        scoreParams.leftMargin = (int) (8 * getResources().getDisplayMetrics().density);
        addView(scoreView, scoreParams);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** Tappable row of count stars, none lit. */
    public void init(int count, String label) {
        build(count, label, true);
        showSelected(0);
        scoreView.setText("");
    }

    /** Fixed row: stars lit up to stars, the score as text. */
    public void setScore(int count, int stars, double score, String label) {
        show(count, stars, String.valueOf(score), label);
    }

    /** Same as setScore, for a float score (shown as the float it is). */
    public void setEvaluate(int count, int stars, float score, String label) {
        show(count, stars, String.valueOf(score), label);
    }

    private void show(int count, int stars, String score, String label) {
        build(count, label, false);
        showSelected(stars);
        scoreView.setText(score);
    }

    private void build(int count, String label, boolean clickable) {
        labelView.setText(label);
        // A null or empty label hides the label view, so it leaves no gap.
        labelView.setVisibility(label == null || label.isEmpty() ? GONE : VISIBLE);
        // Old stars are removed first, so calling init or setScore again replaces the row instead
        // of adding to it.
        starLayout.removeAllViews();
        for (int i = 1; i <= count; i++) {
            TextView star = new TextView(getContext());
            star.setText("\u2605");
            star.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            star.setPadding(4, 0, 4, 0);
            // Each star's content description is its 1-based number.
            star.setContentDescription(String.valueOf(i));
            if (clickable) {
                final int index = i;
                star.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // E.g. with 3 stars lit, tapping star 3 gives 0 and clears the row, while
                        // tapping star 2 gives 2. The listener receives this whole row as its
                        // view, not the star.
                        int value = (index == selected) ? 0 : index;
                        showSelected(value);
                        scoreView.setText(value == 0 ? "" : String.valueOf(value));
                        if (listener != null) {
                            listener.onItemClick(EvaluateLinear.this, value);
                        }
                    }
                });
            }
            starLayout.addView(star);
        }
    }

    /**
     * Child i is lit when i < value, so value 0 lights none and any value of count or more lights
     * them all.
     */
    private void showSelected(int value) {
        selected = value;
        for (int i = 0; i < starLayout.getChildCount(); i++) {
            ((TextView) starLayout.getChildAt(i)).setTextColor(i < value ? COLOR_ON : COLOR_OFF);
        }
    }
}
