/*
 * Serializable record for a shop or user profile that also serves as one row of a mixed feed. It
 * only stores values, but many feed setters and getters are aliases that write or read a profile
 * field under another name, so one field can carry two meanings and whichever setter runs last
 * wins. For example, task cash, task status names, favour state, chief designer, user type, fengsu
 * and money total live in address, intro, status, score, extra, sortType and remark. Before
 * relying on two values being kept apart, check which field each accessor's body touches, not its
 * name.
 */
package com.norreza.kubeijie.android.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Java serialization also writes items, pageInfo and certificates, so LinkItem, PageInfo and
 * PersonName must be Serializable or writeObject throws NotSerializableException.
 */
public class ShopDetail implements Serializable {
    private int score;//评分
    private String code;//编号
    private int level;//级别
    private String name;//名字
    private String title;//标题
    private int minAmount;//最小金额
    private int maxAmount;//最大金额
    private String description;//描述
    private String detail;//详细
    private String remark;//微言
    private String intro;//简介
    private String website;//网址
    private String email;//邮箱
    private String phone;//电话
    private String birthday;//生日
    private int authRealname;//实名认证
    private int authEmail;//邮箱认证
    private int authMobile;//手机认证
    private int mobileHidden;
    private int authBank;//银行
    private String shopDesc;//商铺描述
    private String haoping;//好评
    private int totalSale;
    private String address;//地址
    private String city;
    private String zipcode;//邮编
    private String createTime;//创建时间
    private String avatar;//头像
    private String shopIdentity;//商店识别
    private int sortType;//排序类型
    private String uid;//用户编号
    private String updateTime;//更新时间
    private String nickname;//昵称
    private String sortInfo;//排序信息
    private int status;//状态
    private String extra;//额外的
    private String category;//类别
    private String keyword;//关键字
    private String type;//类型

    private String userPic;//头像
    private String shopName;
    private String wLevelTxt;
    private String shopId;
    /**
     * The getters return this list and the certificates array themselves, so changes a caller
     * makes show up in this object.
     */
    private ArrayList<LinkItem> items;
    /**
     * Also written by setProfile; both setters share this one field.
     */
    private PageInfo pageInfo;
    private String shopLevelTxt;
    private String shopLevelName;
    private String province;
    private String district;
    /**
     * Like every int field here, rank reads 0 until a setter runs, so 0 cannot be told apart from
     * not set.
     */
    private int rank;
    private int total;
    private int pageNo;
    private int pageSize;
    private int vip;
    private int integrity;
    private PersonName[] certificates;

