/*
 * Keeps Leadbolt settings parsed from one configuration string and drives a Leadbolt interstitial
 * controller. parseParam fills static flags and ids that every instance shares. showPushAndIconAds
 * uses the icon and push entries with the application context, and prepareInterstitialAd uses the
 * interstitial id. prepare builds the controller once and signals readiness with sendMessage, and
 * show calls loadAd on it. onAdFailed destroys the controller on the UI thread so the next prepare
 * starts fresh. handle does nothing, so this adapter produces no banner.
 */
package com.zaldaren.adhandler.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.Leadbolt.AdController;
import com.Leadbolt.AdListener;
import com.zaldaren.adhandler.IAdHandlerLayout;
import com.zaldaren.adhandler.obj.Adnetwork;

public class LeadboltAdapter extends AdHandlerAdapter implements AdListener {

	/**
	 * Static state written only by parseParam and never set back to false, so a later parse that
	 * lacks an entry keeps the earlier flag and id.
	 */
	private static boolean isIcon;
	private static boolean isNotification;
	private static boolean isInterstitial;

	private static String iconId;
	private static String notificationId;
	private static String interstitialId;

	private AdController leadboltInterController;

	private static final String DELIMETER = ";";

	private static final String ICON = "icon:";
	private static final String PUSH_NOTIFICATION = "push:";
	private static final String INTERSTITIAL = "inter:";

	public LeadboltAdapter(IAdHandlerLayout adHandlerLayout, Adnetwork network, Activity activity, Handler handler) {
		super(adHandlerLayout, network, activity, handler);
		
	}
	
	public static void parseParam(String paramAsString) {
		// Normalises before splitting: trims, removes every space and lowercases, so "Icon: 12 ;
		// Inter:34" becomes "icon:12;inter:34". The ids are lowercased as well.
		paramAsString = paramAsString.trim();
		paramAsString = paramAsString.replace(" ", "");
		paramAsString = paramAsString.toLowerCase();

		String[] params = paramAsString.split(DELIMETER);
		// Entries are matched with contains, in icon, push, inter order, and the prefix is
		// stripped with replace, so "icon:12" yields iconId "12". A repeated key keeps its last
		// value, and unrecognised entries are ignored.
		for (String param : params) {
			if (param.contains(ICON)) {
				isIcon = true;
				iconId = param.replace(ICON, "");
			} else if (param.contains(PUSH_NOTIFICATION)) {
				isNotification = true;
				notificationId = param.replace(PUSH_NOTIFICATION, "");
			} else if (param.contains(INTERSTITIAL)) {
				isInterstitial = true;
				interstitialId = param.replace(INTERSTITIAL, "");
			}
		}
	}

	@Override
	public void handle() {

	}

	@Override
	public void prepareInterstitialAd() {
		final Activity activity = activityReference.get();
		if (activity != null) {
			if (leadboltInterController == null) {
				// Built once per adapter and reused until an ad fails. interstitialId is read at that moment,
				// so parseParam must run before the first prepare.
				leadboltInterController = new AdController(activity, interstitialId, this);
			}
			// Readiness is reported as soon as a controller exists, without waiting for a load
			// callback.
			sendMessage();
		}
	}
	
	@Override
	public void showInterstitialAd() {
		// Needs a controller from prepareInterstitialAd. After onAdFailed has cleared it, another
		// prepare must run before show.
		leadboltInterController.loadAd();
	}
	
	/**************************************************************************************
	 * AdListener
	 *************************************************************************************/

	@Override
	public void onAdClicked() {

	}

	@Override
	public void onAdClosed() {

	}

	@Override
	public void onAdCompleted() {

	}

	@Override
	public void onAdFailed() {
		final Activity activity = activityReference.get();
		if (activity != null) {
			// The destroy and clear steps are posted to the UI thread. If the activity has already
			// been collected, nothing is posted and the old controller stays.
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (leadboltInterController != null) {
						leadboltInterController.destroyAd();
						// The next prepare builds a new controller.
						leadboltInterController = null;
					}
				}
			});
		}
	}

	@Override
	public void onAdLoaded() {

	}

	@Override
	public void onAdProgress() {

	}

	public static boolean isIcon() {
		return isIcon;
	}

	public static boolean isNotification() {
		return isNotification;
	}

	public static boolean isInterstitial() {
		return isInterstitial;
	}

	/**
	 * These are instance getters over static ids, so every instance returns the values from the
	 * latest parse.
	 */
	public String getIconId() {
		return iconId;
	}

	public String getNotificationId() {
		return notificationId;
	}

	public String getInterstitialId() {
		return interstitialId;
	}
	
	/**
	 * Each controller is built from the application context, and only for entries that parseParam
	 * flagged; before any parse, nothing loads.
	 */
	public static void showPushAndIconAds(Context context) {
		if (isIcon()) {
			AdController leadboltIconController = new AdController(context.getApplicationContext(), iconId);
			leadboltIconController.loadIcon();
		}

		if (isNotification()) {
			AdController leadboltNotificationController = new AdController(context.getApplicationContext(), notificationId);
			leadboltNotificationController.loadNotification();
		}
	}

}
