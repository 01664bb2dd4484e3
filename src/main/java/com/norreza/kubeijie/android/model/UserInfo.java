package com.norreza.kubeijie.android.model;

import java.io.Serializable;

/**
 * 用户信息
 */
public class UserInfo implements Serializable {
    /**
     * No serialVersionUID is declared, so changing the fields alters the computed one and breaks
     * reading instances serialized earlier.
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

    /**
     * The avatar argument is stored as avatarUrl. No getter here returns it, nor address, score or
     * status.
     */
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
     * The startTime argument becomes createTime, which getCreateTime reads back.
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

}
