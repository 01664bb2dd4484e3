/*
 * Keeps the logged-in user's session fields, several app-wide flags and a password-reset timer in
 * one private SharedPreferences file, reached through a single static instance per application
 * context. Each public getter and setter goes through the private str and put helpers or reads
 * prefs directly. Each put opens its own editor and applies it in the background, while
 * clearUserInfo and flush commit synchronously. Many keys have two or three method names that read
 * or write the same key, so a value set under one name comes back under any other. Logout removes
 * only SESSION_KEYS, so account, password, push_set, update, loading and the timer keys survive
 * it.
 */
package com.norreza.kubeijie.android.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The logged-in user's data and a few app flags, kept in SharedPreferences. The two login paths
 * name their setters differently (setUserAccessToken / setAccessToken, ...): each pair of names
 * reads and writes one stored key, so every screen sees a login made through either path.
 */
public class UserPrefs {

    /**
     * The preferences file name; stored values are found only under this name, so renaming it
     * leaves earlier data unread.
     */
    private static final String NAME = "user_info";
    /** The session values that clearUserInfo removes; account, password and app flags stay. */
    private static final String[] SESSION_KEYS = {"access_token", "uid", "login_time", "reg_time",
            "email", "phone", "qq", "balance", "pic", "g_pic", "w_pic", "vip", "vip_name", "vip_id",
            "auth_realname", "auth_email", "auth_mobile", "auth_bank", "is_company", "enterprise_id",
            "realname", "security_code", "shop_id", "bank_account", "bank_id", "cash_cove_arr",
            "alipay_title", "alipay_img", "province", "city", "area", "province_id", "city_id",
            "area_id", "residency"};

    /**
     * Replaced whenever getInstance is called with a different application context.
     */
    private static UserPrefs instance;
    /**
     * Always an application context, because getInstance passes only that to the constructor.
     */
    private Context context;
    private SharedPreferences prefs;

    private UserPrefs(Context context) {
        this.context = context;
        // Must run before any getter, since every getter reads prefs.
        reload();
    }

    /** One instance per application (a new Application, as in each test, gets a new one). */
    public static synchronized UserPrefs getInstance(Context context) {
        // Holding the application context rather than the caller's context keeps the singleton
        // from pinning an Activity in memory.
        Context app = context.getApplicationContext();
        // Identity comparison: a test that builds a new Application gets a fresh UserPrefs bound
        // to it, while repeated calls from one app reuse the same object.
        if (instance == null || instance.context != app) {
            instance = new UserPrefs(app);
        }
        return instance;
    }

    /** Rereads the stored values. */
    public void reload() {
        // Fetches the preferences object for NAME in private mode and stores it in prefs, which
        // every read and write here uses.
        prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /** Writes pending changes to disk before the process ends. */
    public void flush() {
        // commit() blocks until the write finishes and returns whether it succeeded; that result
        // is ignored here.
        prefs.edit().commit();
    }

    /** Logs the user out: removes the session values. */
    public void clearUserInfo() {
        // One editor collects every removal, so all session keys disappear in a single write.
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : SESSION_KEYS) {
            // Removing a key that was never stored has no effect, so logging out twice is
            // harmless.
            editor.remove(key);
        }
        // Synchronous commit, so the logout is on disk before this method returns.
        editor.commit();
    }

    private String str(String key, String def) {
        // Returns def when the key is absent; if the key holds a non-string value, getString
        // throws ClassCastException.
        return prefs.getString(key, def);
    }

    private void put(String key, String value) {
        // apply() updates the in-memory values at once, so a get right after sees the new value,
        // and writes to disk in the background.
        prefs.edit().putString(key, value).apply();
    }

    private void put(String key, int value) {
        // Each key must always be written and read with one type (here int), or the typed getter
        // throws ClassCastException.
        prefs.edit().putInt(key, value).apply();
    }

