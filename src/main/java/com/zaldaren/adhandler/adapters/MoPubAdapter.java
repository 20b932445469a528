/*
 * Loads one MoPub banner per handle call, with autorefresh off, and reports the result to the base
 * adapter. handle sets the ad unit, optional location and keywords, attaches the two listener
 * fields and calls loadAd; it does not add the view to the layout. When the ad loads, both
 * listeners are detached and the banner goes to onReceiveNextAd. When it fails, they are detached,
 * the banner is destroyed and failure is reported. The interstitial methods do nothing.
 */
package com.zaldaren.adhandler.adapters;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.mopub.mobileads.MoPubView;
import com.zaldaren.adhandler.IAdHandlerLayout;
import com.zaldaren.adhandler.obj.Adnetwork;
import com.zaldaren.adhandler.util.LocationUtil;

public class MoPubAdapter extends AdHandlerAdapter {

	public MoPubAdapter(IAdHandlerLayout adHandlerLayout, Adnetwork network, Activity activity, Handler handler) {
		super(adHandlerLayout, network, activity, handler);
	}
	
	@Override
	public void handle() {
		IAdHandlerLayout adHandlerLayout = adHandlerLayoutReference.get();
		// A collected layout or activity ends the call after a debug log, with no request and no
		// failure report.
		if (adHandlerLayout == null) {
			Log.d("main", "MoPub adHandlerLayout null");
			return;
		}
		
		Activity activity = activityReference.get();
		if (activity == null) {
			Log.d("main", "MoPub activity null");
			return;
		}
		
		MoPubView banner = new MoPubView(activity);
		banner.setAdUnitId(network.param1);
		if (network.location) {
			LocationUtil.init(activity);
			banner.setLocation(LocationUtil.getCurrentLocation());
		}
		banner.setOnAdFailedListener(onAdFailedListener);
		banner.setOnAdLoadedListener(onAdLoadedListener);

		if (network.keywords != null) {
			banner.setKeywords(network.keywords);
		}
		// With autorefresh off, this view loads a single ad; a fresh ad needs a new handle call
		// and a new view.
		banner.setAutorefreshEnabled(false);
		banner.loadAd();
	}

	/**************************************************************************************
	 * Interstitial Ad Methods
	 *************************************************************************************/

	@Override
	public void prepareInterstitialAd() {}

	@Override
	public void showInterstitialAd() {}
	
	/**************************************************************************************
	 * OnAdLoadedListener
	 *************************************************************************************/

	private MoPubView.OnAdLoadedListener onAdLoadedListener = new MoPubView.OnAdLoadedListener() {
		
		@Override
		public void OnAdLoaded(MoPubView banner) {
			// Both listeners are cleared before forwarding, so this banner cannot report a second
			// result.
			banner.setOnAdFailedListener(null);
			banner.setOnAdLoadedListener(null);
			onReceiveNextAd(banner);
		}
	};
	
	/**************************************************************************************
	 * OnAdFailedListener
	 *************************************************************************************/

	private MoPubView.OnAdFailedListener onAdFailedListener = new MoPubView.OnAdFailedListener() {
		
		@Override
		public void OnAdFailed(MoPubView banner) {
			banner.setOnAdFailedListener(null);
			banner.setOnAdLoadedListener(null);
			// The failed view is destroyed here because it never reaches onReceiveNextAd.
			banner.destroy();
			onFailedToReceiveNextAd();
		}
	};
}
