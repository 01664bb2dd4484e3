/*
 * Reads one training entry from a JSON object through JsonWrapper.getString2 and keeps its eight
 * string fields with getters only. It copies them into and out of a Parcel so the entry can travel
 * between screens. A Parcel carries no field names, so writeToParcel and the Parcel constructor
 * must list the fields in one order. CREATOR is how Android rebuilds the object from a Parcel.
 */
package com.norreza.kubeijie.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norreza.kubeijie.android.util.JsonWrapper;

import org.json.JSONObject;

/**
 * One training entry of the resume (m.php?do=resume view=get_train, and the train_list of
 * view=get_preview), passed to the edit screen as a Parcelable. The times are "yyyy-MM-dd".
 */
public class TrainInfo implements Parcelable {
    private String trainId;
    private String startTime;
    private String endTime;
    private String theme;
    private String agency;
    private String place;
    private String certificate;
    private String description;

    public TrainInfo(JSONObject json) {
        JsonWrapper jw = new JsonWrapper(json);
        trainId = jw.getString2("train_id");
        // start_time and end_time are kept as the server's strings and are not parsed into dates.
        startTime = jw.getString2("start_time");
        endTime = jw.getString2("end_time");
        theme = jw.getString2("theme");
        agency = jw.getString2("agency");
        place = jw.getString2("place");
        certificate = jw.getString2("certificate");
        description = jw.getString2("description");
    }

    public String getTrainId() {
        return trainId;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getTheme() {
        return theme;
    }

    public String getAgency() {
        return agency;
    }

    public String getPlace() {
        return place;
    }

    public String getCertificate() {
        return certificate;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    /**
     * The order must match TrainInfo(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, and readString gives null back, so an absent field stays null
        // after the round trip.
        dest.writeString(trainId);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeString(theme);
        dest.writeString(agency);
        dest.writeString(place);
        dest.writeString(certificate);
        dest.writeString(description);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. Swapping two reads would
     * silently put one field's text into another, with no error raised.
     */
    protected TrainInfo(Parcel in) {
        trainId = in.readString();
        startTime = in.readString();
        endTime = in.readString();
        theme = in.readString();
        agency = in.readString();
        place = in.readString();
        certificate = in.readString();
        description = in.readString();
    }

    /**
     * Android looks up this public static field by name to rebuild a TrainInfo, for example from
     * Intent.getParcelableExtra. Without it, reading the extra fails.
     */
    public static final Creator<TrainInfo> CREATOR = new Creator<TrainInfo>() {
        @Override
        public TrainInfo createFromParcel(Parcel in) {
            return new TrainInfo(in);
        }

        @Override
        public TrainInfo[] newArray(int size) {
            // Returns an array of nulls of the requested size, as the Parcelable contract
            // requires.
            return new TrainInfo[size];
        }
    };
}
