package com.norreza.kubeijie.android.model;

import java.io.Serializable;

/**
 * A worker to be rated: code holds the user name, label the uid, note the work id and count the
 * mark status (0 = not rated yet). Passed between screens as a Serializable extra.
 */
public class Tally implements Serializable {
    private String code;
    private String label;
    private String note;
    private int count;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getWorkId() {
        return note;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getMarkState() {
        return count;
    }
}
