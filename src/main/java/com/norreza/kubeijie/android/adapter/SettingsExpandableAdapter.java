/*
 * Backs an ExpandableListView with one group per Question, titled by getTitle. Each group's
 * children are the strings in the question's option array. A null groups list yields no groups,
 * and a question with null options yields no children and a null child. Group and child rows each
 * cache their TextView in the view's tag, so recycled rows skip the lookup.
 */
package com.norreza.kubeijie.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.model.Question;

import java.util.ArrayList;

public class SettingsExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Held by reference, so changes the caller makes appear on the next refresh.
     */
    private ArrayList<Question> groups;
    private LayoutInflater inflater;
    private Context context;

    public SettingsExpandableAdapter(Context context,
                                     ArrayList<Question> groups) {
        this.groups = groups;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the option string at childPosition, or null when either the list or that
        // question's options are null.
        return groups != null && groups.get(groupPosition).getOptions() != null ? groups
                .get(groupPosition).getOptions()[childPosition]
                : null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Every child reports id 0.
        return 0;
    }

    @Override
    public View getChildView(final int groupPosition,
                             final int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        // No null check is needed here because getChildrenCount reports zero for null options, so
        // no child view is requested.
        String option = groups.get(groupPosition).getOptions()[childPosition];
        TextView contentTextView = null;
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.adapter_more_setting_item, null);
            contentTextView = new TextView(context);
            contentTextView = (TextView) convertView
                    .findViewById(R.id.more_item_tv);
            // The tag holds the TextView itself, not a holder, and the cast below relies on that.
            convertView.setTag(contentTextView);

        } else {
            contentTextView = (TextView) convertView.getTag();
        }

        contentTextView.setText(option);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Example: a question with options {"A","B","C"} reports 3 children. A null options array
        // reports 0.
        return groups != null && groups.get(groupPosition).getOptions() != null ? groups
                .get(groupPosition).getOptions().length
                : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups != null ? groups.get(groupPosition) : null;
    }

    @Override
    public int getGroupCount() {
        return groups != null ? groups.size() : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are just positions. Because hasStableIds returns false, they are not treated
        // as stable across data changes.
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        Question questionGroup = groups.get(groupPosition);
        TextView contentTextView = null;
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.adapter_more_setting_group_item, null);
            contentTextView = new TextView(context);
            contentTextView = (TextView) convertView
                    .findViewById(R.id.more_group_item_tv);
            // Group rows use a different layout and view id than child rows, but they follow the
            // same tag-caching scheme.
            convertView.setTag(contentTextView);
        } else {
            contentTextView = (TextView) convertView.getTag();
        }

        contentTextView.setText(questionGroup.getTitle());

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child is selectable, so child click events are delivered to the list.
        return true;
    }
}
