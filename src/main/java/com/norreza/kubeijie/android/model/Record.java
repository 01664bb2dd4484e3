/*
 * A plain mutable holder for one record: title, a long timestamp, content, status, remark, code
 * and extra. It implements neither Serializable nor Parcelable, so it cannot go into a Bundle or
 * Intent as it is. Every setter stores its argument unchanged, and unset fields stay null or 0.
 */
package com.norreza.kubeijie.android.model;

public class Record {
    private String title;
    /**
     * The class fixes no unit for timestamp; it stores whatever long the caller passes.
     */
    private long timestamp;
    private String content;
    private String status;
    private String remark;

    private String code;
    private String extra;

    public String getTitle() {
        return title;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
