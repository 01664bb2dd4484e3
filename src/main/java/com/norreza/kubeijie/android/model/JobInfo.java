/*
 * Holds one job posting and moves it between Android components as a Parcelable, or builds it from
 * a server JSON object. Data comes in through the JSONObject constructor, which sets ten of the
 * thirty fields through JsonWrapper, or one field at a time through setters. writeToParcel
 * flattens all thirty fields in one fixed order, and the Parcel constructor, reached through
 * CREATOR, reads them back in that same order. Fields that the JSON constructor does not set keep
 * their Java defaults, null for strings and 0 for ints, and pass through the parcel unchanged.
 */
package com.norreza.kubeijie.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norreza.kubeijie.android.util.JsonWrapper;

import org.json.JSONObject;

public class JobInfo implements Parcelable{


    private String positionId;//职位id

    private String jobTitle;//职位标题
    private String pName;
    private String enterpriseName;
    private String avatar;
    private String userPic;

    private String releaseTime;//发布时间
    /**
     * An int kept apart from the string overdueFlag below; it is the first int in the parcel,
     * right after releaseTime, and the JSON constructor never sets it.
     */
    private int expired;
    private String jobType;//职位类别

    private String educationName;
    private String workCity;
    private String jobCategory;
    private String workPlace;

    private String salary;
    private String jobDescription;

    private String wagesRange;
    private String wagesName;
    private String workExperience;
    private String workTime;
    private String jobStatus;
    private String evaluation;//评价
    private String updateTime;
    private String jobAddress;
    /**
     * Kept as the raw string read from the is_overdue key; nothing here parses it into a boolean.
     */
    private String overdueFlag;//是否过期
    /**
     * A single string rather than a ContactInfo object, so it goes through writeString like the
     * other text fields; the JSON constructor leaves it null.
     */
    private String contactInfo;//个人联系方式

    /**
     * The five ints from here on are parcelled after every string field, so a new counter needs a
     * write and a read at the matching position in both writeToParcel and the Parcel constructor.
     */
    private int viewCount;//查看浏览次数
    private int applyCount;
    private int reviewCount;
    private int favoriteCount;
    private int showStatus;

    public String getOverdueFlag() {
        return overdueFlag;
    }

