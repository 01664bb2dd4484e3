/*
 * Builds Resume objects from task entries, filling the Resume slots that JsonModelParser's
 * toFeedItem reads and toTaskInfo writes. Unlike the JsonModelParser loaders, it does not catch
 * errors on required keys. A missing key throws JSONException to the caller, and no list is
 * returned.
 */
package com.norreza.kubeijie.android.json;

import com.norreza.kubeijie.android.model.PersonName;
import com.norreza.kubeijie.android.model.Resume;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskParser {

	/**
	 * Reads exactly length entries, so the caller must pass at most dataArray.length(). A larger
	 * value makes getJSONObject throw, and a smaller one skips the tail.
	 */
	public static ArrayList<Resume> parseTasks(JSONArray dataArray, int length)
			throws JSONException {
		ArrayList<Resume> feedItems = new ArrayList<Resume>();
		JSONObject dataObj = null;
		for (int i = 0; i < length; i++) {
			dataObj = dataArray.getJSONObject(i);

			Resume taskInfo = new Resume();
			taskInfo.setName(dataObj.getString("task_id"));
			taskInfo.setAge(dataObj.getInt("model_id"));
			taskInfo.setEmail(dataObj.getString("task_title"));
			taskInfo.setAddress(dataObj.getString("task_cash"));
			taskInfo.setWorkYears(dataObj.getInt("task_type"));
			taskInfo.setExpectedSalary(dataObj.getInt("work_num"));
			taskInfo.setEducation(dataObj.getString("uid"));
			taskInfo.setJobTitle(dataObj.getString("cash_status"));
			// is_favor is optional and defaults to 1 when it is missing or not an int.
			try {
				taskInfo.setStatus(dataObj.getInt("is_favor"));
			} catch (Exception e) {
				taskInfo.setStatus(1);
			}
			taskInfo.setSchool(dataObj.getString("username"));
			taskInfo.setBirthday(dataObj.getString("mobile"));
			taskInfo.setNation(dataObj.getString("task_name"));
			taskInfo.setPolitics(dataObj.getString("time_title"));
			taskInfo.setMarital(dataObj.getString("money_cover"));
			taskInfo.setIntro(dataObj.getString("task_status_names"));
			taskInfo.setAvatar(dataObj.getString("share"));

			PersonName[] perArray = null;
			try {
				// A missing or non-array "ico" key is ignored without logging, so the task is
				// added without certificates.
				JSONArray icoArray = dataObj.getJSONArray("ico");
				if (icoArray != null) {
					// One slot per "ico" element. An element that fails to parse leaves its slot
					// null and only prints the error.
					perArray = new PersonName[icoArray.length()];
					for (int j = 0; j < icoArray.length(); j++) {
						try {
							if (icoArray.getJSONObject(j) != null) {
								PersonName per = new PersonName();
								JSONObject icoObject = icoArray.getJSONObject(j);
								per.setNickName(icoObject.getString("item_id"));
								per.setFirstName(icoObject
										.getString("item_name"));
								perArray[j] = per;
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (perArray != null) {
						taskInfo.setCertificates(perArray);
					}
				}
			} catch (Exception e) {
			}

			feedItems.add(taskInfo);
		}

		return feedItems;
	}

}
