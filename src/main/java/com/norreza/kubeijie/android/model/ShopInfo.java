package com.norreza.kubeijie.android.model;

import java.util.ArrayList;

/**
 * shop_info under its own field names. It is a ShopCard, so ShopDetailActivity reads it from
 * the "findsuperior" extra like every other shop card; each setter fills the slot that the
 * ShopCard mapping gives that field.
 */
public class ShopInfo extends ShopCard {

    public void setCreditLevel(CreditLevel creditLevel) {
        setProfile(creditLevel);
    }

    public void setChiefDesigner(int chiefDesigner) {
        setScore(chiefDesigner);
    }

    public void setUserType(String userType) {
        setExtra(userType);
    }

    public void setUid(String uid) {
        setCode(uid);
    }

    public void setUsername(String username) {
        setTitle(username);
    }

    public void setFengsu(int fengsu) {
        setSortType(fengsu);
    }

    public void setShopDesc(String shopDesc) {
        setDescription(shopDesc);
    }

    public void setGoodRate(String goodRate) {
        setKeyword(goodRate);
    }

    public void setIntegrity(int integrity) {
        setPageSize(integrity);
    }

    public void setMoneyTotal(String moneyTotal) {
        setRemark(moneyTotal);
    }

    public void setTotalSale(int totalSale) {
        setPageNo(totalSale);
    }

    public void setAuthBank(int authBank) {
        setType(authBank);
    }

    public void setAuthEmail(int authEmail) {
        setMaxAmount(authEmail);
    }

    public void setAuthMobile(int authMobile) {
        setStatus(authMobile);
    }

    public void setAuthRealname(int authRealname) {
        setMinAmount(authRealname);
    }

    public void setShopLevel(int shopLevel) {
        setLevel(shopLevel);
    }

    public void setShopId(String shopId) {
        super.setProvince(shopId);
    }

    public String getShopId() {
        return getProvince();
    }

    public void setShopName(String shopName) {
        super.setCity(shopName);
    }

    /**
     * The shop's province and city go to the phone and email slots; the province and city slots
     * of ShopCard hold shop_id and shop_name.
     */
    @Override
    public void setProvince(String province) {
        setPhone(province);
    }

    @Override
    public void setCity(String city) {
        setEmail(city);
    }

    public void setMobile(String mobile) {
        setWebsite(mobile);
    }

    public void setPic(String pic) {
        setDistrict(pic);
    }

    public void setLevelText(String levelText) {
        setDetail(levelText);
    }

    public void setShopLevelText(String shopLevelText) {
        setName(shopLevelText);
    }

    public void setMobileHidden(int mobileHidden) {
        setTotal(mobileHidden);
    }

    public void setSkillList(ArrayList<Skill> skills) {
        setItems(new ArrayList<LinkItem>(skills));
    }
}
