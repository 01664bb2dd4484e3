/*
 * Builds one JobInfo from a response whose "data" object holds a job's fields. Every key is read
 * with getString or getInt, which throw when the key is missing; getInt also throws when the value
 * is not numeric. The catch then stops the filling, so the returned JobInfo has every earlier
 * setter applied and the later ones left at their defaults.
 */
package com.norreza.kubeijie.android.json;

import com.norreza.kubeijie.android.model.JobInfo;

import org.json.JSONObject;

public class JobDetailParser {

	/**
	 * Never returns null. Invalid text, or a missing "data" object, gives a JobInfo with no fields
	 * set.
	 */
	public static JobInfo parseJobDetail(String str) {
		JobInfo jobInfo = new JobInfo();

		JSONObject jsonObject = null;
		JSONObject dataObj = null;
		try {
			jsonObject = new JSONObject(str);
			dataObj = jsonObject.getJSONObject("data");
			jobInfo.setPositionId(dataObj.getString("position_id"));
			jobInfo.setPName(dataObj.getString("p_name"));
			jobInfo.setEnterpriseName(dataObj.getString("e_name"));
			jobInfo.setAvatar(dataObj.getString("e_id"));
			jobInfo.setReleaseTime(dataObj.getString("release_time"));
			// getInt accepts a number or a numeric string such as "30". Any other text throws, and
			// the parse ends at this field.
			jobInfo.setExpired(dataObj.getInt("release_day"));
			jobInfo.setJobType(dataObj.getString("num"));
			jobInfo.setEducationName(dataObj.getString("eduction_name"));
			jobInfo.setWorkCity(dataObj.getString("sex_name"));
			jobInfo.setJobCategory(dataObj.getString("p_nature_name"));
			jobInfo.setWorkPlace(dataObj.getString("work_place"));
			jobInfo.setSalary(dataObj.getString("work_province"));
			jobInfo.setJobDescription(dataObj.getString("work_city"));
			jobInfo.setWagesRange(dataObj.getString("work_area"));
			jobInfo.setWagesName(dataObj.getString("wages_name"));
			jobInfo.setWorkExperience(dataObj.getString("p_duty"));
			jobInfo.setWorkTime(dataObj.getString("e_contact"));
			jobInfo.setJobStatus(dataObj.getString("e_phone"));
			jobInfo.setEvaluation(dataObj.getString("e_address"));
			jobInfo.setUpdateTime(dataObj.getString("e_email"));
			jobInfo.setJobAddress(dataObj.getString("e_zipcode"));
			jobInfo.setOverdueFlag(dataObj.getString("is_overdue"));
			jobInfo.setJobTitle(dataObj.getString("uid"));
			jobInfo.setContactInfo(dataObj.getString("is_disable"));
			jobInfo.setViewCount(dataObj.getInt("wages"));
			jobInfo.setApplyCount(dataObj.getInt("p_nature"));
			jobInfo.setReviewCount(dataObj.getInt("sex"));
			jobInfo.setFavoriteCount(dataObj.getInt("eduction"));
			jobInfo.setShowStatus(dataObj.getInt("status"));

		} catch (Exception e) {
			e.printStackTrace();
		}

		return jobInfo;
	}

}
