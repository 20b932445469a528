/*
 * Creates the AdManager for a layout off the UI thread. It uses the device id and default size
 * read through the layout's activity, plus the ids, version, colour, order and test flag captured
 * at construction, and hands the manager to the layout. Until this runs, LoadAdRunnable finds no
 * manager and returns.
 */
package com.zaldaren.ad;

import android.app.Activity;

import com.zaldaren.ad.utils.AdUtils;

import java.lang.ref.WeakReference;

/**
 * Builds the AdManager of an AdLayout on the layout's scheduler.
 */
class ManagerInitRunnable implements Runnable {
	private final WeakReference<AdLayout> adLayoutReference;
	private final String userID;
	private final String appID;
	private final String version;
	private final int textColor;
	private final int order;
	private final boolean testMode;

	ManagerInitRunnable(AdLayout adLayout, String userID, String appID, String version,
			int textColor, int order, boolean testMode) {
		this.adLayoutReference = new WeakReference<AdLayout>(adLayout);
		this.userID = userID;
		this.appID = appID;
		this.version = version;
		this.textColor = textColor;
		this.order = order;
		this.testMode = testMode;
	}

	@Override
	public void run() {
		AdLayout adLayout = adLayoutReference.get();
		// Either reference may have been cleared by the time the scheduler runs this; in that case
		// no manager is made.
		if (adLayout == null) {
			return;
		}
		Activity activity = adLayout.getActivityReference().get();
		if (activity == null) {
			return;
		}
		AdManager adManager = new AdManager(AdUtils.getDeviceID(activity), userID, appID,
				AdUtils.getDefaultWidth(activity), AdUtils.getDefaultHeight(activity), version,
				textColor, order, testMode);
		// The user agent is set before setAdManager, so any load that finds the manager also finds
		// its agent already set.
		adManager.setUserAgent(adLayout.getUserAgent());
		adLayout.setAdManager(adManager);
	}
}
