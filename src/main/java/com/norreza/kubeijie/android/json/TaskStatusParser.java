/*
 * Turns a task-status JSON array into a two-level tree of TreeItem objects. Each group carries its
 * "name" as title and "view" as code, and its children are the statuses listed in its "type"
 * array. Every key is required: any missing one throws JSONException out of the method, and no
 * partial list is returned.
 */
package com.norreza.kubeijie.android.json;

import com.norreza.kubeijie.android.model.TreeItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskStatusParser {

	public static ArrayList<TreeItem> parseStatusGroups(JSONArray taskStatusArray) throws JSONException {
		int length = taskStatusArray.length();

		ArrayList<TreeItem> groups = new ArrayList<TreeItem>();
		for (int i = 0; i < length; i++) {
			TreeItem group = new TreeItem();

			JSONObject dataObject = taskStatusArray.getJSONObject(i);
			String groupName = dataObject.getString("name");
			String groupCode = dataObject.getString("view");
			group.setTitle(groupName);
			group.setCode(groupCode);

			// A group with an empty "type" array still gets an empty children list, never null.
			JSONArray typeArray = dataObject.getJSONArray("type");
			int itemSize = typeArray.length();
			ArrayList<TreeItem> sections = new ArrayList<TreeItem>();

			for (int j = 0; j < itemSize; j++) {
				JSONObject sectionObject = typeArray.getJSONObject(j);
				TreeItem section = new TreeItem();

				String sectionName = sectionObject.getString("status_name");
				String sectionCode = sectionObject.getString("task_status");
				section.setTitle(sectionName);
				section.setCode(sectionCode);

				sections.add(section);
			}

			group.setChildren(sections);
			groups.add(group);
		}

		return groups;
	}
}
