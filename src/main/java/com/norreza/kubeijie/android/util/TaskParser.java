/*
 * Builds a Resume from the "data" object of a JSON response. Each field is stored through the
 * setter shown beside it, and the key argument becomes the name.
 */
package com.norreza.kubeijie.android.util;

import org.json.JSONObject;

import com.norreza.kubeijie.android.model.Resume;

public class TaskParser {
	
	public static Resume parseTask(JSONObject obj, String key) {
		Resume resume = null;
		try {
			// Every key is read with the strict getters, so one missing key, or a non-numeric
			// work_num or model_id, throws and the method returns null.
			JSONObject data = obj.getJSONObject("data");
			String picPosition = data.getString("cash_status");
			String pictureUrl = data.getString("time_title");
			String email = data.getString("task_status_names");
			String marital = data.getString("share");
			String mobilePhone = data.getString("username");
			String linkTel = data.getString("mobile");
			int workYears = data.getInt("work_num");
			String jobCategory = data.getString("task_cash");
			int expectedSalary = data.getInt("model_id");
			String jobStatus = data.getString("task_title");
			String jobDesc = data.getString("money_cover");
			String companyName = data.getString("task_name");
			String uid = data.getString("uid");
			// The Resume is created only after all reads succeed, so a partly filled one is never
			// returned.
			resume = new Resume();
			resume.setName(key);
			resume.setJobTitle(picPosition);
			resume.setPolitics(pictureUrl);
			resume.setIntro(email);
			resume.setAvatar(marital);
			resume.setSchool(mobilePhone);
			resume.setBirthday(linkTel);
			resume.setBirthday(linkTel);
			resume.setExpectedSalary(workYears);
			resume.setAddress(jobCategory);
			resume.setAge(expectedSalary);
			resume.setEmail(jobStatus);
			resume.setMarital(jobDesc);
			resume.setNation(companyName);
			resume.setEducation(uid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resume;
	}
}