    private void put(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    private void put(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    // access token ("" = logged out)
    public void setUserAccessToken(String value) { put("access_token", value); }
    /**
     * Writes the same key as setUserAccessToken.
     */
    public void setAccessToken(String value) { put("access_token", value); }
    /**
     * The "" default means logged out, both before any login and after clearUserInfo.
     */
    public String getUserAccessToken() { return str("access_token", ""); }
    public String getAccessToken() { return getUserAccessToken(); }

    // account name
    public void setUserAccount(String value) { put("account", value); }
    public void setUsername(String value) { put("account", value); }
    public String getUserAccount() { return str("account", ""); }
    public String getUsername() { return getUserAccount(); }
    /**
     * getUserName and getUsername differ only in letter case; both read "account".
     */
    public String getUserName() { return getUserAccount(); }

    // uid ("" = logged out)
    public void setUserId(String value) { put("uid", value); }
    public void setUid(String value) { put("uid", value); }
    public String getUserId() { return str("uid", ""); }
    public String getUid() { return getUserId(); }

    // remembered password ("" = not remembered)
    public void setUserPassword(String value) { put("password", value); }
    /**
     * "password" is not in SESSION_KEYS, so a remembered password outlives logout.
     */
    public void setPassword(String value) { put("password", value); }
    public String getUserPassword() { return str("password", ""); }
    public String getPassword() { return getUserPassword(); }

    public void setUserLoginTime(long value) { put("login_time", value); }
    public void setLoginTime(long value) { put("login_time", value); }
    /**
     * Returns 0 when the time was never set or has been cleared by logout.
     */
    public long getUserLoginTime() { return prefs.getLong("login_time", 0); }

    public void setUserRegisterTime(long value) { put("reg_time", value); }
    public void setRegTime(long value) { put("reg_time", value); }
    public long getUserRegisterTime() { return prefs.getLong("reg_time", 0); }

    public void setUserEmail(String value) { put("email", value); }
    public void setEmail(String value) { put("email", value); }
    public String getUserEmail() { return str("email", ""); }

    public void setUserPhone(String value) { put("phone", value); }
    public void setPhone(String value) { put("phone", value); }
    public String getUserPhone() { return str("phone", ""); }
    public String getPhone() { return getUserPhone(); }

    public void setQq(String value) { put("qq", value); }
    public String getQq() { return str("qq", ""); }

    // balance, parsed as a number by its readers
    public void setUserBalance(String value) { put("balance", value); }
    public void setBalance(String value) { put("balance", value); }
    /**
     * The "0" default lets a cleared or missing balance still parse as a number.
     */
    public String getUserBalance() { return str("balance", "0"); }
    public String getBalance() { return getUserBalance(); }

    // avatar url
    public void setUserIcon(String value) { put("pic", value); }
    public void setPic(String value) { put("pic", value); }
    public String getUserIcon() { return str("pic", ""); }

    public void setGPic(String value) { put("g_pic", value); }
    public void setWPic(String value) { put("w_pic", value); }

    public void setVip(int value) { put("vip", value); }
    /**
     * Returns 0 when no VIP level is stored.
     */
    public int getIsVip() { return prefs.getInt("vip", 0); }
    public void setVipName(String value) { put("vip_name", value); }
    public String getVipName() { return str("vip_name", ""); }
    public void setVipId(String value) { put("vip_id", value); }
    public String getVipId() { return str("vip_id", ""); }

    public void setAuthRealname(int value) { put("auth_realname", value); }
    public int getAuthRealname() { return prefs.getInt("auth_realname", 0); }
    public void setAuthEmail(int value) { put("auth_email", value); }
    /**
     * Reads auth_email, the key setAuthEmail writes.
     */
    public int getEmailBindStatus() { return prefs.getInt("auth_email", 0); }
    public void setAuthMobile(int value) { put("auth_mobile", value); }
    public int getAuthMobile() { return prefs.getInt("auth_mobile", 0); }
    /**
     * Same value as getAuthMobile.
     */
    public int getPhoneBindStatus() { return getAuthMobile(); }
    public void setAuthBank(int value) { put("auth_bank", value); }
    public int getAuthBank() { return prefs.getInt("auth_bank", 0); }

    // 1 = company account
    public void setIsCompany(int value) { put("is_company", value); }
    /**
     * setIdentity writes the same is_company key as setIsCompany.
     */
    public void setIdentity(int value) { put("is_company", value); }
    public int getIsCompany() { return prefs.getInt("is_company", 0); }

    // enterprise id, "0" = no company data yet
    public void setEnterpriseId(String value) { put("enterprise_id", value); }
    /**
     * getCompanyState and getCompanyStatus below return this same id string.
     */
    public String getEnterpriseId() { return str("enterprise_id", "0"); }
    public String getCompanyState() { return getEnterpriseId(); }
    public String getCompanyStatus() { return getEnterpriseId(); }

    // real name
    public void setUnkeyedValue(String value) { put("realname", value); }
    /**
     * setRealName and setUnkeyedValue both write "realname".
     */
    public void setRealName(String value) { put("realname", value); }
    public String getUnkeyedValue() { return str("realname", ""); }
    public String getRealName() { return getUnkeyedValue(); }

    // "1" = a security code is set
    public void setIsSecurityCode(String value) { put("security_code", value); }
    public void setSecurityCode(String value) { put("security_code", value); }
    /**
     * Defaults to "0", meaning no security code, until "1" is stored; both setters above write
     * this key.
     */
    public String getIsSecurityCode() { return str("security_code", "0"); }

    // "0" or "" = no shop
    public void setShopId(String value) { put("shop_id", value); }
    /**
     * The "" default and a stored "0" both mean no shop, so checks must handle both.
     */
    public String getShopId() { return str("shop_id", ""); }

    public void setBankAccount(String value) { put("bank_account", value); }
    public String getBankAccount() { return str("bank_account", ""); }
    public void setBankId(String value) { put("bank_id", value); }
    public String getBankId() { return str("bank_id", ""); }

    public void setCashCoveArr(String value) { put("cash_cove_arr", value); }
    /**
     * The "[]" default is an empty JSON array, returned when the value is unset or cleared.
     */
    public String getCashCoveArr() { return str("cash_cove_arr", "[]"); }

    public void setAlipayTitle(String value) { put("alipay_title", value); }
    /**
     * setAlipayText writes alipay_title too; there is no separate text key.
     */
    public void setAlipayText(String value) { put("alipay_title", value); }
    public String getAlipayTitle() { return str("alipay_title", ""); }
    public String getAlipayName() { return getAlipayTitle(); }
    public void setAlipayImg(String value) { put("alipay_img", value); }
    public String getAlipayImg() { return str("alipay_img", ""); }

    /**
     * Province, city and area each take two setter names that write one key.
     */
    public void setUserProvince(String value) { put("province", value); }
    public void setProvince(String value) { put("province", value); }
    public String getUserProvince() { return str("province", ""); }
    public String getProvince() { return getUserProvince(); }
    public void setUserCity(String value) { put("city", value); }
    public void setCity(String value) { put("city", value); }
    public String getUserCity() { return str("city", ""); }
    public String getCity() { return getUserCity(); }
    public void setUserArea(String value) { put("area", value); }
    public void setArea(String value) { put("area", value); }
    public String getUserArea() { return str("area", ""); }

    public void setProvinceId(String value) { put("province_id", value); }
    public String getProvinceId() { return str("province_id", ""); }
    public void setUserCityId(String value) { put("city_id", value); }
    public void setCityId(String value) { put("city_id", value); }
    public String getUserCityId() { return str("city_id", ""); }
    public void setUserAreaId(String value) { put("area_id", value); }
    public void setAreaId(String value) { put("area_id", value); }

    public void setUserResidency(String value) { put("residency", value); }
    public String getUserResidency() { return str("residency", ""); }

    // push filter, -1 = not loaded yet
    public void setPushSet(int value) { put("push_set", value); }
    /**
     * push_set is not in SESSION_KEYS, so the push filter survives logout; -1 means it was never
     * stored.
     */
    public int getPushSet() { return prefs.getInt("push_set", -1); }

    // a newer app version is available
    public void setUpdate(boolean value) { put("update", value); }
    /**
     * The update flag outlives logout.
     */
    public boolean getIsUpdate() { return prefs.getBoolean("update", false); }

    // 1 = the project list must reload
    public void setDataRefresh(int value) { put("data_refresh", value); }
    public int getDataRefresh() { return prefs.getInt("data_refresh", 0); }

    // false once the guide has been shown
    public void setLoading(boolean value) { put("loading", value); }
    /**
     * The true default makes a fresh install report that the guide has not yet been shown; logout
     * keeps this flag.
     */
    public boolean isLoading() { return prefs.getBoolean("loading", true); }

    // download urls of the worker and employer apps, and the VC organisation page
    public void setIsLoagWeike(String value) { put("is_wkb", value); }
    /**
     * These app download urls and the VC page url are not session keys and survive logout.
     */
    public String getIsLoagWeike() { return str("is_wkb", ""); }
    public void setIsLoagGuzhu(String value) { put("is_gzb", value); }
    public String getIsLoagGuzhu() { return str("is_gzb", ""); }
    public void setVcOrganization(String value) { put("ck_url", value); }
    public String getVcOrganization() { return str("ck_url", ""); }

    // "0" / "1"
    public void setRegisterRole(String value) { put("register_role", value); }
    /**
     * Defaults to "0" when no role was chosen.
     */
    public String getRegisterRole() { return str("register_role", "0"); }

    // forgot-password code timer (activity flow)
    public void setCodeTime(long value) { put("code_time", value); }
    /**
     * TimePrefs also stores a "code_time", but in its own preferences file, so the two values are
     * independent.
     */
    public long getCodeTime() { return prefs.getLong("code_time", 0); }
    public void setTimeCount(int value) { put("time_count", value); }
    public int getTimeCount() { return prefs.getInt("time_count", 0); }
    public void setSetAccount(String value) { put("set_account", value); }
    public String getSetAccount() { return str("set_account", ""); }

    // the same timer under the side menu's names (SetPasswordFragment reads getCodeTime/getTimeCount)
    public void setLastSendTime(long value) { put("code_time", value); }
    /**
     * setLastSendTime writes "code_time", so this timer and the activity flow's timer are one
     * stored value and a send in either place restarts both.
     */
    public long getLastSendTime() { return getCodeTime(); }
    /**
     * Writes "time_count", shared with setTimeCount.
     */
    public void setSpaceTime(int value) { put("time_count", value); }
    public int getSpaceTime() { return getTimeCount(); }
    public void setForgetAccount(String value) { put("set_account", value); }
    /**
     * Reads "set_account", the key setSetAccount writes.
     */
    public String getForgetAccount() { return getSetAccount(); }
}
