/*
 * Requests a Jumptap banner, places it in the layout through ViewAdRunnable on a handler owned by
 * the adapter, then waits for the view's listener callbacks. handle builds widget settings from
 * the network's params and location flag. A JtException while creating the view makes the layout
 * roll over to the next network. onNewAd detaches the listener and forwards the view as received.
 * onNoAdFound and onAdError detach it, report failure and take back the pushed view through
 * removePrePushView. The interstitial methods and the focus and dismiss callbacks do nothing.
 */
package com.zaldaren.adhandler.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;

import com.jumptap.adtag.JtAdView;
import com.jumptap.adtag.JtAdViewListener;
import com.jumptap.adtag.JtAdWidgetSettings;
import com.jumptap.adtag.JtAdWidgetSettingsFactory;
import com.jumptap.adtag.utils.JtException;
import com.zaldaren.adhandler.AdHandlerData;
import com.zaldaren.adhandler.IAdHandlerLayout;
import com.zaldaren.adhandler.ViewAdRunnable;
import com.zaldaren.adhandler.obj.Adnetwork;

public class JumptapAdapter extends AdHandlerAdapter implements JtAdViewListener {

	private Handler mHandler;

	public JumptapAdapter(IAdHandlerLayout adHandlerLayout, Adnetwork network, Activity activity, Handler handler) {
		super(adHandlerLayout, network, activity, handler);
		// Created with no looper argument, so it binds to the looper of the thread that constructs
		// the adapter, and ViewAdRunnable runs on that thread.
		mHandler = new Handler();
	}
	
	@Override
	public void handle() {
		IAdHandlerLayout adHandlerLayout = adHandlerLayoutReference.get();
		if (adHandlerLayout != null) {
			Activity activity = activityReference.get();
			if (activity != null) {
				String pubID = "pa_xim_inc";
				// The site id is the fixed publisher id, an underscore, then param1; with param1
				// "123" it ends in "_123".
				String appID = pubID + "_" + network.param1;
				JtAdWidgetSettings s = JtAdWidgetSettingsFactory.createWidgetSettings();
				s.setPublisherId(pubID);
				s.setSiteId(appID);
				s.setSpotId(network.param2);
				s.setShouldSendLocation(network.location);

				try {
					JtAdView adView = new JtAdView(activity, s);
					adView.setTag("Jumptap");
					adView.setBackgroundColor(Color.TRANSPARENT);
					adView.setAdViewListener(this);

					try {
						// The view enters the layout before any ad arrives, which is why the no-ad
						// path removes it again with removePrePushView.
						mHandler.post(new ViewAdRunnable(adHandlerLayout, adView, network, true));
					} catch (IllegalArgumentException e) {
						Log.e("main", e.toString());
					}

				} catch (JtException e) {
					// Only a failure to build the view rolls over here; later failures arrive
					// through the listener.
					Log.e("main", "Jumptap exception ", e);
					adHandlerLayout.rollover();
				}
			}
		}
	}

	/**************************************************************************************
	 * Interstitial Ad Methods
	 *************************************************************************************/

	@Override
	public void prepareInterstitialAd() {
		
	}

	@Override
	public void showInterstitialAd() {
		
	}

	/**************************************************************************************
	 * JtAdViewListener
	 *************************************************************************************/

	@Override
	public void onNoAdFound(JtAdView adView, int error) {
		// The listener is detached first, so further callbacks from this view no longer reach the
		// adapter.
		adView.setAdViewListener(null);
		onFailedToReceiveNextAd();
		removePrePushView(adView);
	}

	@Override
	public void onNewAd(JtAdView adView, int adSizeWidth, String adSizeHeight) {
		adView.setAdViewListener(null);
		onReceiveNextAd(adView);
	}

	@Override
	public void onInterstitialDismissed(JtAdView adview, int num) {
		
	}

	@Override
	public void onFocusChange(JtAdView adView, int adSizeWidth, boolean hasWindowFocus) {
		
	}

	@Override
	public void onAdError(JtAdView adView, int adSizeWidth, int error) {
		Log.d("main", "Jumptap ERROR");
		AdHandlerData.addText("Network: Jumptap ERROR \n\n");
		// An error is logged and added to the shared text, then handled exactly like a missing ad,
		// including removal of the pushed view.
		onNoAdFound(adView, error);
	}

}
