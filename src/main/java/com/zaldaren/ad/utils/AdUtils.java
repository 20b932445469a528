/*
 * Static helpers and shared settings for the ad code: a log tag, default banner size and timeout,
 * URL templates meant for String.format, and lookups of app version, pixel sizes and device
 * identifiers. The only mutable shared state is libVersion, set through setLibVersion and read
 * through getLibVersion, plus the non-final URL templates.
 */
package com.zaldaren.ad.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

public class AdUtils {

	public static final String TAG = "adsdk";

	
	public static final int DEFAULT_BACKGROUND_COLOR = Color.WHITE;
	public static final int DEFAULT_TEXT_COLOR = 255;
	
	
	private static final int DEFAULT_WIDTH = 320;
	private static final int DEFAULT_HEIGHT = 50;
	
	
	
	public static final int DEFAULT_TIMEOUT = 30;
	private static String libVersion = "default";
	
	/**
	 * Placeholders are filled in order with app, version and lib.
	 */
	public static String paramsURL = "http://opt.adserver.example/sdk/?platform=android&app=%s&version=%s&lib=%s";
	/**
	 * Format types matter: width, height and age need ints (%d) and test needs a boolean (%b); the
	 * rest are strings.
	 */
	public static String adURL = "http://opt.adserver.example/internal/?width=%d&height=%d&platform=android&order=%s&userid=%s&app=%s&version=%s&hid=%s&age=%d&gender=%s&lat=%s&lon=%s&lib=%s&test=%b";
	public static final String CLICK_URL = "http://opt.adserver.example/internal/click/?platform=android&app=%s&version=%s&lib=%s&network=%s";
 
	
	/**
	 * Returns "" when the package lookup fails, and otherwise whatever versionName holds.
	 */
	public static String getAppVersion(Activity activity) {
		String app_ver="";
        PackageInfo pInfo=null;
		try {
				pInfo = activity.getApplicationContext().getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_META_DATA);

		} catch (PackageManager.NameNotFoundException e) {
		       
		} 
		if (pInfo!=null) {
			app_ver=pInfo.versionName;
		}
		return app_ver;
	}
	
	
	/**
	 * Converts the dp default to pixels by display density, truncating: at density 1.5 this gives
	 * 480, at 1.33 it gives 425 (425.6 cut down).
	 */
	public static int getDefaultWidth(Activity activity) {
		float density = activity.getApplicationContext().getResources().getDisplayMetrics().density;
		return (int) (DEFAULT_WIDTH * density);
	}
	
	/**
	 * Same conversion for height: 50 at density 1.5 gives 75.
	 */
	public static int getDefaultHeight(Activity activity) {
		float density = activity.getApplicationContext().getResources().getDisplayMetrics().density;
		return (int) (DEFAULT_HEIGHT * density);
	}
	

	
	/**
	 * Returns "" when READ_PHONE_STATE is not granted or a SecurityException is thrown; the two
	 * log messages differ only by prefix so the two paths can be told apart.
	 */
	public static String getDeviceID(Activity activity) {
		String deviceId = "";
		try {
			int phoneStatePermission = activity.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE);
			if (phoneStatePermission == 	PackageManager.PERMISSION_GRANTED) {
				TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
				deviceId = tm.getDeviceId();
			} else {
				Log.e(TAG, "1Requires READ_PHONE_STATE permission");
			}
		}
		catch (SecurityException e) {
			Log.e(TAG, "2Requires READ_PHONE_STATE permission");
		}
		return deviceId;
	}
	
	

	/**
	 * Falls back to Settings.System with the same key when the secure lookup gives null; the
	 * result can still be null.
	 */
	public static String getAndroidID(Activity activity) {
		String android_id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (android_id==null) {
			android_id = Settings.System.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return android_id;
	}

	public static String getLibVersion() {
		return libVersion;
	}

	/**
	 * libVersion is static, so a new value applies to every later caller of getLibVersion.
	 */
	public static void setLibVersion(String version) {
		libVersion = version;
	}
	
	
	
}
