package com.norreza.kubeijie.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Resume list filter chosen in the job type/category/education right menu. Each value is the
 * picked option's code as text (job types a comma list); null means no choice, and the resume
 * list then sends no such parameter. The menu writes job types, category and education, and the
 * lists read them back as nature (s_natrue), industry (s_industry) and degrees (s_degrees).
 */
public class ResumeFilter implements Parcelable {
    private String nature;
    private String industry;
    private String degrees;

    public ResumeFilter() {
    }

    protected ResumeFilter(Parcel in) {
        nature = in.readString();
        industry = in.readString();
        degrees = in.readString();
    }

    public void setJobTypes(String jobTypes) {
        this.nature = jobTypes;
    }

    public String getNature() {
        return nature;
    }

    public void setCategory(String category) {
        this.industry = category;
    }

    public String getIndustry() {
        return industry;
    }

    public void setEducation(String education) {
        this.degrees = education;
    }

    public String getDegrees() {
        return degrees;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nature);
        dest.writeString(industry);
        dest.writeString(degrees);
    }

    public static final Creator<ResumeFilter> CREATOR = new Creator<ResumeFilter>() {
        @Override
        public ResumeFilter createFromParcel(Parcel in) {
            return new ResumeFilter(in);
        }

        @Override
        public ResumeFilter[] newArray(int size) {
            return new ResumeFilter[size];
        }
    };
}
