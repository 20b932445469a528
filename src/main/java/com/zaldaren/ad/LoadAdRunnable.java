/*
 * One load cycle: on the scheduler thread it applies the colours to the manager, fetches the ad
 * markup and stores the response URL on the layout, then posts to the UI thread, which shows the
 * ad and calls loadAdDelayed so that each run queues its successor.
 */
package com.zaldaren.ad;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Gets an ad on the layout's scheduler, then shows it on the UI thread and schedules the next one.
 */
class LoadAdRunnable implements Runnable {
	/**
	 * Weak, so a queued load does not keep a discarded layout alive; a cleared reference ends the
	 * cycle.
	 */
	private final WeakReference<AdLayout> adLayoutReference;
	private final int textColor;
	private final int bgColor;
	private final int age;
	private final String gender;
	private final String latitude;
	private final String longtitude;

	LoadAdRunnable(AdLayout adLayout, int textColor, int bgColor, int age, String gender,
			String latitude, String longtitude) {
		this.adLayoutReference = new WeakReference<AdLayout>(adLayout);
		this.textColor = textColor;
		this.bgColor = bgColor;
		this.age = age;
		this.gender = gender;
		this.latitude = latitude;
		this.longtitude = longtitude;
	}

	@Override
	public void run() {
		final AdLayout adLayout = adLayoutReference.get();
		// Without a manager, because ManagerInitRunnable has not set one yet, this run loads
		// nothing and queues no next load.
		if (adLayout == null || adLayout.getAdManager() == null) {
			return;
		}
		Activity activity = adLayout.getActivityReference().get();
		if (activity == null) {
			return;
		}
		AdManager adManager = adLayout.getAdManager();
		adManager.setFontColor(textColor);
		adManager.setBGColor(bgColor);
		final String ad = adManager.getAd(age, gender, latitude, longtitude);
		adLayout.setResponseUrl(adManager.getUrl());
		// Views may only be touched on the UI thread, so showing and rescheduling are posted
		// there; ad is final so the inner runnable can capture it.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adLayout.showReceivedAd(ad);
				adLayout.loadAdDelayed();
			}
		});
	}
}
