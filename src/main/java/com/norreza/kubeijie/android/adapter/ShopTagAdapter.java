/*
 * Feeds shop tag labels to a LinearGrid, one inflated cell per tag, with an optional count label
 * in every cell. setTags sets both the list and the count flag, and getView reads them through a
 * holder kept in each cell's tag.
 */
package com.norreza.kubeijie.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.widget.LinearGrid;

import java.util.ArrayList;

public class ShopTagAdapter implements LinearGrid.GridAdapter {

    private LayoutInflater inflater;
    private ArrayList<String> tags;
    private Context context;
    private boolean showCount = false;

    public ShopTagAdapter(Context context) {

        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        // Before any tags are set, the grid gets zero cells.
        return tags == null ? 0 : tags.size();
    }

    @Override
    public View getView(int position, View convertView) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.adapter_shops_tag, null);

            holder.countText = (TextView) convertView.findViewById(R.id.gth);
            holder.tagText = (TextView) convertView.findViewById(R.id.shops_tag);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The flag applies to all cells alike and is reapplied on every bind, so recycled cells
        // follow the current setting.
        if (showCount) {
            holder.countText.setVisibility(View.VISIBLE);
        } else {
            holder.countText.setVisibility(View.GONE);
        }

        holder.tagText.setText(tags.get(position));

        return convertView;
    }

    /**
     * Keeps the given list itself rather than a copy, and requests no refresh.
     */
    public void setTags(ArrayList<String> tags, boolean showCount) {
        this.showCount = showCount;
        this.tags = tags;

    }

    class ViewHolder {
        TextView tagText;
        TextView countText;
    }
}
