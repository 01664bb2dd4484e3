// Stand-in for DynamicListAdapter (com.listview.adapter), the adapter base of the waterfall view
// library: subclasses give the item count and views; notifications make WaterfallFlowView lay the
// items out again.
package com.listview.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class DynamicListAdapter extends BaseAdapter {

    public abstract int getItemCount();

    public abstract View getItemView(int position, View convertView, ViewGroup parent);

    @Override
    public int getCount() {
        return getItemCount();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, convertView, parent);
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    public void notifyItemRemoved(int position) {
        notifyDataSetChanged();
    }

    public void notifyItemsAppended(int count) {
        notifyDataSetChanged();
    }
}
