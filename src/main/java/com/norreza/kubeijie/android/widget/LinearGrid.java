package com.norreza.kubeijie.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A non-scrolling grid for use inside list headers and rows: the adapter's cells are laid out in
 * rows of {@code line} columns, with dividers between rows and columns. The adapter is also kept
 * as this view's tag.
 */
public class LinearGrid extends LinearLayout {

    public interface GridAdapter {
        int getCount();

        View getView(int position, View convertView);
    }

    public interface GridItemClickListener {
        void onItemClick(View v, int position);
    }

    private GridAdapter adapter;
    private GridItemClickListener itemClickListener;
    private int line = 1;
    private float dividerHeight;
    private float dividerWidth;
    private int itemBackgroundRes;

    public LinearGrid(Context context) {
        this(context, null);
    }

    public LinearGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Columns per row. */
    public void setLine(int line) {
        this.line = line > 0 ? line : 1;
    }

    /** Space between rows, in dp. */
    public void setDividerHeight(float dividerHeight) {
        this.dividerHeight = dividerHeight;
    }

    /** Space between columns, in dp. */
    public void setDividerWidth(float dividerWidth) {
        this.dividerWidth = dividerWidth;
    }

    public void setItemBackgroundResource(int resId) {
        this.itemBackgroundRes = resId;
    }

    public void setOnItemClickListener(GridItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * mode 0 shares each row's width equally between its cells; any other mode keeps each cell's
     * own width (tag chips).
     */
    public void setAdapter(GridAdapter adapter, int mode) {
        this.adapter = adapter;
        setTag(adapter);
        refresh(mode);
    }

    /** Rebuilds every cell from the adapter. */
    public void refresh(int mode) {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        LinearLayout row = null;
        for (int i = 0; i < count; i++) {
            int column = i % line;
            if (column == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
                if (i > 0) {
                    rowParams.topMargin = dpToPx(dividerHeight);
                }
                addView(row, rowParams);
            }
            View cell = adapter.getView(i, null);
            if (itemBackgroundRes != 0) {
                cell.setBackgroundResource(itemBackgroundRes);
            }
            final int position = i;
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, position);
                    }
                }
            });
            LayoutParams params;
            if (mode == 0) {
                params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
            } else {
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            }
            if (column > 0) {
                params.leftMargin = dpToPx(dividerWidth);
            }
            row.addView(cell, params);
        }
        // Empty cells keep the last row's cells as wide as those of the full rows.
        if (mode == 0 && row != null && count % line != 0) {
            for (int i = count % line; i < line; i++) {
                LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
                params.leftMargin = dpToPx(dividerWidth);
                row.addView(new View(getContext()), params);
            }
        }
    }

    private int dpToPx(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
