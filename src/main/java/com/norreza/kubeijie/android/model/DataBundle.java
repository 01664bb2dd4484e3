package com.norreza.kubeijie.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The filter of the right menu last closed, handed from the sliding activity to the list tabs.
 * setData keeps whichever filter type the menu returns; each tab reads its own type and gets null
 * for the others.
 */
public class DataBundle implements Parcelable {
    private TaskFilter taskCondition;
    private RecordKey info;
    private JobDetail detail;
    private ResumeFilter resumeFilter;

    public DataBundle() {
    }

    protected DataBundle(Parcel in) {
        ClassLoader loader = getClass().getClassLoader();
        taskCondition = (TaskFilter) in.readValue(loader);
        info = (RecordKey) in.readValue(loader);
        detail = (JobDetail) in.readValue(loader);
        resumeFilter = (ResumeFilter) in.readValue(loader);
    }

    public void setData(TaskFilter taskCondition) {
        this.taskCondition = taskCondition;
    }

    public void setData(RecordKey info) {
        this.info = info;
    }

    public void setData(JobDetail detail) {
        this.detail = detail;
    }

    public void setData(ResumeFilter resumeFilter) {
        this.resumeFilter = resumeFilter;
    }

    /** Task filter of the requirement menu. */
    public TaskFilter getTaskCondition() {
        return taskCondition;
    }

    /** The same task filter, read by the project list. */
    public TaskFilter getAddress() {
        return taskCondition;
    }

    public RecordKey getInfo() {
        return info;
    }

    public JobDetail getDetail() {
        return detail;
    }

    public ResumeFilter getResumeFilter() {
        return resumeFilter;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(taskCondition);
        dest.writeValue(info);
        dest.writeValue(detail);
        dest.writeValue(resumeFilter);
    }

    public static final Creator<DataBundle> CREATOR = new Creator<DataBundle>() {
        @Override
        public DataBundle createFromParcel(Parcel in) {
            return new DataBundle(in);
        }

        @Override
        public DataBundle[] newArray(int size) {
            return new DataBundle[size];
        }
    };
}
