/*
 * Reads one work-experience entry from JSON through JsonWrapper, with six fields as strings and
 * industry and wages as ints, and exposes them through getters only. It flattens them into a
 * Parcel and back so the entry can be handed to another screen. The Parcel carries no field names
 * or types, so writeToParcel and the Parcel constructor must agree on the order of the fields.
 * They must also agree on writeInt versus writeString for each one. CREATOR lets Android rebuild
 * the entry.
 */
package com.norreza.kubeijie.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norreza.kubeijie.android.util.JsonWrapper;

import org.json.JSONObject;

/**
 * One work-experience entry of the resume (m.php?do=resume view=get_work), passed to the edit
 * screen as a Parcelable. industry and wages are the 1-based codes of R.array.job_hangye and
 * R.array.job_money; the times are "yyyy-MM".
 */
public class WorkHistoryEntry implements Parcelable {
    private String jobId;
    private String companyName;
    private String position;
    private int industryCode;
    private int wages;
    private String description;
    private String startTime;
    private String endTime;

    public WorkHistoryEntry(JSONObject json) {
        JsonWrapper jw = new JsonWrapper(json);
        jobId = jw.getString2("job_id");
        companyName = jw.getString2("company_name");
        position = jw.getString2("position");
        // Industry and wages are read as ints. Because the codes are 1-based, code n matches index
        // n - 1 of its array; for example, code 3 is the third entry, at index 2.
        industryCode = jw.getInt("industry");
        wages = jw.getInt("wages");
        description = jw.getString2("description");
        startTime = jw.getString2("start_time");
        endTime = jw.getString2("end_time");
    }

    public String getJobId() {
        return jobId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getPosition() {
        return position;
    }

    public int getIndustryCode() {
        return industryCode;
    }

    public int getWages() {
        return wages;
    }

    public String getDescription() {
        return description;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    /**
     * The order must match WorkHistoryEntry(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(jobId);
        dest.writeString(companyName);
        dest.writeString(position);
        // The two ints sit between the strings in these exact slots. Reading them back with
        // readString, or in another position, would misalign every field after them.
        dest.writeInt(industryCode);
        dest.writeInt(wages);
        dest.writeString(description);
        dest.writeString(startTime);
        dest.writeString(endTime);
    }

    /**
     * Mirrors writeToParcel step by step: five strings around two ints, using readInt exactly
     * where writeInt was used.
     */
    protected WorkHistoryEntry(Parcel in) {
        jobId = in.readString();
        companyName = in.readString();
        position = in.readString();
        industryCode = in.readInt();
        wages = in.readInt();
        description = in.readString();
        startTime = in.readString();
        endTime = in.readString();
    }

    /**
     * Android finds this public static field by name when it unparcels a WorkHistoryEntry, for
     * example from an Intent extra.
     */
    public static final Creator<WorkHistoryEntry> CREATOR = new Creator<WorkHistoryEntry>() {
        @Override
        public WorkHistoryEntry createFromParcel(Parcel in) {
            return new WorkHistoryEntry(in);
        }

        @Override
        public WorkHistoryEntry[] newArray(int size) {
            // Returns an array of nulls of the requested size, as the Parcelable contract
            // requires.
            return new WorkHistoryEntry[size];
        }
    };
}
