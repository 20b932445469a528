/*
 * Uses the Pontiflex registration and offer screens as this network's interstitial.
 * prepareInterstitialAd creates the static IAdManager from the application, sets ad hoc
 * registration as not required, and posts INTER_AD_RECEIVED with the network id to the handler.
 * showInterstitialAd then opens either the registration screen or the offer wall. Static helpers
 * set and read whether registration comes first and check stored registration data. handle and the
 * listener methods do nothing.
 */
package com.zaldaren.adhandler.adapters;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pontiflex.mobile.webview.sdk.AdManager;
import com.pontiflex.mobile.webview.sdk.AdManagerFactory;
import com.pontiflex.mobile.webview.sdk.IAdManager;
import com.zaldaren.adhandler.AdHandlerData;
import com.zaldaren.adhandler.IAdHandlerLayout;
import com.zaldaren.adhandler.obj.Adnetwork;

public class PontiflexAdapter extends AdHandlerAdapter {

	/**
	 * Static, so the latest prepare from any instance replaces it, and show uses that manager.
	 */
	private static IAdManager adManager = null;
	private static boolean showPontiflexRegistration = true;

	public PontiflexAdapter(IAdHandlerLayout adHandlerLayout, Adnetwork network, Activity activity, Handler handler) {
		super(adHandlerLayout, network, activity, handler);
	}
	
	@Override
	public void handle() {}
	
	@Override
	public void prepareInterstitialAd() {
		// Initialize Pontiflex SDK
		final Activity activity = activityReference.get();
		if (activity != null) {
			// Get the Ad Manager
			adManager = AdManagerFactory.createInstance(activity.getApplication());
			// Set registration mode
			adManager.setRegistrationRequired(false);
			adManager.setRegistrationMode(IAdManager.RegistrationMode.RegistrationAdHoc);
			if (handler != null) {
				// Readiness is reported right after setup without loading anything. arg1 carries
				// network.id and arg2 is 0. With no handler, nothing is reported.
				Message preloadMessage = Message.obtain(handler, AdHandlerData.INTER_AD_RECEIVED, network.id, 0);
				preloadMessage.sendToTarget();
			}
		}
	}
	
	@Override
	public void showInterstitialAd() {
		try {
			// Any exception, including a null manager when show runs before any prepare, is logged
			// and dropped. Nothing opens when the manager is not initialised.
			if (adManager.isInitialized()) {
				// Check if the user is already registered
				if (!adManager.hasValidRegistrationData() && isPontiflexRegistrationFirst()) {
					// Show Registration page
					adManager.startRegistrationActivity();
				} else {
					// Show Offers Wall page
					adManager.startMultiOfferActivity();
				}
			}
		} catch (Exception e) {
			Log.e("main", "Pontiflex form is not shown.", e);
		}
	}
	
	public static void setPontiflexRegistrationFirst(boolean isRegistrationFirst){
		showPontiflexRegistration = isRegistrationFirst;
	}
	
	public static boolean isPontiflexRegistrationFirst(){
		return showPontiflexRegistration;
	}
	
	/**
	 * Asks AdManager.getInstance rather than the static field. An IllegalStateException is logged
	 * and the result is false.
	 */
	public static boolean isPontiflexRegistered(Application application) {
		boolean isRegistration = false;
		try {
			IAdManager adManager = AdManager.getInstance(application);
			isRegistration = adManager.hasValidRegistrationData();
		} catch (IllegalStateException e) {
			Log.e("main", "Pontiflex instance is not created yet.", e);
		}
		return isRegistration;
	}
	
	/**************************************************************************************
	 * Interstitial Ad Listener
	 *************************************************************************************/
	
	public void onReceiveAd() {}

	public void onFailedToReceiveAd() {}

}