    public int getVip() {
        return vip;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getIntegrity() {
        return integrity;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getShopLevelTxt() {
        return shopLevelTxt;
    }

    /**
     * setMoneyTotal writes the same field, so the later of the two calls wins.
     */
    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getAuthRealname() {
        return authRealname;
    }

    /**
     * setTaskStatusNames writes the same field.
     */
    public void setIntro(String intro) {
        this.intro = intro;
    }

    public int getAuthEmail() {
        return authEmail;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public int getAuthMobile() {
        return authMobile;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getAuthBank() {
        return authBank;
    }

    /**
     * setMobile writes the same field.
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getShopDesc() {
        return shopDesc;
    }

    /**
     * address also carries task cash: setTaskCash writes here and getMoney reads it back.
     */
    public void setAddress(String address) {
        this.address = address;
    }

    public String getHaoping() {
        return haoping;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    public int getTotalSale() {
        return totalSale;
    }

    public PersonName[] getCertificates() {
        return certificates;
    }

    public int getScore() {
        return score;
    }

    public String getCode() {
        return code;
    }

    public int getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public int getMinAmount() {
        return minAmount;
    }

    public int getMaxAmount() {
        return maxAmount;
    }

    public String getDescription() {
        return description;
    }

    public String getDetail() {
        return detail;
    }

    public String getRemark() {
        return remark;
    }

    public int getSortType() {
        return sortType;
    }

    public String getIntro() {
        return intro;
    }

    public String getWebsite() {
        return website;
    }

    public String getEmail() {
        return email;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setPageInfo(PageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    /**
     * setUsername writes the same field.
     */
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * setSkillList writes the same field; the list is kept by reference.
     */
    public void setItems(ArrayList<LinkItem> items) {
        this.items = items;
    }

    public void setCertificates(PersonName[] certificates) {
        this.certificates = certificates;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    public String getZipcode() {
        return zipcode;
    }

    public int getMobileHidden() {
        return mobileHidden;
    }

    public void setMobileHidden(int mobileHidden) {
        this.mobileHidden = mobileHidden;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getNickname() {
        return nickname;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getBirthday() {

        return birthday;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getShopName() {
        return shopName;
    }

    /**
     * setFavor writes the same field; getStatus and getCollectStatus both read it.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public void setUserPic(String userPic) {
        this.userPic = userPic;
    }

    public String getShopId() {
        return shopId;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setWLevelTxt(String WLevelTxt) {
        this.wLevelTxt = WLevelTxt;
    }

    public String getUserPic() {
        return userPic;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public void setShopIdentity(String shopIdentity) {
        this.shopIdentity = shopIdentity;
    }

    public String getWLevelTxt() {
        return wLevelTxt;
    }

    public void setIntegrity(int integrity) {
        this.integrity = integrity;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getShopIdentity() {
        return shopIdentity;
    }

    public void setAuthRealname(int authRealname) {
        this.authRealname = authRealname;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getUid() {
        return uid;
    }

    public void setAuthEmail(int authEmail) {
        this.authEmail = authEmail;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setAuthMobile(int authMobile) {
        this.authMobile = authMobile;
    }

    public void setSortInfo(String sortInfo) {
        this.sortInfo = sortInfo;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAuthBank(int authBank) {
        this.authBank = authBank;
    }

    /**
     * setUserType writes the same field.
     */
    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getExtra() {
        return extra;
    }

    public void setTotalSale(int totalSale) {
        this.totalSale = totalSale;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public int getPageNo() {
        return pageNo;
    }

    /**
     * setChiefDesigner writes the same field.
     */
    public void setScore(int score) {
        this.score = score;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getPageSize() {
        return pageSize;
    }

    /**
     * setShopLevel writes the same field.
     */
    public void setLevel(int level) {
        this.level = level;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setMinAmount(int minAmount) {
        this.minAmount = minAmount;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getType() {
        return type;
    }

    public void setMaxAmount(int maxAmount) {
        this.maxAmount = maxAmount;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getProvince() {
        return province;
    }

    /**
     * setFengsu writes the same field.
     */
    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCity() {
        return city;
    }

    public void setShopLevelName(String shopLevelName) {
        this.shopLevelName = shopLevelName;
    }

    public String getDistrict() {
        return district;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setShopLevelTxt(String shopLevelTxt) {
        this.shopLevelTxt = shopLevelTxt;
    }

    public String getShopLevelName() {
        return shopLevelName;
    }

    public void setShopDesc(String shopDesc) {
        this.shopDesc = shopDesc;
    }

    public ArrayList<LinkItem> getItems() {
        return items;
    }

    public void setHaoping(String haoping) {
        this.haoping = haoping;
    }

    public int getStatus() {
        return status;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCategory() {
        return category;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTotal() {
        return total;
    }

    /**
     * setTaskTitle writes the same field.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /*
     * Home feed rows. JsonModelParser fills them with the setters named after the JSON fields;
     * HomepageAdapter, HomeFragment and JsonModelParser.toTaskInfo/toUserCard read them back under
     * the getters below. Where a getter of the first commit already reads the value (title,
     * address, phone, intro, status, score, extra, sortType, remark, nickname, level, pageInfo,
     * items), the setter fills that slot.
     */
    private int itemType;
    private int tabIndex;
    /**
     * Read back through getId; positionId and shopId are separate fields.
     */
    private String taskId;
    private int modelId;
    private int taskType;
    private int workNum;
    private String cashStatus;
    private String taskUsername;
    private String taskName;
    private String timeTitle;
    private String moneyCover;
    private String share;
    private String positionId;
    private String pName;
    private String releaseTime;
    private String educationName;
    private String wagesName;
    private String workPlace;
    private String enterpriseName;
    private String pic;
    private String overdue;
    /**
     * An int, separate from the String uid that setUid stores; nothing here keeps the two in step.
     */
    private int userId;
    private String photo;
    private String schoolName;

    /** 0 task, 1 shop, 2 tab footer, 3 job, 4 resume. */
    public void setFeedType(int feedType) {
        // setFeedType and setItemType both write itemType, so either may be used and the later
        // call wins; getItemType reads it.
        this.itemType = feedType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public int getItemType() {
        return itemType;
    }

    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    /**
     * The tab index comes back under this name; nothing else writes tabIndex.
     */
    public int getSelectedTab() {
        return tabIndex;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    /**
     * Returns taskId, the value given to setTaskId, not uid or shopId.
     */
    public String getId() {
        return taskId;
    }

    public void setModelId(int modelId) {
        this.modelId = modelId;
    }

    public int getModelId() {
        return modelId;
    }

    public void setTaskTitle(String taskTitle) {
        // Shares title with setTitle, so a task title and a profile title cannot be held at once;
        // getTitle returns whichever was set last.
        this.title = taskTitle;
    }

    public void setTaskCash(String taskCash) {
        // Stores the cash text in address: getMoney and getAddress read the same value and
        // setAddress overwrites it, e.g. setTaskCash("50") then setAddress("X") makes getMoney
        // return "X".
        this.address = taskCash;
    }

    public String getMoney() {
        return address;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public int getTaskType() {
        return taskType;
    }

    public void setWorkNum(int workNum) {
        this.workNum = workNum;
    }

    public int getNumber() {
        return workNum;
    }

    public void setCashStatus(String cashStatus) {
        this.cashStatus = cashStatus;
    }

    public String getCashStatus() {
        return cashStatus;
    }

    /** The collect (favourite) state; HomepageAdapter.setItemStatus writes it with setStatus. */
    public void setFavor(int favor) {
        // Writes status, the same field setStatus and getStatus use, so favour state and any other
        // status overwrite each other; getCollectStatus returns it.
        this.status = favor;
    }

    public int getCollectStatus() {
        return status;
    }

    public void setTaskUsername(String taskUsername) {
        this.taskUsername = taskUsername;
    }

    public String getTaskUsername() {
        return taskUsername;
    }

    public void setMobile(String mobile) {
        // The mobile number lands in phone, is read back with getPhone and is overwritten by
        // setPhone.
        this.phone = mobile;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTimeTitle(String timeTitle) {
        this.timeTitle = timeTitle;
    }

    public String getPublishDate() {
        // Returns timeTitle, not releaseTime, which getDate returns.
        return timeTitle;
    }

    public void setMoneyCover(String moneyCover) {
        this.moneyCover = moneyCover;
    }

    public String getMoneyCover() {
        return moneyCover;
    }

    public void setTaskStatusNames(String taskStatusNames) {
        // Status names share intro with setIntro; getStatusText and getIntro read the same value.
        this.intro = taskStatusNames;
    }

    public String getStatusText() {
        return intro;
    }

    public void setShare(String share) {
        this.share = share;
    }

    public String getShare() {
        return share;
    }

    public void setProfile(PageInfo profile) {
        // Same field as setPageInfo; getPageInfo returns whichever was set last.
        this.pageInfo = profile;
    }

    public void setChiefDesigner(int chiefDesigner) {
        // Stored in score: getChiefType and getScore return it, and setScore replaces it.
        this.score = chiefDesigner;
    }

    public int getChiefType() {
        return score;
    }

    public void setUserType(String userType) {
        // The user type is kept in extra and read with getExtra.
        this.extra = userType;
    }

    public void setFengsu(int fengsu) {
        // An int kept in sortType and shared with setSortType; getFengsu and getSortType read it.
        this.sortType = fengsu;
    }

    public int getFengsu() {
        return sortType;
    }

    public void setMoneyTotal(String moneyTotal) {
        // Shares remark with setRemark; getTotalMoney and getRemark return the same text.
        this.remark = moneyTotal;
    }

    public String getTotalMoney() {
        return remark;
    }

    public void setUsername(String username) {
        // The username is stored as nickname, read with getNickname and overwritten by
        // setNickname.
        this.nickname = username;
    }

    public void setShopLevel(int shopLevel) {
        // The shop level goes into level, is read by getLevel and is replaced by setLevel.
        this.level = shopLevel;
    }

    public void setSkillList(ArrayList<LinkItem> skills) {
        // Same list field as setItems and returned by getItems; the list is stored, not copied.
        this.items = skills;
    }

    public void setPositionId(String positionId) {
        this.positionId = positionId;
    }

    public String getPosId() {
        return positionId;
    }

    public void setPName(String pName) {
        this.pName = pName;
    }

    /**
     * Returns pName; the position id comes from getPosId instead.
     */
    public String getPosition() {
        return pName;
    }

    public void setReleaseTime(String releaseTime) {
        this.releaseTime = releaseTime;
    }

    /**
     * Returns releaseTime; getPublishDate reads the separate timeTitle field.
     */
    public String getDate() {
        return releaseTime;
    }

    public void setEducationName(String educationName) {
        this.educationName = educationName;
    }

    public String getEducation() {
        return educationName;
    }

    public void setWagesName(String wagesName) {
        this.wagesName = wagesName;
    }

    public String getSalary() {
        return wagesName;
    }

    public void setWorkPlace(String workPlace) {
        this.workPlace = workPlace;
    }

    /**
     * Returns workPlace, which is separate from address, the field that holds task cash when
     * setTaskCash is used.
     */
    public String getCompanyAddress() {
        return workPlace;
    }

    public void setEnterpriseName(String enterpriseName) {
        this.enterpriseName = enterpriseName;
    }

    /**
     * Returns enterpriseName; getCompanyNameFallback reads schoolName instead.
     */
    public String getCompanyName() {
        return enterpriseName;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    /**
     * Returns pic, a field separate from userPic and avatar, each of which has its own setter.
     */
    public String getAvatarUrl() {
        return pic;
    }

    public void setOverdue(String overdue) {
        this.overdue = overdue;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getUserId() {
        return userId;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getFallbackAvatarUrl() {
        // Returns photo, which only setPhoto writes.
        return photo;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getCompanyNameFallback() {
        // Returns schoolName as set by setSchoolName, not enterpriseName.
        return schoolName;
    }
}
