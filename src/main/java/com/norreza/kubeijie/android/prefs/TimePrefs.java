package com.norreza.kubeijie.android.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Countdowns of the verification codes (when a code was sent and how long the screen waits), kept
 * so that a countdown resumes after its screen is created again.
 */
public class TimePrefs {

    private static TimePrefs instance;
    private Context context;
    private SharedPreferences prefs;

    private TimePrefs(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("time_info", Context.MODE_PRIVATE);
    }

    /** One instance per application (a new Application, as in each test, gets a new one). */
    public static synchronized TimePrefs getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new TimePrefs(app);
        }
        return instance;
    }

    // phone / safety code: send time, cooldown, phone, password
    public void setCodeTime(long value) { prefs.edit().putLong("code_time", value).apply(); }
    public long getCodeTime() { return prefs.getLong("code_time", 0); }
    public void setAccTimeCount(int value) { prefs.edit().putInt("acc_time_count", value).apply(); }
    public int getAccTimeCount() { return prefs.getInt("acc_time_count", 0); }
    public void setAccPhone(String value) { prefs.edit().putString("acc_phone", value).apply(); }
    public String getAccPhone() { return prefs.getString("acc_phone", ""); }
    public void setAccPwd(String value) { prefs.edit().putString("acc_pwd", value).apply(); }
    public String getAccPwd() { return prefs.getString("acc_pwd", ""); }

    // registration code: phone, send time, cooldown (-1 = registered)
    public void setRegisterPhone(String value) { prefs.edit().putString("register_phone", value).apply(); }
    public String getRegisterPhone() { return prefs.getString("register_phone", ""); }
    public void setRegisterStartTime(long value) { prefs.edit().putLong("register_start", value).apply(); }
    public long getRegisterStartTime() { return prefs.getLong("register_start", 0); }
    public void setRegisterTime(int value) { prefs.edit().putInt("register_time", value).apply(); }
    public int getRegisterTime() { return prefs.getInt("register_time", -1); }

    // withdrawal code: send time, cooldown
    public void setWithdrawTime(long value) { prefs.edit().putLong("withdraw_time", value).apply(); }
    public long getWithdrawTime() { return prefs.getLong("withdraw_time", 0); }
    public void setWithdrawCount(int value) { prefs.edit().putInt("withdraw_count", value).apply(); }
    public int getWithdrawCount() { return prefs.getInt("withdraw_count", 0); }
}
