/*
 * Holds one work-experience entry and moves it between Android components as a Parcelable, or
 * builds it from a server JSON object. The JSONObject constructor fills all ten fields through
 * JsonWrapper, and writeToParcel flattens the same ten in declaration order. The Parcel
 * constructor, reached through CREATOR, reads them back in that order. time is the only long and
 * goes through writeLong and readLong; every other field is a string.
 */
package com.norreza.kubeijie.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norreza.kubeijie.android.util.JsonWrapper;

import org.json.JSONObject;

public class WorkExperience implements Parcelable{


    private String name;
    private String jobName;
    private String school;
    /**
     * time is a long while updateTime is a string; nothing here converts between the two.
     */
    private long time;
    /**
     * toUid and uid are two separate string ids, read from the to_uid and uid keys.
     */
    private String toUid;
    private String uid;
    private String updateTime;
    private String industry;
    private String jobTitle;
    private String experience;

    public String getUid() {
        return uid;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getToUid() {
        return toUid;
    }

    public void setToUid(String toUid) {
        this.toUid = toUid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getExperience() {
        return experience;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public String getIndustry() {
        return industry;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setExperience(String experience) {
        this.experience = experience;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    /**
     * Writes ten values in declaration order; the Parcel constructor reads in the same order, so a
     * new field needs both a write and a read at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(name);
        dest.writeString(jobName);
        dest.writeString(school);
        // This writeLong must be matched by readLong, not readInt, or every string read after it
        // starts at the wrong offset.
        dest.writeLong(time);
        dest.writeString(toUid);
        dest.writeString(uid);
        dest.writeString(updateTime);
        dest.writeString(industry);
        dest.writeString(jobTitle);
        dest.writeString(experience);


    }

    /**
     * Android requires this public static field named CREATOR to rebuild WorkExperience from a
     * parcel; newArray returns an array with every slot null.
     */
    public static final Creator<WorkExperience> CREATOR = new Creator<WorkExperience>(){

        @Override
        public WorkExperience createFromParcel(Parcel source) {
            return new WorkExperience(source);
        }

        @Override
        public WorkExperience[] newArray(int size) {
            return new WorkExperience[size];
        }
    };

    /**
     * Leaves every field null or 0, for callers that fill the object through setters.
     */
    public WorkExperience() {

    }

    protected WorkExperience(Parcel in) {
        name = in.readString();
        jobName = in.readString();
        school = in.readString();
        time = in.readLong();
        toUid = in.readString();
        uid = in.readString();
        updateTime = in.readString();
        industry = in.readString();
        jobTitle = in.readString();
        experience = in.readString();
    }

    /**
     * jobName and jobTitle are both read from the job_name key, so an object built here starts
     * with the two equal. name comes from r_name, and time is read with getLong while the rest use
     * getString2. What an absent key yields is up to JsonWrapper.
     */
    public WorkExperience(JSONObject json) {
        JsonWrapper jsonWrapper = new JsonWrapper(json);
        setName(jsonWrapper.getString2("r_name"));
        setSchool(jsonWrapper.getString2("school"));
        setJobName(jsonWrapper.getString2("job_name"));
        setToUid(jsonWrapper.getString2("to_uid"));
        setUid(jsonWrapper.getString2("uid"));
        setTime(jsonWrapper.getLong("time"));
        setUpdateTime(jsonWrapper.getString2("update_time"));
        setJobTitle(jsonWrapper.getString2("job_name"));
        setIndustry(jsonWrapper.getString2("industry"));
        setExperience(jsonWrapper.getString2("experience"));
    }
}
