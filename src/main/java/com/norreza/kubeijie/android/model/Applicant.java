/*
 * Holds one resume-list row, read entirely in the constructor from its JSON object. The fields
 * have only getters, so a row never changes after parsing.
 */
package com.norreza.kubeijie.android.model;

import com.norreza.kubeijie.android.util.JsonWrapper;

import org.json.JSONObject;

/**
 * One row of the resume list (m.php?do=resume view=list): uid, industry_name, school, wages_name,
 * work_place, eduction_name and user_pic, the same keys the home page's talent feed reads.
 */
public class Applicant {
    private String uid;
    private String industry;
    private String school;
    private String wages;
    private String workPlace;
    private String education;
    private String userPic;

    /**
     * Every field is read as a string through JsonWrapper.getString2, using the server's key as
     * written, eduction_name included. No value is converted or checked here, so uid, for one,
     * stays text.
     */
    public Applicant(JSONObject json) {
        JsonWrapper wrapper = new JsonWrapper(json);
        uid = wrapper.getString2("uid");
        industry = wrapper.getString2("industry_name");
        school = wrapper.getString2("school");
        wages = wrapper.getString2("wages_name");
        workPlace = wrapper.getString2("work_place");
        education = wrapper.getString2("eduction_name");
        userPic = wrapper.getString2("user_pic");
    }

    public String getUid() {
        return uid;
    }

    public String getIndustry() {
        return industry;
    }

    public String getSchool() {
        return school;
    }

    public String getWages() {
        return wages;
    }

    public String getWorkPlace() {
        return workPlace;
    }

    public String getEducation() {
        return education;
    }

    public String getUserPic() {
        return userPic;
    }
}
