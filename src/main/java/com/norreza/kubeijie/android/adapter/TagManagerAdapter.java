/*
 * Drives an expandable list of tag groups in which each child is a LinkItem with a check box, and
 * tracks the tags the user picks. A LinkItem's sort order also serves as its checked state: 1
 * draws the box checked and 0 draws it unchecked. onTagChecked updates the sort order whenever a
 * box changes, adding to or removing from selectedTags and selectedNames in step. A check made
 * when 10 or more names are already selected is undone with a toast. Each bound child box is
 * cached under a "group-child" key, so toggleTag can flip it from a row click, which runs the same
 * listener.
 */
package com.norreza.kubeijie.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.model.ItemGroup;
import com.norreza.kubeijie.android.model.LinkItem;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class TagManagerAdapter extends BaseExpandableListAdapter {
	
	private LayoutInflater inflater;
	
	private ArrayList<ItemGroup> groups;
	/**
	 * Uses the caller's lists as given and changes them in place, so the caller sees every
	 * selection change. A null argument gets a new empty list instead.
	 */
	private ArrayList<LinkItem> selectedTags;
	private ArrayList<String> selectedNames;
	/**
	 * Maps a group position to childCheckBoxes. Every group points to the same shared map, whose
	 * keys already carry the group in "group-child" form.
	 */
	private HashMap<Integer, HashMap<String, CompoundButton>> checkedMap;
	private HashMap<String, CompoundButton> childCheckBoxes;
	private Context context;
	
	public TagManagerAdapter(Context context, ArrayList<LinkItem> tags, ArrayList<String> tagNames) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		groups = new ArrayList<>();
		if(tags != null) {
			selectedTags = tags;
		} else {
			selectedTags = new ArrayList<>();
		}
		if (tagNames != null) {
			selectedNames = tagNames;
		} else {
			selectedNames = new ArrayList<>();
		}
		checkedMap = new HashMap<>();
		childCheckBoxes = new HashMap<>();
		
	}
	
	/**
	 * Titles are removed with List.remove(Object), so when two selected tags share a title only
	 * the first match is removed. The box is cached again at the end so that toggleTag finds it.
	 */
	private void onTagChecked(final int groupPosition, int childPosition,
			boolean checked, CompoundButton checkBox) {
		String tagName = ((LinkItem) groups.get(groupPosition).getItems().get(childPosition)).getTitle();
		LinkItem tag = (LinkItem) groups.get(groupPosition).getItems().get(childPosition);
		if(checked) {
			if (selectedNames.size() >= 10) {
				ToastUtil.show(context, context.getString(R.string.manager_lag));
				// Unchecking fires the box's listener again with checked false. That nested call
				// resets this tag's sort order to 0 before the return here.
				checkBox.setChecked(false);
				return;
			}
			tag.setSortOrder(1);
			selectedNames.add(tagName);
			selectedTags.add(tag);
		} else {
			tag.setSortOrder(0);
			selectedNames.remove(tagName);
			selectedTags.remove(tag);
		}
		childCheckBoxes.put(buildKey(groupPosition, childPosition), checkBox);
		checkedMap.put(groupPosition, childCheckBoxes);
	}
	
	/**
	 * For example, group 2, child 5 gives "2-5".
	 */
	private String buildKey(int parentPosition, int childPosition) {
		return parentPosition + "-" + childPosition;
	}
	
	/**
	 * Joins the names with commas and no spaces, giving "" when none are selected; for example,
	 * ["a", "b"] gives "a,b".
	 */
	public String getSelectedNames() {
		int stop;
		String names = "";
		if ((stop = selectedNames.size()) > 0) {
			for (int i = 0; i < stop; i++) {
				names = i == 0 ? selectedNames.get(i) : names + "," + selectedNames.get(i);
			}
		}
		return names;
	}
	
	/**
	 * The child must have been bound by getChildView first, so that a box is cached under its key.
	 * setChecked then fires the box's listener, so the selection lists update just as on a direct
	 * tap.
	 */
	public void toggleTag(int groupPosition, int childPosition) {
		CompoundButton checkBox = checkedMap.get(groupPosition).get(buildKey(groupPosition, childPosition));
		checkBox.setChecked(!checkBox.isChecked());
	}
	
	public void setGroups(ArrayList<ItemGroup> groups) {
		this.groups.clear();
		this.groups.addAll(groups);
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the live list, the same object passed to the constructor when one was given.
	 */
	public ArrayList<LinkItem> getSelectedTags() {
		return this.selectedTags;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).getItems().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View view, ViewGroup parent) {
		
		LinkItem item = (LinkItem) groups.get(groupPosition).getItems().get(childPosition);
		// The row shows the item's URL field, while onTagChecked records the item's title in
		// selectedNames.
		String tagName = item.getUrl();
		int locked = item.getSortOrder();
		TagChildHolder	holder;
		if (view == null) {
			view = inflater.inflate(R.layout.adapter_tagmanager_child, null);
			holder = new TagChildHolder(view);
		}
		
		// getTag works for both new and recycled views, because the TagChildHolder constructor
		// stores itself as the view's tag.
		holder = (TagChildHolder) view.getTag();
		holder.nameView.setText(tagName);
		// The listener is cleared before setChecked, so binding a recycled row does not fire
		// onTagChecked and change the selection.
		holder.checkBox.setOnCheckedChangeListener(null);
		
		if(locked == 1) {
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setChecked(false);
		}
		
		// Caches this box under its group and child key so that toggleTag can reach it later.
		childCheckBoxes.put(buildKey(groupPosition, childPosition), holder.checkBox);
		checkedMap.put(groupPosition, childCheckBoxes);
	
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				onTagChecked(groupPosition, childPosition, isChecked, buttonView);
				
			}
		}); 
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groups.get(groupPosition).getItems().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View view,
			ViewGroup parent) {
		TagGroupHolder	holder;
		if (view == null) {
			view = inflater.inflate(R.layout.adapter_tagmanager_group, null);
			holder = new TagGroupHolder(view);
		}
		holder = (TagGroupHolder) view.getTag();
		// The group's check box only mirrors whether the group is expanded; it plays no part in
		// tag selection.
		if (isExpanded) {
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setChecked(false);
		}
		holder.nameView.setText(groups.get(groupPosition).getName());
		return view;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class TagGroupHolder {
		public TextView nameView;
		public CheckBox checkBox; 
		
		public TagGroupHolder(View view) {
			nameView = (TextView) view.findViewById(R.id.tagmanager_group_textV);
			checkBox = (CheckBox) view.findViewById(R.id.tagmanager_group_IV);
			view.setTag(this);
		}
	}
	
	class TagChildHolder {
		public TextView nameView;
		public CheckBox checkBox; 
		
		public TagChildHolder(View view) {
			nameView = (TextView) view.findViewById(R.id.tagmanager_child);
			checkBox = (CheckBox) view.findViewById(R.id.tagmanager_check);
			view.setTag(this);
		}
	}
}
