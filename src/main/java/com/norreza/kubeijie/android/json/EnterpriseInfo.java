/*
 * Parses a JSON array text into a list of EnterpriseInfo objects. Each object has four string
 * fields that are only read through getters. There are no setters, so parseList is the only place
 * those fields get values.
 */
package com.norreza.kubeijie.android.json;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnterpriseInfo {
	private String entryId;
	private String entryName;
	private String intro;
	private String addTime;

	/**
	 * 解析JSON数据
	 */
	public static List<EnterpriseInfo> parseList(String str) {
		List<EnterpriseInfo> items = new ArrayList<EnterpriseInfo>();

		EnterpriseInfo item;
		JSONArray data = null;
		JSONObject object = null;
		// Text that is not a JSON array makes the constructor throw. The trace is printed and the
		// empty list is returned, so callers never get null.
		try {
			data = new JSONArray(str);
			if (data != null && data.length() > 0) {
				for (int i = 0; i < data.length(); i++) {
					item = new EnterpriseInfo();
					object = data.optJSONObject(i);
					// optString gives an empty string for a missing key instead of throwing, so a
					// parsed entry never has a null field.
					item.entryId = object.optString("e_id");
					item.entryName = object.optString("e_name");
					item.intro = object.optString("e_intro");
					item.addTime = object.optString("add_time");
					items.add(item);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return items;
	}

	public String getEntryId() {
		return entryId;
	}

	public String getEntryName() {
		return entryName;
	}

	public String getIntro() {
		return intro;
	}

	public String getAddTime() {
		return addTime;
	}

}
