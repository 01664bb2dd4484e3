/*
 * Holds a resume summary and moves it between Android components as a Parcelable, or builds it
 * from a server JSON object. The JSONObject constructor calls one setter for each of the
 * thirty-one fields through JsonWrapper. writeToParcel flattens the same thirty-one fields in its
 * own fixed order, which differs from the declaration order, and the Parcel constructor, reached
 * through CREATOR, reads them back in that order. Several attributes come as an int code plus its
 * text, each read from its own key, such as r_sex and r_sex_txt; nothing here keeps the two in
 * step.
 */
package com.norreza.kubeijie.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norreza.kubeijie.android.util.JsonWrapper;

import org.json.JSONObject;

public class ResumeInfo implements Parcelable{

    private String updateTime;//简历更新时间
    private String evaluation;//简历评价
    private String jobName;//意向工作
    private String pic;//头像

    /**
     * natureType is the int code and natureText its text; they come from p_nature and p_nature_txt
     * and are set independently of each other.
     */
    private int natureType;
    private String natureText;//企业性质

    /**
     * jobStatus, wagesType and industry follow the same pattern as natureType: each int has a
     * matching String read from a separate key ending in _txt, and nothing here checks that the
     * two agree.
     */
    private int jobStatus;//目前状态
    private String jobStatusText;//目前状态

    private int wagesType;//薪水范围
    private String wagesText;//薪水范围

    private int industry;//行业类型
    private String industryText;//行业类型

    private String graduatedSchool;  //毕业院校
    private String degreesText;     //学历

    /**
     * Kept as the raw string from the graduation key; no date parsing happens here, and it is
     * separate from graduatedSchool.
     */
    private String graduation;
    /**
     * sex holds the int from r_sex and sexText the text from r_sex_txt; in the parcel sexText is
     * written before sex.
     */
    private int sex;
    private String sexText;
    private String accountProvince;//省份
    private String accountCity;//城市
    /**
     * cardId, phone, email and qq are stored and parcelled as plain strings with no format checks,
     * so whatever the payload holds is kept exactly as sent.
     */
    private String cardId;//身份证号
    private String phone;//手机号码
    private String email;//邮箱
    private String qq;//qq
    private String address;//联系地址
    private String workProvince;//意向工作省份
    private String workCity;//意向工作地点
    private String uid;
    private String realName;//真实姓名
    private String birthday;//出生年月

    private String workExperience;    //工作经验

    /**
     * An int code read from resume_status; it is the only int in the parcel without a paired text
     * field.
     */
    private int resumeStatus;//简历状态





