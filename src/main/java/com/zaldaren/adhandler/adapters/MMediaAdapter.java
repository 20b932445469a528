/*
 * Requests Millennial Media banner and interstitial ads for one network configuration. handle
 * builds a 320x50 banner with keywords and a refresh rate, pushes it into the layout before
 * calling callForAd, and bannerMMAdListener reports success or failure to the base adapter.
 * prepareInterstitialAd reuses a static full-screen view while the activity stays the same. It
 * reports readiness at once when an ad is already available, otherwise it fetches one, and
 * interstitialMMAdListener then reports readiness when caching succeeds. showInterstitialAd
 * displays that shared view.
 */
package com.zaldaren.adhandler.adapters;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.millennialmedia.android.MMAdView;
import com.zaldaren.adhandler.AdHandlerData;
import com.zaldaren.adhandler.IAdHandlerLayout;
import com.zaldaren.adhandler.obj.Adnetwork;
import com.zaldaren.adhandler.util.LocationUtil;

import java.util.Hashtable;

public class MMediaAdapter extends AdHandlerAdapter {

	/**
	 * Static, so it is shared by all instances of one activity. It is created again for another
	 * activity.
	 */
	private static MMAdView interAdView = null;

	public MMediaAdapter(IAdHandlerLayout adHandlerLayout, Adnetwork network, Activity activity, Handler handler) {
		super(adHandlerLayout, network, activity, handler);
	}
	
	@Override
	public void handle() {
		IAdHandlerLayout adHandlerLayout = adHandlerLayoutReference.get();
		if (adHandlerLayout != null) {
			Activity activity = activityReference.get();
			if (activity != null) {
				try {
					Hashtable<String, String> metaMap = createMetaMap();
					// The banner size is fixed at 320 wide by 50 high and passed as strings in the
					// meta map, next to any keywords.
					metaMap.put("height", Integer.toString(50));
					metaMap.put("width", Integer.toString(320));

					int refreshRate = 30;
					if (AdHandlerData.admanager != null) {
						refreshRate = AdHandlerData.admanager.getExtra().refreshRate;
					}
					// The id is set right after construction so the banner listener can tell this
					// banner's callbacks apart by id; the interstitial view gets a different id.
					MMAdView adview = new MMAdView(activity, network.param1, "MMBannerAdTop", refreshRate, metaMap);
					adview.setId(1897808289);
					// The view enters the layout before the ad is requested. An
					// IllegalArgumentException anywhere in this block makes the layout roll over
					// to the next network.
					adHandlerLayout.prePushSubView(adview, network);
					// Set the listener
					adview.setListener(bannerMMAdListener);
					// Location is initialised and sent only when the network configuration asks
					// for it.
					if (network.location) {
						LocationUtil.init(activity);
						adview.updateUserLocation(LocationUtil.getCurrentLocation());
					}
					adview.callForAd();
					adview.setHorizontalScrollBarEnabled(false);
					adview.setVerticalScrollBarEnabled(false);
				} catch (IllegalArgumentException e) {
					adHandlerLayout.rollover();
				}
			}
		}
	}
	
	/**
	 * Adds keywords only when they are present, otherwise returns an empty map. Both the banner
	 * and the interstitial use it.
	 */
	private Hashtable<String, String> createMetaMap() {
		Hashtable<String, String> metaMap = new Hashtable<String, String>();
		if (network.keywords != null) {
			metaMap.put("keywords", network.keywords);
		}
		return metaMap;
	}

	private MMAdView.MMAdListener bannerMMAdListener = new MMAdView.MMAdListener() {

		@Override
		public void MMAdReturned(MMAdView adview) {
			// Callbacks from views with another id are ignored. A matching one detaches the
			// listener first, so the banner is reported once, then is made visible and forwarded.
			if (adview.getId() == 1897808289) {
				adview.setListener(null);

				adview.setVisibility(View.VISIBLE);
				onReceiveNextAd(adview);
			}
		}

		@Override
		public void MMAdRequestIsCaching(MMAdView adview) {

		}

		@Override
		public void MMAdOverlayLaunched(MMAdView adview) {

		}

		@Override
		public void MMAdFailed(MMAdView adview) {
			// Uses the same id filter as MMAdReturned, and the listener is detached before failure
			// is reported.
			if (adview.getId() == 1897808289) {
				// Remove the MMAdListener
				adview.setListener(null);

				onFailedToReceiveNextAd();
			}

		}

		@Override
		public void MMAdClickedToOverlay(MMAdView adview) {

		}

		@Override
		public void MMAdClickedToNewBrowser(MMAdView adview) {

		}

		@Override
		public void MMAdCachingCompleted(MMAdView adview, boolean success) {

		}
	};
	
	/**************************************************************************************
	 * Interstitial Ad Methods
	 *************************************************************************************/

	@Override
	public void prepareInterstitialAd() {
		final Activity activity = activityReference.get();
		if (activity != null) {
			Hashtable<String, String> metaMap = new Hashtable<String, String>();
			if (network.keywords != null) {
				metaMap.put("keywords", network.keywords);
			}

			// The interstitial is only set up when the shared admanager exists; otherwise prepare
			// returns without sending any message.
			if (AdHandlerData.admanager != null) {
				if (activity != null) {
					// A new view is built when none exists or when the cached one belongs to
					// another activity, so switching activities replaces the shared view. The
					// listener is attached on every call, which ties the shared view's callbacks
					// to the adapter that prepared it last.
					if (interAdView == null || interAdView.getContext() != activity) {
						interAdView = new MMAdView(activity, network.param1, "MMFullScreenAdTransition", true, createMetaMap());
						interAdView.setId(1897808290);
					}
					interAdView.setListener(interstitialMMAdListener);
					// When check is true, readiness is sent at once. Otherwise fetch starts a
					// load, and readiness comes later from MMAdCachingCompleted.
					if (interAdView.check()) {
						sendMessage();
					} else {
						interAdView.fetch();
					}
				}
			}
		}
	}

	@Override
	public void showInterstitialAd() {
		// Uses the static view, so prepareInterstitialAd must have created it first.
		interAdView.display();
	}

	private MMAdView.MMAdListener interstitialMMAdListener = new MMAdView.MMAdListener() {

		@Override
		public void MMAdReturned(MMAdView adview) {

		}

		@Override
		public void MMAdRequestIsCaching(MMAdView adview) {

		}

		@Override
		public void MMAdOverlayLaunched(MMAdView adview) {

		}

		@Override
		public void MMAdFailed(MMAdView adview) {

		}

		@Override
		public void MMAdClickedToOverlay(MMAdView adview) {

		}

		@Override
		public void MMAdClickedToNewBrowser(MMAdView adview) {

		}

		@Override
		public void MMAdCachingCompleted(MMAdView adview, boolean success) {
			// This is the second half of the fetch path begun in prepareInterstitialAd; only a cached
			// ad is reported ready.
			if (success) {
				sendMessage();
			}
		}
	};

}
