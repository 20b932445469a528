/*
 * Sends a one-off device report to the statistics endpoint. sendZaldarenInfo builds form fields
 * from the context, from AdUtils and from the location that LocationUtil has kept, then posts them
 * with Apache HttpClient. execute blocks the calling thread until the reply arrives.
 */
package com.zaldaren.adhandler.util;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.zaldaren.ad.utils.AdUtils;
import com.zaldaren.adhandler.AdHandlerData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class AdHandlerUtils {

	/**
	 * platform=android is part of the URL itself; all other fields go in the form-encoded POST
	 * body.
	 */
	private static final String INFO_URL = "http://stats.example/internal/info/?platform=android";

	/**
	 * Posts the app's package and version, the device and Android ids and, when known, the
	 * location to the statistics server. The answer is ignored.
	 */
	public static void sendZaldarenInfo(Context context) {
		if (context == null) {
			return;
		}
		// The context must be an Activity, because the AdUtils id readers are given the activity.
		Activity activity = (Activity) context;
		List<NameValuePair> info = new ArrayList<NameValuePair>();
		info.add(new BasicNameValuePair("package", context.getPackageName()));
		info.add(new BasicNameValuePair("version", AdHandlerData.getAppVersion(context)));
		info.add(new BasicNameValuePair("device_id", String.valueOf(AdUtils.getDeviceID(activity))));
		info.add(new BasicNameValuePair("android_id", String.valueOf(AdUtils.getAndroidID(activity))));
		Location location = LocationUtil.getCurrentLocation();
		// Without a known location, the two fields are left out rather than sent empty.
		if (location != null) {
			info.add(new BasicNameValuePair("lat", Double.toString(location.getLatitude())));
			info.add(new BasicNameValuePair("lon", Double.toString(location.getLongitude())));
		}
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost post = new HttpPost(INFO_URL);
			// Encoded as UTF-8 form fields, such as package=...&version=...&device_id=..., in the
			// order they were added.
			post.setEntity(new UrlEncodedFormEntity(info, "UTF-8"));
			// Only an IOException, which is logged and dropped below, marks a failed post; the
			// caller is never told.
			httpClient.execute(post);
			Log.d("adstat", "info posted " + info);
		} catch (IOException e) {
			Log.d("adstat", "IOException " + e);
		}
	}
}
