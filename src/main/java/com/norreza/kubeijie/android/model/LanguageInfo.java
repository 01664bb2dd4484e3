/*
 * Callbacks for an operation's success, failure or cancellation, each with a code and text, plus
 * onFinish.
 */
package com.norreza.kubeijie.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norreza.kubeijie.android.util.JsonWrapper;

import org.json.JSONObject;

public class LanguageInfo implements Parcelable{
    private String langId;//语言ID
    private String uid;
    private String grading;//是否考过等级
    private String langueageTxt;//语种
    /**
     * Numeric code of the language; langueageTxt is its text. skillLevel and spokenLanguage follow
     * the same pairing of code and text.
     */
    private int langueage;
    private String skillLevelTxt;//熟练程度 value
    private int skillLevel;
    private String spokenLanguageTxt;//口语水平 value
    private int spokenLanguage;
    private String updateTime;

    public String getLangId() {
        return langId;
    }

    public void setLangId(String langId) {
        this.langId = langId;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getGrading() {
        return grading;
    }

    public void setGrading(String grading) {
        this.grading = grading;
    }

    public String getLangueageTxt() {
        return langueageTxt;
    }

    public void setLangueageTxt(String langueageTxt) {
        this.langueageTxt = langueageTxt;
    }

    public String getSkillLevelTxt() {
        return skillLevelTxt;
    }

    public void setSkillLevelTxt(String skillLevelTxt) {
        this.skillLevelTxt = skillLevelTxt;
    }

    public void setSpokenLanguageTxt(String spokenLanguageTxt) {
        this.spokenLanguageTxt = spokenLanguageTxt;
    }

    public int getLangueage() {
        return langueage;
    }

    public void setLangueage(int langueage) {
        this.langueage = langueage;
    }

    public int getSkillLevel() {
        return skillLevel;
    }

    public void setSkillLevel(int skillLevel) {
        this.skillLevel = skillLevel;
    }

    public int getSpokenLanguage() {
        return spokenLanguage;
    }

    public void setSpokenLanguage(int spokenLanguage) {
        this.spokenLanguage = spokenLanguage;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public LanguageInfo() {
    }

    /**
     * Strings come from getString2 and codes from getInt; what a missing key yields is decided
     * inside JsonWrapper.
     */
    public LanguageInfo(JSONObject jsonObject) {
        JsonWrapper jw = new JsonWrapper(jsonObject);
        setLangId(jw.getString2("lang_id"));
        setUid(jw.getString2("uid"));
        setGrading(jw.getString2("grading"));
        setLangueage(jw.getInt("langueage"));
        setLangueageTxt(jw.getString2("langueage_txt"));
        setSkillLevel(jw.getInt("skill_level"));
        setSkillLevelTxt(jw.getString2("skill_level_txt"));
        setSpokenLanguage(jw.getInt("spoken_language"));
        setSpokenLanguageTxt(jw.getString2("spoken_language_txt"));
        setUpdateTime(jw.getString2("update_time"));
    }

    /**
     * Returns 0 because none of the fields is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here is the wire format: strings and ints interleave exactly as the Parcel
     * constructor reads them back. A new field must go at the same position in both, or every
     * later field is read from the wrong slot. flags is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(langId);
            dest.writeString(uid);
            dest.writeString(grading);
            dest.writeString(langueageTxt);
            dest.writeInt(langueage);
            dest.writeString(skillLevelTxt);
            dest.writeInt(skillLevel);
            dest.writeString(spokenLanguageTxt);
            dest.writeInt(spokenLanguage);
            dest.writeString(updateTime);
    }

    /**
     * Reads in the order writeToParcel wrote: langId, uid, grading, langueageTxt, langueage,
     * skillLevelTxt, skillLevel, spokenLanguageTxt, spokenLanguage, updateTime.
     */
    protected LanguageInfo(Parcel in) {
        langId = in.readString();
        uid = in.readString();
        grading = in.readString();
        langueageTxt = in.readString();
        langueage = in.readInt();
        skillLevelTxt = in.readString();
        skillLevel = in.readInt();
        spokenLanguageTxt = in.readString();
        spokenLanguage = in.readInt();
        updateTime = in.readString();
    }

    /**
     * Android requires this static CREATOR on a Parcelable to rebuild instances from a Parcel, for
     * example from a Bundle. newArray supplies typed arrays of the requested size.
     */
    public static final Creator<LanguageInfo> CREATOR = new Creator<LanguageInfo>() {
        @Override
        public LanguageInfo createFromParcel(Parcel in) {
            return new LanguageInfo(in);
        }

        @Override
        public LanguageInfo[] newArray(int size) {
            return new LanguageInfo[size];
        }
    };
}
