package com.norreza.kubeijie.android.model;

import java.io.Serializable;

/**
 * A success-case article: title holds its art_id and summary the heading shown as the screen title.
 */
public class Summary implements Serializable {
    private String title;
    private String summary;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
