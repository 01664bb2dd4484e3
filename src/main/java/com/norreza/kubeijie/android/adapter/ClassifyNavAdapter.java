/*
 * Drives a two-level expandable navigation list. Each group is a PagedList, whose getPage value
 * serves as an icon resource; its items are Section children, whose getId serves as an icon
 * resource. setSelection stores one group index and one child index, then redraws. A group or
 * child row is highlighted, with selected state and a gray background instead of white, when its
 * index equals the stored one for its level. Group rows also show connector lines and an arrow
 * depending on their position.
 */
package com.norreza.kubeijie.android.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.model.PagedList;
import com.norreza.kubeijie.android.model.Section;

import java.util.ArrayList;

public class ClassifyNavAdapter extends BaseExpandableListAdapter {
    private LayoutInflater inflater;
    private ArrayList<PagedList> groups;
    /**
     * Group 0 starts highlighted, and no child does, since -1 matches no child index.
     */
    private int selectedGroupPosition = 0;
    private int selectedChildPosition = -1;

    /**
     * Keeps the given list by reference, so groups added to it later appear after a redraw.
     */
    public ClassifyNavAdapter(Context context, ArrayList<PagedList> groups){
        inflater = LayoutInflater.from(context);
        this.groups = groups;
    }

    /**
     * Both indices are replaced together and the whole list redraws, so each call moves the
     * highlight; -1 in either slot matches no row at that level.
     */
    public void setSelection(int groupPosition, int childPosition){
        this.selectedGroupPosition = groupPosition;
        this.selectedChildPosition = childPosition;
        notifyDataSetChanged();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Expects the group's items list to be non-null, whereas getChildrenCount counts a null
        // items list as zero children.
        return this.groups.get(groupPosition).getItems().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition,
                             int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        // Children are cast to Section, so a group's items must hold Section objects.
        Section section = (Section)groups.get(groupPosition).getItems().get(childPosition);
        ViewHolder groupHolder;
        if(convertView == null){
            groupHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_classify_nav_item, null);
            groupHolder.iconView = (ImageView)convertView.findViewById(R.id.classify_item_img);
            groupHolder.titleView = (TextView)convertView.findViewById(R.id.classify_item_tv);
            convertView.setTag(groupHolder);
        }else{
            groupHolder = (ViewHolder)convertView.getTag();
        }
        // The Section id is applied as a background resource, so it must be a valid drawable or
        // color resource id.
        groupHolder.iconView.setBackgroundResource(section.getId());
        groupHolder.titleView.setText(section.getTitle());
        // The highlight depends only on the child index: the caller passes group -1 for a child,
        // and only group 0 has children.
        if(this.selectedChildPosition == childPosition){
            groupHolder.iconView.setSelected(true);
            groupHolder.titleView.setSelected(true);
            convertView.setBackgroundResource(R.color.new_gary);
        }else{
            groupHolder.iconView.setSelected(false);
            groupHolder.titleView.setSelected(false);
            convertView.setBackgroundResource(R.color.white);
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns 0 when groups is null or when the group's items list is null; otherwise it
        // returns the items size.
        return this.groups != null ? this.groups.get(groupPosition).getItems()==null?0: this.groups.get(groupPosition).getItems().size() :0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.groups!=null?this.groups.size():0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition,
                             boolean isExpanded, View convertView, ViewGroup parent) {
        PagedList pagedList = this.groups.get(groupPosition);
        ViewHolder groupHolder;
        if(convertView == null){
            groupHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_classify_nav_group_item, null);
            groupHolder.iconView = (ImageView)convertView.findViewById(R.id.classify_group_item_img);
            groupHolder.titleView = (TextView)convertView.findViewById(R.id.classify_group_item_tv);
            groupHolder.redDotView = convertView.findViewById(R.id.circle_red);
            groupHolder.lineTopView = convertView.findViewById(R.id.line_top);
            groupHolder.lineBottomView = convertView.findViewById(R.id.line_buttom);
            groupHolder.arrowView = convertView.findViewById(R.id.jiantou);
            convertView.setTag(groupHolder);
        }else{
            groupHolder = (ViewHolder)convertView.getTag();
        }
        // All three decorations are hidden first, so a recycled row keeps no line or arrow from
        // its previous position. Group 0 then shows only the bottom line, and other groups show
        // both lines and the arrow.
        groupHolder.lineTopView.setVisibility(View.INVISIBLE);
        groupHolder.lineBottomView.setVisibility(View.INVISIBLE);
        groupHolder.arrowView.setVisibility(View.INVISIBLE);
        if(groupPosition == 0) {
            groupHolder.lineBottomView.setVisibility(View.VISIBLE);
        }
        else{
            groupHolder.lineTopView.setVisibility(View.VISIBLE);
            groupHolder.lineBottomView.setVisibility(View.VISIBLE);
            groupHolder.arrowView.setVisibility(View.VISIBLE);
        }
        // The red dot is hidden on every group row.
        groupHolder.redDotView.setVisibility(View.GONE);
        // A page value of 0 means no icon, and the view is removed from layout; any other value is
        // used as the background resource.
        if(pagedList.getPage() == 0){
            groupHolder.iconView.setVisibility(View.GONE);
        }else {
            groupHolder.iconView.setVisibility(View.VISIBLE);
            groupHolder.iconView.setBackgroundResource(pagedList.getPage());
        }
        groupHolder.titleView.setText(pagedList.getTitle());
        Log.e("", "getGroupView: "+this.selectedGroupPosition );
        if(this.selectedGroupPosition == groupPosition){
            groupHolder.iconView.setSelected(true);
            groupHolder.titleView.setSelected(true);
            convertView.setBackgroundResource(R.color.new_gary);
        }else{
            groupHolder.iconView.setSelected(false);
            groupHolder.titleView.setSelected(false);
            convertView.setBackgroundResource(R.color.white);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they are reported as not stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    class ViewHolder {
        ImageView iconView;
        TextView titleView;
        View redDotView;
        View lineTopView;
        View lineBottomView;
        View arrowView;
    }
}
