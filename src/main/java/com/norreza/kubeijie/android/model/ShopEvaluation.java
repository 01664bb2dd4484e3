package com.norreza.kubeijie.android.model;

/**
 * One review a shop received: contact is the score, avatarUrl the task title, name the review
 * text, remark the money, createTime the time in seconds, status the rating (1 good, 2 neutral,
 * 3 bad) and address the task id.
 */
public class ShopEvaluation {
    private String contact;
    private String avatarUrl;
    private String name;
    private String remark;
    private long createTime;
    private int status;
    private String address;

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
