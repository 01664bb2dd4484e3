/*
 * Holds a generic item list for BaseAdapter subclasses, which supply getView. Every mutator calls
 * notifyDataSetChanged after changing the list.
 */
package com.norreza.kubeijie.android.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

protected List<T> items;
protected Context context;

public BaseListAdapter(Context context) {
this.context = context;
items=new ArrayList<T>();
}

public void removeItem(int position) {
// Positions at or past the end are ignored. A negative position still throws from the list.
if (position >= items.size())
return;
items.remove(position);
notifyDataSetChanged();
}

public void replaceItems(List<T> items) {
this.items.clear();
addItems(items);
}

/**
 * Returns the live list, so edits made through it skip the change notification.
 */
public List<T> getItems() {
return items;
}

public void addItems(List<T> items) {
this.items.addAll(items);
notifyDataSetChanged();
}

@Override
public int getCount() {
return this.items.size();
}


@Override
public T getItem(int position) {
// Returns null for an empty list. Any other out-of-range position throws.
return (items == null || items.size() <= 0) ? null : items.get(position);
}


@Override
public long getItemId(int position) {
return 0;
}

}
