package com.norreza.kubeijie.android.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.norreza.kubeijie.android.R;

/**
 * The server environment: root url, debug and online flags, and the key the password cipher
 * uses. SplashActivity writes them on every start.
 */
public class ModelPrefs {

    private static ModelPrefs instance;
    private Context context;
    private SharedPreferences prefs;

    private ModelPrefs(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("model_info", Context.MODE_PRIVATE);
    }

    /** One instance per application (a new Application, as in each test, gets a new one). */
    public static synchronized ModelPrefs getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new ModelPrefs(app);
        }
        return instance;
    }

    /** Defaults to R.string.url_root until SplashActivity stores it. */
    public String getRootUrl() {
        return prefs.getString("root_url", context.getString(R.string.url_root));
    }

    public void setRootUrl(String url) {
        prefs.edit().putString("root_url", url).apply();
    }

    public boolean isDebug() {
        return prefs.getBoolean("debug", false);
    }

    public void setDebug(boolean debug) {
        prefs.edit().putBoolean("debug", debug).apply();
    }

    public boolean isOnline() {
        return prefs.getBoolean("online", true);
    }

    public void setOnline(boolean online) {
        prefs.edit().putBoolean("online", online).apply();
    }

    public String getUckey() {
        return prefs.getString("uckey", "");
    }

    public void setUckey(String uckey) {
        prefs.edit().putString("uckey", uckey).apply();
    }
}
