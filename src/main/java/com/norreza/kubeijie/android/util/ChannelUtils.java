/*
 * Resolves the app's channel string by checking, in order, a static cache, the default shared
 * preferences, and the installed APK's entries. A value found in the APK is written back to
 * preferences. The stored value counts only when the versionCode saved with it matches the current
 * one, so the APK is scanned again after an update. If every step comes up empty, the caller's
 * default is returned but not cached, so the next call repeats the lookup.
 */
package com.norreza.kubeijie.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 描述：动态读取Channel Code
 * <p>
 * 优先级<br>
 * 1. 从静态缓存中读取<br>
 * 2. 从PreferenceManager中读取<br>
 * 3. 从APK中读取<br>
 */
public class ChannelUtils {
	
	/**
	 * Process-wide cache; it stays empty until a non-empty channel is found.
	 */
	private static String channel;
	
	private static String readChannelFromPrefs(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// A -1 from either version read means the stored channel cannot be matched to this build,
		// so it is ignored.
		int buildv = getVersionCode(context);
		if (buildv == -1) 
			return "";
		int settingsv = prefs.getInt("cztchannel_version", -1);
		if (settingsv == -1) 
			return "";
		if (buildv != settingsv) 
			return "";
		return prefs.getString("cztchannel", "");
	}
	
	/**
	 * 读取渠道号
	 * @param context
	 * @param defaultChannel 以上方式都读取不到时返回
	 * @return 渠道号
	 */
	public static String getChannel(Context context, String defaultChannel) {
		//1. 从缓存中查看，如果有就直接返回
		if (!TextUtils.isEmpty(channel))
			return channel;
		//2. 从PreferenceManager读取数据
		channel = readChannelFromPrefs(context);
		if (!TextUtils.isEmpty(channel))
			return channel;
		//3. 从Apk中读取数据，并更新PreferenceManager
		channel = readChannelFromApk(context, "cztchannel");
		if (!TextUtils.isEmpty(channel)) {
			saveChannel(context, channel);
			return channel;
		} else {
			return defaultChannel;
		}
	}
	
	/**
	 * 获取当前应用的versionCode，失败返回-1
	 */
	private static int getVersionCode(Context context) {
		int versionCode = -1;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	
	private static String readChannelFromApk(Context context, String channelKey) {
		//从apk包中获取
		ApplicationInfo appinfo = context.getApplicationInfo();
		String sourceDir = appinfo.sourceDir;
		//默认放在meta-inf/里， 所以需要再拼接一下
		String key = "META-INF/" + channelKey;
		String ret = "";
		ZipFile zipfile = null;
		try {
			zipfile = new ZipFile(sourceDir);
			Enumeration<?> entries = zipfile.entries();
			// Takes the first entry whose name starts with META-INF/ plus the key; if several
			// match, entry order decides.
			while (entries.hasMoreElements()) {
				ZipEntry entry = ((ZipEntry)entries.nextElement());
				String entryName = entry.getName();
				if (entryName.startsWith(key)) {
					ret = entryName;
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (zipfile != null) {
				try {
					zipfile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// The channel is everything after the first underscore. Example:
		// META-INF/cztchannel_store_a splits into three parts, and the substring after the
		// 19-character first part plus one gives store_a. No match, or no underscore, gives an
		// empty result. A name ending in a lone underscore also gives empty, because split drops
		// trailing empty parts.
		String[] split = ret.split("_");
		if (split != null && split.length >= 2) {
			return ret.substring(split[0].length() + 1/*添加字符 '_' 的长度*/);
		} else {
			return "";
		}
	}
	
	private static void saveChannel(Context context, String ret) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("cztchannel", ret);
		// Storing the version alongside the channel lets readChannelFromPrefs discard this entry
		// after an upgrade.
		editor.putInt("cztchannel_version", getVersionCode(context));
		// commit writes synchronously on the calling thread.
		editor.commit();
	}
}
