/*
 * setRank clears the row and adds the level text in grey. Then each of the three counts gets one
 * TextView that repeats its mark that many times, in that count's own colour.
 */
package com.norreza.kubeijie.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norreza.kubeijie.android.model.PageInfo;

/**
 * A shop's credit rank: its level text, then one mark per diamond (PageInfo.pageIndex), crown
 * (totalPages) and gold crown (pageSize).
 */
public class PinRankLinear extends LinearLayout {

    public PinRankLinear(Context context) {
        this(context, null);
    }

    public PinRankLinear(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setRank(PageInfo rank, String levelText) {
        removeAllViews();
        if (levelText != null && !levelText.isEmpty()) {
            addMark(levelText + " ", 0xFF444444);
        }
        // With no rank, only the level text, if any, is shown.
        if (rank == null) {
            return;
        }
        addMarks("\u25C6", rank.getPageIndex(), 0xFF4A90D9);
        addMarks("\u265B", rank.getTotalPages(), 0xFFF5A623);
        addMarks("\u265B", rank.getPageSize(), 0xFFE53935);
    }

    private void addMarks(String mark, int count, int color) {
        // A zero or negative count adds no view at all; a count of 3 gives one TextView holding
        // three marks.
        if (count <= 0) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            builder.append(mark);
        }
        addMark(builder.toString(), color);
    }

    private void addMark(String text, int color) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        addView(view);
    }
}
