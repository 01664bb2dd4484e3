package com.norreza.kubeijie.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norreza.kubeijie.android.util.DateUtils;
import com.norreza.kubeijie.android.util.JsonWrapper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One resume certificate (m.php?do=enterprise view=certificate_list, and the certificate_list of
 * m.php?do=resume view=get_preview), passed to the edit screen as a Parcelable. type is the
 * 1-based code of R.array.cer_types; time is the issue month "yyyy-MM", read from the on_time
 * seconds that AddCerActivity sends.
 */
public class Category implements Parcelable {
    private String id;
    private String name;
    private String type;
    private String typeName;
    private String time;

    public Category(JSONObject json) {
        JsonWrapper jw = new JsonWrapper(json);
        id = jw.getString2("c_id");
        name = jw.getString2("c_name");
        type = jw.getString2("c_type");
        typeName = jw.getString2("c_type_txt");
        time = DateUtils.formatTime(jw.getLong("on_time") * 1000L, "yyyy-MM");
    }

    /**
     * Parses a whole answer {status, data:[...]}. Returns an empty list when it has no data array.
     */
    public static List<Category> parseFromData(String answer) {
        try {
            return parseFromArray(new JSONObject(answer).getJSONArray("data").toString());
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<Category>();
        }
    }

    /**
     * Parses the text of a certificate array. Bad or empty text gives the entries read so far.
     */
    public static List<Category> parseFromArray(String array) {
        List<Category> list = new ArrayList<Category>();
        try {
            JSONArray jsonArray = new JSONArray(array);
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(new Category(jsonArray.getJSONObject(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getTime() {
        return time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order must match Category(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(typeName);
        dest.writeString(time);
    }

    protected Category(Parcel in) {
        id = in.readString();
        name = in.readString();
        type = in.readString();
        typeName = in.readString();
        time = in.readString();
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