    public String getPositionId() {
        return positionId;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public void setSalary(String salary) {
        this.salary = salary;
    }

    public int getApplyCount() {
        return applyCount;
    }

    public void setApplyCount(int applyCount) {
        this.applyCount = applyCount;
    }

    public void setJobDescription(String jobDescription) {
        this.jobDescription = jobDescription;
    }

    public int getReviewCount() {
        return reviewCount;
    }

    public void setReviewCount(int reviewCount) {
        this.reviewCount = reviewCount;
    }

    public void setWagesRange(String wagesRange) {
        this.wagesRange = wagesRange;
    }

    public int getFavoriteCount() {
        return favoriteCount;
    }

    public void setFavoriteCount(int favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    public void setContactInfo(String contactInfo) {
        this.contactInfo = contactInfo;
    }

    /**
     * Returns 0 because only strings and ints are written, with no file descriptors, so no content
     * flags are needed.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getSalary() {
        return salary;
    }

    public void setExpired(int expired) {
        this.expired = expired;
    }

    public void setUserPic(String userPic) {
        this.userPic = userPic;
    }

    public String getJobDescription() {
        return jobDescription;
    }

    public void setShowStatus(int showStatus) {
        this.showStatus = showStatus;
    }

    public void setPName(String pName) {
        this.pName = pName;
    }

    public String getWagesRange() {
        return wagesRange;
    }

    public void setReleaseTime(String releaseTime) {
        this.releaseTime = releaseTime;
    }

    public String getContactInfo() {
        return contactInfo;
    }

    public void setEnterpriseName(String enterpriseName) {
        this.enterpriseName = enterpriseName;
    }

    public String getUserPic() {
        return userPic;
    }

    public void setJobType(String jobType) {
        this.jobType = jobType;
    }

    public String getPName() {
        return pName;
    }

    public void setEducationName(String educationName) {
        this.educationName = educationName;
    }

    public String getReleaseTime() {
        return releaseTime;
    }

    public void setWorkCity(String workCity) {
        this.workCity = workCity;
    }

    public String getEnterpriseName() {
        return enterpriseName;
    }

    public void setJobCategory(String jobCategory) {
        this.jobCategory = jobCategory;
    }

    public String getJobType() {
        return jobType;
    }

    public void setWorkTime(String workTime) {
        this.workTime = workTime;
    }

    public int getExpired() {
        return expired;
    }

    public void setWorkPlace(String workPlace) {
        this.workPlace = workPlace;
    }

    public String getEducationName() {
        return educationName;
    }

    public void setWorkExperience(String workExperience) {
        this.workExperience = workExperience;
    }

    public String getWorkCity() {
        return workCity;
    }

    public void setWagesName(String wagesName) {
        this.wagesName = wagesName;
    }

    public String getJobCategory() {
        return jobCategory;
    }

    public void setJobStatus(String jobStatus) {
        this.jobStatus = jobStatus;
    }

    public String getWorkTime() {
        return workTime;
    }

    public void setEvaluation(String evaluation) {
        this.evaluation = evaluation;
    }

    public String getWorkPlace() {
        return workPlace;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getWorkExperience() {
        return workExperience;
    }

    public void setJobAddress(String jobAddress) {
        this.jobAddress = jobAddress;
    }

    public String getWagesName() {
        return wagesName;
    }

    public void setOverdueFlag(String overdueFlag) {
        this.overdueFlag = overdueFlag;
    }

    public String getJobStatus() {
        return jobStatus;
    }

    public void setPositionId(String positionId) {
        this.positionId = positionId;
    }

    public String getEvaluation() {
        return evaluation;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    /**
     * Parcel keeps no field names, only a sequence of values, so this order is the whole format.
     * Moving, adding or removing a write without the same change in the Parcel constructor shifts
     * every later value into the wrong field. A null string is written as null and comes back as
     * null from readString.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(positionId);
        dest.writeString(jobTitle);
        dest.writeString(pName);
        dest.writeString(enterpriseName);
        dest.writeString(avatar);
        dest.writeString(userPic);
        dest.writeString(releaseTime);
        dest.writeInt(expired);
        dest.writeString(jobType);
        dest.writeString(educationName);
        dest.writeString(workCity);
        dest.writeString(jobCategory);
        dest.writeString(workPlace);
        dest.writeString(salary);
        dest.writeString(jobDescription);
        dest.writeString(wagesRange);
        dest.writeString(wagesName);
        dest.writeString(workExperience);
        dest.writeString(workTime);
        dest.writeString(jobStatus);
        dest.writeString(evaluation);
        dest.writeString(updateTime);
        dest.writeString(jobAddress);
        dest.writeString(overdueFlag);
        dest.writeString(contactInfo);
        dest.writeInt(viewCount);
        dest.writeInt(applyCount);
        dest.writeInt(reviewCount);
        dest.writeInt(favoriteCount);
        dest.writeInt(showStatus);



    }
    public String getUpdateTime() {
        return updateTime;
    }
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Android looks up this public static field, which must be named CREATOR, to rebuild JobInfo
     * objects from a parcel; createFromParcel passes the parcel to the protected constructor.
     */
    public static final Creator<JobInfo> CREATOR = new Creator<JobInfo>(){

        @Override
        public JobInfo createFromParcel(Parcel source) {
            return new JobInfo(source);
        }

        @Override
        public JobInfo[] newArray(int size) {
            return new JobInfo[size];
        }
    };

    /**
     * Leaves every field at its default value, for callers that fill the object through setters.
     */
    public JobInfo() {

    }

    /**
     * Reads the values back in exactly the sequence writeToParcel wrote them; each readString and
     * readInt has to line up with its write, or values land in neighbouring fields. It is
     * protected, so outside the package it is reached through CREATOR or from subclasses.
     */
    protected JobInfo(Parcel in) {
        positionId = in.readString();
        jobTitle = in.readString();
        pName = in.readString();
        enterpriseName = in.readString();
        avatar = in.readString();
        userPic = in.readString();
        releaseTime = in.readString();
        expired = in.readInt();
        jobType = in.readString();
        educationName = in.readString();
        workCity = in.readString();
        jobCategory = in.readString();
        workPlace = in.readString();
        salary = in.readString();
        jobDescription = in.readString();
        wagesRange = in.readString();
        wagesName = in.readString();
        workExperience = in.readString();
        workTime = in.readString();
        jobStatus = in.readString();
        evaluation = in.readString();
        updateTime = in.readString();
        jobAddress = in.readString();
        overdueFlag = in.readString();
        contactInfo = in.readString();
        viewCount = in.readInt();
        applyCount = in.readInt();
        reviewCount = in.readInt();
        favoriteCount = in.readInt();
        showStatus = in.readInt();
    }

    public int getShowStatus() {
        return showStatus;
    }

    /**
     * Wraps the JSONObject in JsonWrapper and copies ten values through the setters; what
     * getString2 and getInt return for an absent key is up to JsonWrapper. Keys are used exactly
     * as the payload names them, for example eduction_name for educationName, e_name for
     * enterpriseName, and the camel-case showStatus among otherwise snake-case keys. jobTitle,
     * salary, jobDescription, the four counters and the other unlisted fields keep their defaults.
     */
    public JobInfo(JSONObject json) {
        JsonWrapper jsonWrapper = new JsonWrapper(json);
        setPositionId(jsonWrapper.getString2("position_id"));
        setPName(jsonWrapper.getString2("p_name"));
        setReleaseTime(jsonWrapper.getString2("release_time"));
        setEducationName(jsonWrapper.getString2("eduction_name"));
        setWagesName(jsonWrapper.getString2("wages_name"));
        setWorkPlace(jsonWrapper.getString2("work_place"));
        setEnterpriseName(jsonWrapper.getString2("e_name"));
        setUserPic(jsonWrapper.getString2("user_pic"));
        // overdueFlag is the only expiry-related value taken from JSON; expired is not touched
        // here.
        setOverdueFlag(jsonWrapper.getString2("is_overdue"));
        setShowStatus(jsonWrapper.getInt("showStatus"));
    }

    public String getJobAddress() {
        return jobAddress;
    }
}
