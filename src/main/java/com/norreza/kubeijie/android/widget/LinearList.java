/*
 * The adapter's getView builds every row anew, and each row gets a click handler that holds its
 * position. The observer registered on the adapter calls bindRows on each data change, so a
 * notifyDataSetChanged rebuilds all the rows.
 */
package com.norreza.kubeijie.android.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A vertical, non-scrolling list: one child view per adapter row, rebuilt when the adapter's data
 * changes. Row taps go to the LinearListItemClickListener.
 */
public class LinearList extends LinearLayout {

    public interface LinearListItemClickListener {
        void onItemClick(LinearList parent, View view, int position);
    }

    private ListAdapter adapter;
    private LinearListItemClickListener listener;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            bindRows();
        }
    };

    public LinearList(Context context) {
        this(context, null);
    }

    public LinearList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnItemClickListener(LinearListItemClickListener listener) {
        this.listener = listener;
    }

    public void setAdapter(ListAdapter adapter) {
        // The old adapter is unregistered first, so its later changes stop rebuilding this list.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        bindRows();
    }

    private void bindRows() {
        removeAllViews();
        // A null adapter leaves the list empty.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            // convertView is null, so no row is recycled; this LinearList is passed as the parent.
            final View row = adapter.getView(i, null, this);
            final int position = i;
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(LinearList.this, row, position);
                    }
                }
            });
            addView(row);
        }
    }
}
