/*
 * Parses a job list response into one JobListing wrapper whose items list holds one JobListing per
 * entry of the "data" array. The wrapper's own fields stay unset; only its items carry data. The
 * response's "status" must equal 1. Every other outcome returns null: another status, a missing or
 * empty array, or invalid text. Callers must therefore check for null before calling getItems.
 */
package com.norreza.kubeijie.android.json;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobListing {
	private String pName;
	private String eName;
	private String positionId;
	private String wages;
	private String workProvince;
	private String workCity;
	private String workArea;
	private String releaseTime;
	private String workAddress;
	private String wagesName;
	/**
	 * Only set on the wrapper returned by parseJobList. Every element inside that list has this
	 * field null.
	 */
	private List<JobListing> items;

	public static JobListing parseJobList(String str) {
		JobListing jobListing = new JobListing();

		JobListing item;
		JSONArray data = null;
		JSONObject object = null;
		boolean flag = true;
		try {
			object = new JSONObject(str);
			// optInt gives 0 when "status" is absent, so a response without it is treated like a
			// failure and yields null.
			int status = object.optInt("status");
			if (status == 1) {
				flag = true;
			} else {
				flag = false;
			}

			if (flag) {
				data = object.optJSONArray("data");
				// optJSONArray returns null when "data" is missing or is not an array, which leads
				// to the null return.
				if (data != null && data.length() > 0) {

					List<JobListing> items2 = new ArrayList<JobListing>();
					for (int i = 0; i < data.length(); i++) {

						item = new JobListing();
						// Reuses the outer variable, since the top-level object is no longer
						// needed once the array has been taken.
						object = data.optJSONObject(i);
						// optString fills missing keys with an empty string, so these fields are
						// never null for a parsed entry.
						item.setPName(object.optString("p_name"));
						item.setEName(object.optString("e_name"));
						item.setPositionId(object.optString("position_id"));
						item.setWages(object.optString("wages"));
						item.setWorkProvince(object.optString("work_province"));
						item.setWorkCity(object.optString("work_city"));
						item.setWorkArea(object.optString("work_area"));
						item.setReleaseTime(object.optString("release_time"));
						item.setWorkAddress(object.optString("work_address"));
						item.setWagesName(object.optString("wages_name"));

						items2.add(item);

					}
					
					jobListing.setItems(items2);
					
					return jobListing;
				} else {
					return null;
				}
			} else {

				return null;
			}
		} catch (JSONException e) {
		}
		// A JSONException is swallowed without logging and falls through to this null.
		return null;
	}

	public String getPositionId() {
		return positionId;
	}

	public void setItems(List<JobListing> items) {
		this.items = items;
	}

	public List<JobListing> getItems() {
		return items;
	}

	public void setPositionId(String positionId) {
		this.positionId = positionId;
	}

	public String getPName() {
		return pName;
	}

	public void setPName(String pName) {
		this.pName = pName;
	}

	public String getEName() {
		return eName;
	}

	public void setEName(String eName) {
		this.eName = eName;
	}

	public String getReleaseTime() {
		return releaseTime;
	}

	public void setWages(String wages) {
		this.wages = wages;
	}

	public String getWorkAddress() {
		return workAddress;
	}

	public void setWorkProvince(String workProvince) {
		this.workProvince = workProvince;
	}

	public String getWagesName() {
		return wagesName;
	}

	public void setWorkCity(String workCity) {
		this.workCity = workCity;
	}

	public void setWorkArea(String workArea) {
		this.workArea = workArea;
	}

	public void setReleaseTime(String releaseTime) {
		this.releaseTime = releaseTime;
	}

	public void setWorkAddress(String workAddress) {
		this.workAddress = workAddress;
	}

	public void setWagesName(String wagesName) {
		this.wagesName = wagesName;
	}

}
