/*
 * Carries one shop or talent card as a flat set of generically named slots, with getters and
 * setters and no logic; the class comment says which shop_info or talent field each slot holds.
 * Producers such as ShopInfo fill the slots through their own setters. Screens read the card back
 * through these getters after it has travelled as a Serializable extra. A string slot that was
 * never set reads back null, and an int slot reads back 0.
 */
package com.norreza.kubeijie.android.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A shop or talent card passed between screens (the "findsuperior" extra). Every producer stores the
 * shop_info / talent list fields under these slots: uid=code, username=title, shop_level=level,
 * isvip=rank, shop_id=province, shop_name=city, province=phone, city=email, mobile=website,
 * pic/user_pic=district, w_level_txt=detail, integrity=pageSize, auth_realname=minAmount,
 * auth_email=maxAmount, auth_mobile=status, auth_bank=type, shop_desc=description, haoping=keyword,
 * totalsale=pageNo, moneytotal=remark, fengsu=sortType, shop_level_txt=name, mobile_hidden=total,
 * user_type=extra, chief_designer=score, zuanshi/huangguan/wanguan=profile, skill_list=items.
 */
public class ShopCard implements Serializable {
    /**
     * Holds the uid, which ShopInfo.setUid writes here.
     */
    private String code;
    private String title;
    /**
     * Holds shop_level as an int, stored by ShopInfo.setShopLevel.
     */
    private int level;
    private int rank;
    /**
     * Holds shop_id, not a province. ShopInfo.setShopId writes it through super.setProvince,
     * because ShopInfo overrides setProvince to write the phone slot instead.
     */
    private String province;
    /**
     * Holds shop_name by the same route: ShopInfo.setShopName calls super.setCity, while
     * ShopInfo.setCity writes the email slot.
     */
    private String city;
    /**
     * Holds the shop's province, which ShopInfo.setProvince redirects here.
     */
    private String phone;
    /**
     * Holds the shop's city, which ShopInfo.setCity redirects here.
     */
    private String email;
    /**
     * Holds the mobile number, stored by ShopInfo.setMobile.
     */
    private String website;
    /**
     * Holds the picture, either pic or user_pic.
     */
    private String district;
    private String detail;
    /**
     * Holds integrity. Like every int slot, it reads 0 both when it was never set and when a zero
     * was stored.
     */
    private int pageSize;
    /**
     * This slot and the next three hold auth_realname, auth_email, auth_mobile and auth_bank, in
     * that order.
     */
    private int minAmount;
    private int maxAmount;
    private int status;
    private int type;
    private String description;
    /**
     * Holds haoping, the good-review rate, kept as a string by ShopInfo.setGoodRate.
     */
    private String keyword;
    /**
     * Holds totalsale as an int.
     */
    private int pageNo;
    private String remark;
    private int sortType;
    private String name;
    /**
     * Holds mobile_hidden as an int.
     */
    private int total;
    private String extra;
    /**
     * Holds chief_designer as an int.
     */
    private int score;
    /**
     * ShopInfo.setCreditLevel passes a CreditLevel here. Whatever is stored must itself be
     * serializable, or serializing the card fails.
     */
    private PageInfo profile;
    /**
     * Holds the skill list. Each entry is a Skill, with its id in title and its name in url.
     * ShopInfo.setSkillList copies the skills into a new list before storing it.
     */
    private ArrayList<LinkItem> items;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getMinAmount() {
        return minAmount;
    }

    public void setMinAmount(int minAmount) {
        this.minAmount = minAmount;
    }

    public int getMaxAmount() {
        return maxAmount;
    }

    public void setMaxAmount(int maxAmount) {
        this.maxAmount = maxAmount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getSortType() {
        return sortType;
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public PageInfo getProfile() {
        return profile;
    }

    public void setProfile(PageInfo profile) {
        this.profile = profile;
    }

    /**
     * Returns the stored list itself, not a copy, so edits made through it change this card. It is
     * null if the list was never set.
     */
    public ArrayList<LinkItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<LinkItem> items) {
        this.items = items;
    }
}
