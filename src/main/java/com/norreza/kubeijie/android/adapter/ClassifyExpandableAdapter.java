/*
 * Feeds an expandable list with one group per ItemList in groups and one child row per entry of
 * that group's getItems, each child read as a Section. setGroups swaps in a new list and notifies;
 * refresh only notifies, for when the held list or its items changed in place. Group and child ids
 * are plain positions, which is why hasStableIds returns false.
 */
package com.norreza.kubeijie.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.model.ItemList;
import com.norreza.kubeijie.android.model.Section;

import java.util.ArrayList;

/**
 * Personal-center menu of the left menu: one group per ItemList, one row per Section with its
 * icon (Section.getId) and title.
 */
public class ClassifyExpandableAdapter extends BaseExpandableListAdapter {
    private LayoutInflater inflater;
    private ArrayList<ItemList> groups;

    public ClassifyExpandableAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setGroups(ArrayList<ItemList> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose getItems is null counts as having no children, so getChild is never asked
        // for its rows.
        ItemList group = groups.get(groupPosition);
        return group.getItems() == null ? 0 : group.getItems().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // No null check here: this is only reached for a childPosition below getChildrenCount,
        // which is 0 when getItems is null.
        return groups.get(groupPosition).getItems().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups (the first child of every group has id 0).
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The image, red circle and top line are hidden only when a row is inflated; nothing
            // here shows them again, so recycled group views keep them hidden.
            convertView = inflater.inflate(R.layout.adapter_classify_nav_group_item, null);
            convertView.findViewById(R.id.classify_group_item_img).setVisibility(View.GONE);
            convertView.findViewById(R.id.circle_red).setVisibility(View.GONE);
            convertView.findViewById(R.id.line_top).setVisibility(View.INVISIBLE);
        }
        ((TextView) convertView.findViewById(R.id.classify_group_item_tv)).setText(groups.get(groupPosition).getTitle());
        // Set on every bind, since a recycled view may come from a group in the other expanded
        // state.
        convertView.findViewById(R.id.jiantou).setSelected(isExpanded);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_classify_nav_item, null);
        }
        // Every element of getItems must be a Section, or this cast throws ClassCastException;
        // Section.getId is then used as a drawable resource id for the icon background.
        Section section = (Section) getChild(groupPosition, childPosition);
        ((ImageView) convertView.findViewById(R.id.classify_item_img)).setBackgroundResource(section.getId());
        ((TextView) convertView.findViewById(R.id.classify_item_tv)).setText(section.getTitle());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets child rows receive clicks.
        return true;
    }
}
