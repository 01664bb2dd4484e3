package com.norreza.kubeijie.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Job list filter chosen in the salary/category/release right menu. Each value is the index of the
 * picked option as text; null means no choice, and the job list then sends no such parameter.
 * The menu writes salary, category and release date, and the list reads them back as wages
 * (s_wages), nature (s_natrue) and time (s_time).
 */
public class JobDetail implements Parcelable {
    private String wages;
    private String nature;
    private String time;

    public JobDetail() {
    }

    protected JobDetail(Parcel in) {
        wages = in.readString();
        nature = in.readString();
        time = in.readString();
    }

    public void setSalary(String salary) {
        this.wages = salary;
    }

    public String getWages() {
        return wages;
    }

    public void setCategory(String category) {
        this.nature = category;
    }

    public String getNature() {
        return nature;
    }

    public void setReleaseDate(String releaseDate) {
        this.time = releaseDate;
    }

    public String getTime() {
        return time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(wages);
        dest.writeString(nature);
        dest.writeString(time);
    }

    public static final Creator<JobDetail> CREATOR = new Creator<JobDetail>() {
        @Override
        public JobDetail createFromParcel(Parcel in) {
            return new JobDetail(in);
        }

        @Override
        public JobDetail[] newArray(int size) {
            return new JobDetail[size];
        }
    };
}
