package com.norreza.kubeijie.android.widget.flowlayout;

import android.view.View;

import java.util.List;

/**
 * Supplies the tags of a TagFlowLayout: one view per item of the list.
 */
public abstract class BaseTagAdapter<T> {
    private List<T> items;

    public BaseTagAdapter(List<T> items) {
        this.items = items;
    }

    public int getCount() {
        return items != null ? items.size() : 0;
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public abstract View getView(TagFlowParent parent, int position, T item);

    View getTagView(TagFlowParent parent, int position) {
        return getView(parent, position, getItem(position));
    }
}
