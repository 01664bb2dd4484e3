/*
 * Holds eighteen text fields and two arrays behind plain getters and setters that store whatever
 * they are given, nulls included. Being Serializable, it can travel whole as an Intent extra or in
 * a Bundle, provided every non-null array element can be serialized too.
 */
package com.norreza.kubeijie.android.model;

import java.io.Serializable;

/**
 * A publication's fields. The task editor carries a task being edited in it, filled from the
 * task_detail reply in TaskDetailActivity.openRequirement.
 */
public class Publication implements Serializable {
    /**
     * No serialVersionUID is declared, so the JVM derives one from the class shape. Adding,
     * removing or retyping a field changes it, and a stream written by the old shape no longer
     * reads back.
     */
    private String title;
    private String subtitle;
    private String author;
    private String publisher;
    private String url;
    private String code;
    private String region;
    private String summary;
    private String date;
    private String time;
    private String place;
    private String phone;
    private String category;
    private String remark;
    private String note;
    private String content;
    private String extra;
    private String caption;
    /**
     * Java serialization writes these arrays element by element, so AddressInfo and ContactInfo
     * must implement Serializable, or writing a Publication with a non-null array throws
     * NotSerializableException.
     */
    private AddressInfo[] records;
    private ContactInfo[] entries;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    /**
     * Returns the stored array itself, not a copy, so writing into its elements changes this
     * Publication.
     */
    public AddressInfo[] getRecords() {
        return records;
    }

    /**
     * Keeps the caller's array as is; a null array is allowed and is serialized as null.
     */
    public void setRecords(AddressInfo[] records) {
        this.records = records;
    }

    /**
     * As with records, the array is shared with whoever set or read it.
     */
    public ContactInfo[] getEntries() {
        return entries;
    }

    public void setEntries(ContactInfo[] entries) {
        this.entries = entries;
    }
}
