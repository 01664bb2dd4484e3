/*
 * Serializable holder with two independent groups of String and int fields: a contact profile
 * (name, address, region, zipcode, avatar, remark, score, status, creation time) and a private
 * message record (ids, sender, recipient, title, body, send time, two statuses, box type). Nothing
 * here parses, validates or links the groups, so one object can carry either or both, filled
 * through setters and read part by part. All fields are String or int, so default serialization
 * covers the whole object.
 */
package com.norreza.kubeijie.android.model;

import java.io.Serializable;

/**
 * 用户信息
 */
public class UserInfo implements Serializable {
    /**
     * name belongs to the profile group; the message heading is the separate title field.
     */
    private String name;
    private String address;
    private int score;
    private String zipcode;
    private String avatarUrl;
    private String remark;
    private String contact;
    private String province;
    private String city;
    private String district;
    private String createTime;
    /**
     * Profile status is separate from msgStatus and viewStatus below, and each of these ints reads
     * 0 until set, so 0 also means not set.
     */
    private int status;

    public String getName() {
        return name;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContact() {
        return contact;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setAvatarUrl(String avatar) {
        this.avatarUrl = avatar;
    }

    public String getRemark() {
        return remark;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    /**
     * The parameter is named startTime but is stored as createTime, which getCreateTime returns.
     */
    public void setCreateTime(String startTime) {
        this.createTime = startTime;
    }

    public String getProvince() {
        return province;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public String getDistrict() {
        return district;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    /* A private message of m.php?do=msg (MyMailboxActivity, MailboxDetailActivity). */
    private String msgId;
    private String msgPid;
    /**
     * Sender and recipient ids are strings kept as set, with no check that they differ.
     */
    private String fromUid;
    private String fromUsername;
    private String toUid;
    private String toUsername;
    private int msgStatus;
    private int viewStatus;
    private String title;
    /**
     * sendTime stays a String, so callers must parse it before any date arithmetic.
     */
    private String sendTime;
    private String content;
    /**
     * type is free text; nothing here restricts it to the values a caller expects.
     */
    private String type;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setMsgPid(String msgPid) {
        this.msgPid = msgPid;
    }

    public String getFromUid() {
        return fromUid;
    }

    public void setFromUid(String fromUid) {
        this.fromUid = fromUid;
    }

    public String getFromUsername() {
        return fromUsername;
    }

    public void setFromUsername(String fromUsername) {
        this.fromUsername = fromUsername;
    }

    public void setToUid(String toUid) {
        this.toUid = toUid;
    }

    public String getToUsername() {
        return toUsername;
    }

    public void setToUsername(String toUsername) {
        this.toUsername = toUsername;
    }

    public void setMsgStatus(int msgStatus) {
        this.msgStatus = msgStatus;
    }

    /** 1 once the message has been read. */
    public void setViewStatus(int viewStatus) {
        this.viewStatus = viewStatus;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** Seconds since the epoch, as text. */
    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    /** The message body (HTML). */
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /** The box it came from, lower case: "system", "accept", "send" or "top". */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
