/*
 * Requests an Inneractive banner for one network configuration and reports the outcome to the base
 * adapter. handle reads the weakly held layout and activity, creates the ad with keywords, centre
 * alignment and the shared refresh rate, and registers this adapter as its listener. It does not
 * add the view to the layout. A normal or default ad is made visible, detached from this listener
 * and passed to onReceiveNextAd; a failure goes to onFailedToReceiveNextAd. The interstitial
 * methods and the other listener callbacks do nothing.
 */
package com.zaldaren.adhandler.adapters;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;

import com.inneractive.api.ads.InneractiveAd;
import com.inneractive.api.ads.InneractiveAd.IaAdAlignment;
import com.inneractive.api.ads.InneractiveAd.IaOptionalParams;
import com.inneractive.api.ads.InneractiveAdListener;
import com.zaldaren.adhandler.AdHandlerData;
import com.zaldaren.adhandler.IAdHandlerLayout;
import com.zaldaren.adhandler.obj.Adnetwork;

import java.util.Hashtable;

public class InneractiveAdapter extends AdHandlerAdapter implements InneractiveAdListener {

	private InneractiveAd iaAd;

	public InneractiveAdapter(IAdHandlerLayout adHandlerLayout, Adnetwork network, Activity activity, Handler handler) {
		super(adHandlerLayout, network, activity, handler);
	}

	@Override
	public void handle() {
		// Both weak references must still resolve; if the layout or the activity has been
		// collected, no ad is requested and no callback can follow.
		IAdHandlerLayout adHandlerLayout = adHandlerLayoutReference.get();
		if (adHandlerLayout != null) {
			Activity activity = activityReference.get();
			if (activity != null) {
				Hashtable<IaOptionalParams, String> bannerMetaData = new Hashtable<IaOptionalParams, String>();
				bannerMetaData.put(IaOptionalParams.Key_Keywords, network.keywords);
				bannerMetaData.put(IaOptionalParams.Key_Alignment, String.valueOf(IaAdAlignment.CENTER));

				// Defaults to 30 when no admanager is set; otherwise the configured extra's
				// refreshRate is passed unchanged to the InneractiveAd constructor.
				int refresh_rate = 30;
				if (AdHandlerData.admanager != null) {
					refresh_rate = AdHandlerData.admanager.getExtra().refreshRate;
				}
				iaAd = new InneractiveAd(activity, network.param1, InneractiveAd.IaAdType.Banner, refresh_rate, bannerMetaData);
				iaAd.setInneractiveListener(this);
				iaAd.setGravity(Gravity.CENTER_HORIZONTAL);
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
	 * InneractiveAdListener
	 *************************************************************************************/
	
	@Override
	public void onIaAdClicked() {
		
	}
	
	@Override
	public void onIaAdExpand() {
		
	}
	
	@Override
	public void onIaAdExpandClosed() {
		
	}
	
	@Override
	public void onIaAdFailed() {
		onFailedToReceiveNextAd();
	}
	
	@Override
	public void onIaAdReceived() {
		onReceived();
	}
	
	@Override
	public void onIaAdResize() {
		
	}
	
	@Override
	public void onIaAdResizeClosed() {
		
	}
	
	@Override
	public void onIaDefaultAdReceived() {
		onReceived();
	}
	
	/**
	 * Shared by the normal and default receive callbacks. Clearing the listener before handing the
	 * view on stops later callbacks from this view from reaching the adapter again. handle must
	 * have run first, since iaAd is assigned only there.
	 */
	public void onReceived(){
		iaAd.setVisibility(View.VISIBLE);
		iaAd.setInneractiveListener(null);
		onReceiveNextAd(iaAd);
	}
}
