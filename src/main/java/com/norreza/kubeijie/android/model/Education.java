/*
 * Turns one JSON object into an education entry and carries it between screens through an Android
 * Parcel. The JSON constructor pulls each field from its server key through a JsonWrapper, while
 * writeToParcel and the Parcel constructor move the same nine values, seven strings and two ints,
 * in one fixed order. There are no setters, so the values are fixed once either constructor has
 * run.
 */
package com.norreza.kubeijie.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norreza.kubeijie.android.util.JsonWrapper;

import org.json.JSONObject;

/**
 * One education entry of the resume (m.php?do=resume view=get_education), passed to the edit
 * screen as a Parcelable. degrees is the index into R.array.job_education, type the 1-based
 * school type.
 */
public class Education implements Parcelable {
    private String eduId;
    private String admissionTime;
    private String graduationTime;
    private String school;
    private String professional;
    /**
     * degrees and degreesText come from separate keys, degrees and degrees_txt, and nothing here
     * checks that the text matches the code.
     */
    private int degrees;
    private String degreesText;
    private int type;
    private String description;

    /**
     * Strings are read with getString2 and the two codes with getInt; what a missing or mistyped
     * key yields depends on JsonWrapper.
     */
    public Education(JSONObject json) {
        JsonWrapper jw = new JsonWrapper(json);
        eduId = jw.getString2("edu_id");
        admissionTime = jw.getString2("admission_time");
        graduationTime = jw.getString2("graduation_time");
        school = jw.getString2("school");
        professional = jw.getString2("professional");
        degrees = jw.getInt("degrees");
        degreesText = jw.getString2("degrees_txt");
        type = jw.getInt("type");
        description = jw.getString2("description");
    }

    public String getEduId() {
        return eduId;
    }

    public String getAdmissionTime() {
        return admissionTime;
    }

    public String getGraduationTime() {
        return graduationTime;
    }

    public String getSchool() {
        return school;
    }

    public String getProfessional() {
        return professional;
    }

    public int getDegrees() {
        return degrees;
    }

    public String getDegreesText() {
        return degreesText;
    }

    public int getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order must match Education(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(eduId);
        dest.writeString(admissionTime);
        dest.writeString(graduationTime);
        dest.writeString(school);
        dest.writeString(professional);
        dest.writeInt(degrees);
        dest.writeString(degreesText);
        dest.writeInt(type);
        dest.writeString(description);
    }

    /**
     * Reads back in writeToParcel's order: five strings, the int degrees, a string, the int type,
     * then description. Moving one read shifts every later field onto another field's bytes.
     */
    protected Education(Parcel in) {
        eduId = in.readString();
        admissionTime = in.readString();
        graduationTime = in.readString();
        school = in.readString();
        professional = in.readString();
        degrees = in.readInt();
        degreesText = in.readString();
        type = in.readInt();
        description = in.readString();
    }

    /**
     * Android looks for this public static field named CREATOR to rebuild an Education from a
     * Parcel.
     */
    public static final Creator<Education> CREATOR = new Creator<Education>() {
        @Override
        public Education createFromParcel(Parcel in) {
            return new Education(in);
        }

        @Override
        public Education[] newArray(int size) {
            return new Education[size];
        }
    };
}
