package com.norreza.kubeijie.android.model;

import java.io.Serializable;

/**
 * One attachment of a work or task: title is the file name, summary its URL, and code the kind
 * (1 image, 2 audio/video, 3 other file).
 */
public class CodedText implements Serializable {
    private String title;
    private String summary;
    private int code;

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

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