    public int getResumeStatus() {
        return resumeStatus;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getGraduatedSchool() {
        return graduatedSchool;
    }

    public String getDegreesText() {
        return degreesText;
    }

    public String getWorkExperience() {
        return workExperience;
    }

    public String getJobName() {
        return jobName;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public String getPic() {
        return pic;
    }

    public void setNatureType(int natureType) {
        this.natureType = natureType;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getUid() {
        return uid;
    }

    public void setIndustry(int industry) {
        this.industry = industry;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getRealName() {
        return realName;
    }

    public void setWagesType(int wagesType) {
        this.wagesType = wagesType;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }


    /**
     * Returns 0 since only strings and ints are written, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getSexText() {
        return sexText;
    }

    public void setJobStatus(int jobStatus) {
        this.jobStatus = jobStatus;
    }

    public void setSexText(String sexText) {
        this.sexText = sexText;
    }

    public int getSex() {
        return sex;
    }

    public void setResumeStatus(int resumeStatus) {
        this.resumeStatus = resumeStatus;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setGraduation(String graduation) {
        this.graduation = graduation;
    }

    public String getGraduation() {
        return graduation;
    }

    public void setAccountProvince(String accountProvince) {
        this.accountProvince = accountProvince;
    }

    public String getAccountProvince() {
        return accountProvince;
    }

    public void setAccountCity(String accountCity) {
        this.accountCity = accountCity;
    }

    public String getAccountCity() {
        return accountCity;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getCardId() {
        return cardId;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getQq() {
        return qq;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public void setNatureText(String natureText) {
        this.natureText = natureText;
    }

    public int getNatureType() {
        return natureType;
    }

    public void setWorkProvince(String workProvince) {
        this.workProvince = workProvince;
    }

    public String getNatureText() {
        return natureText;
    }

    public void setWorkCity(String workCity) {
        this.workCity = workCity;
    }

    public String getWorkProvince() {
        return workProvince;
    }

    public void setIndustryText(String industryText) {
        this.industryText = industryText;
    }

    public String getWorkCity() {
        return workCity;
    }

    public void setWagesText(String wagesText) {
        this.wagesText = wagesText;
    }

    public String getIndustryText() {
        return industryText;
    }

    public void setJobStatusText(String jobStatusText) {
        this.jobStatusText = jobStatusText;
    }

    public int getIndustry() {
        return industry;
    }

    public void setEvaluation(String evaluation) {
        this.evaluation = evaluation;
    }

    public int getWagesType() {
        return wagesType;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getWagesText() {
        return wagesText;
    }

    public void setGraduatedSchool(String graduatedSchool) {
        this.graduatedSchool = graduatedSchool;
    }

    public String getJobStatusText() {
        return jobStatusText;
    }

    public void setDegreesText(String degreesText) {
        this.degreesText = degreesText;
    }

    public int getJobStatus() {
        return jobStatus;
    }

    public void setWorkExperience(String workExperience) {
        this.workExperience = workExperience;
    }

    /**
     * Writes thirty-one values, starting with uid and realName, in an order that does not follow
     * the field declarations. Within the code-and-text pairs the order also varies: sexText comes
     * before sex and industryText before industry, but wagesType comes before wagesText. Parcel
     * keeps no field names, so any change here must be mirrored line for line in the Parcel
     * constructor, or values shift into the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(uid);
        dest.writeString(realName);
        dest.writeString(sexText);
        dest.writeInt(sex);
        dest.writeString(birthday);
        dest.writeString(graduation);
        dest.writeString(accountProvince);
        dest.writeString(accountCity);
        dest.writeString(cardId);
        dest.writeString(phone);
        dest.writeString(email);
        dest.writeString(qq);
        dest.writeString(address);
        dest.writeInt(natureType);
        dest.writeString(natureText);
        dest.writeString(workProvince);
        dest.writeString(workCity);
        dest.writeString(industryText);
        // industry follows industryText, while the next line puts wagesType ahead of wagesText;
        // the constructor repeats exactly this sequence.
        dest.writeInt(industry);
        dest.writeInt(wagesType);
        dest.writeString(wagesText);
        dest.writeString(jobStatusText);
        dest.writeInt(jobStatus);
        dest.writeString(evaluation);
        dest.writeInt(resumeStatus);
        dest.writeString(updateTime);
        dest.writeString(pic);
        dest.writeString(jobName);
        dest.writeString(graduatedSchool);
        dest.writeString(degreesText);
        dest.writeString(workExperience);
    }

    /**
     * Android requires this public static field named CREATOR to recreate ResumeInfo from a
     * parcel; createFromParcel passes the parcel to the protected constructor.
     */
    public static final Creator<ResumeInfo> CREATOR = new Creator<ResumeInfo>(){

        @Override
        public ResumeInfo createFromParcel(Parcel source) {
            return new ResumeInfo(source);
        }

        @Override
        public ResumeInfo[] newArray(int size) {
            return new ResumeInfo[size];
        }
    };

    /**
     * Leaves every field null or 0, for callers that fill the object through setters.
     */
    public ResumeInfo() {

    }

    /**
     * Reads back in the sequence writeToParcel used, including the mixed order inside
     * code-and-text pairs. It is protected, so outside the package it is reached through CREATOR
     * or from subclasses.
     */
    protected ResumeInfo(Parcel in) {
        uid = in.readString();
        realName = in.readString();
        sexText = in.readString();
        sex = in.readInt();
        birthday = in.readString();
        graduation = in.readString();
        accountProvince = in.readString();
        accountCity = in.readString();
        cardId = in.readString();
        phone = in.readString();
        email = in.readString();
        qq = in.readString();
        address = in.readString();
        natureType = in.readInt();
        natureText = in.readString();
        workProvince = in.readString();
        workCity = in.readString();
        industryText = in.readString();
        industry = in.readInt();
        wagesType = in.readInt();
        wagesText = in.readString();
        jobStatusText = in.readString();
        jobStatus = in.readInt();
        evaluation = in.readString();
        resumeStatus = in.readInt();
        updateTime = in.readString();
        pic = in.readString();
        jobName = in.readString();
        graduatedSchool = in.readString();
        degreesText = in.readString();
        workExperience = in.readString();
    }

    /**
     * Copies each field from the payload through JsonWrapper, using getString2 for text and getInt
     * for int codes; what an absent key yields is up to JsonWrapper. Most keys differ from the
     * field names, for example r_name for realName, p_nature for natureType, wages for wagesType
     * and degrees_txt for degreesText, so renaming a field does not change what is read.
     */
    public ResumeInfo(JSONObject json) {
        JsonWrapper jsonWrapper = new JsonWrapper(json);
        setPic(jsonWrapper.getString2("pic"));
        setUid(jsonWrapper.getString2("uid"));
        setRealName(jsonWrapper.getString2("r_name"));
        setSexText(jsonWrapper.getString2("r_sex_txt"));
        setSex(jsonWrapper.getInt("r_sex"));
        setBirthday(jsonWrapper.getString2("birthday"));
        setGraduation(jsonWrapper.getString2("graduation"));
        setAccountProvince(jsonWrapper.getString2("account_province"));
        setAccountCity(jsonWrapper.getString2("account_city"));
        setCardId(jsonWrapper.getString2("card_id"));
        setPhone(jsonWrapper.getString2("phone"));
        setEmail(jsonWrapper.getString2("email"));
        setQq(jsonWrapper.getString2("qq"));
        setAddress(jsonWrapper.getString2("address"));
        setNatureText(jsonWrapper.getString2("p_nature_txt"));
        setNatureType(jsonWrapper.getInt("p_nature"));
        setWorkProvince(jsonWrapper.getString2("work_province"));
        setWorkCity(jsonWrapper.getString2("work_city"));
        setIndustry(jsonWrapper.getInt("industry"));
        setIndustryText(jsonWrapper.getString2("industry_txt"));
        setWagesText(jsonWrapper.getString2("wages_txt"));
        setWagesType(jsonWrapper.getInt("wages"));
        setJobStatusText(jsonWrapper.getString2("job_status_txt"));
        setJobStatus(jsonWrapper.getInt("job_status"));
        setEvaluation(jsonWrapper.getString2("evaluation"));
        setResumeStatus(jsonWrapper.getInt("resume_status"));
        setUpdateTime(jsonWrapper.getString2("update_time"));
        setJobName(jsonWrapper.getString2("job_name"));
        setDegreesText(jsonWrapper.getString2("degrees_txt"));
        setGraduatedSchool(jsonWrapper.getString2("graduated_school"));
        setWorkExperience(jsonWrapper.getString2("work_experience"));
    }

    public String getEvaluation() {
        return evaluation;
    }
}
