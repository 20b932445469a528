/*
 * Displays TapIt banners through AdView and TapIt interstitials through AdInterstitialView.
 * handle() builds a banner from network.param1 and posts a ViewAdRunnable so that the view is
 * placed in the layout on mHandler's thread. It then starts updating and attaches bannerListener,
 * which detaches itself on the first end or error and reports onReceiveNextAd or
 * onFailedToReceiveNextAd. prepareInterstitialAd creates and loads a fresh interstitial whose
 * ready callback calls sendMessage. showInterstitialAd shows that interstitial, so a prepare call
 * must come before it.
 */
package com.zaldaren.adhandler.adapters;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.widget.RelativeLayout;

import com.tapit.adview.AdInterstitialView;
import com.tapit.adview.AdView;
import com.tapit.adview.AdViewCore;
import com.zaldaren.adhandler.IAdHandlerLayout;
import com.zaldaren.adhandler.ViewAdRunnable;
import com.zaldaren.adhandler.obj.Adnetwork;

public class TapItAdapter extends AdHandlerAdapter{
	
	private AdView bannerView;	
	private AdInterstitialView interstitialAd;
	/**
	 * Created during construction, so it is bound to the constructing thread's Looper, and posted
	 * runnables run on that thread.
	 */
	private Handler mHandler = new Handler();
	
	public TapItAdapter(IAdHandlerLayout adhandler, Adnetwork net,
			Activity activity, Handler handler) {
		super(adhandler, net, activity, handler);
	}

	@Override
	public void handle() {
		
		IAdHandlerLayout adhandler = adHandlerLayoutReference.get();
		if (adhandler != null) {
			Activity activity = activityReference.get();
			if (activity != null) {
				bannerView = new AdView(activity, network.param1);
				
				
				try {						
					// The try covers only constructing and posting the ViewAdRunnable; anything
					// thrown later, when mHandler runs it, is outside this catch.
					mHandler.post(new ViewAdRunnable(adhandler, bannerView, network, true));
				} catch(IllegalArgumentException e) {
					Log.e("main", e.toString());
				}	
				
				bannerView.startUpdating();
			    bannerView.setOnAdDownload(bannerListener);
			}
		}
		
	}

	/**
	 * Only ready acts, by calling sendMessage; errors and the other events are ignored, so a
	 * failed interstitial load sends no signal.
	 */
	private AdViewCore.OnInterstitialAdDownload interstitialListener = new AdViewCore.OnInterstitialAdDownload() {
		
		@Override
		public void willOpen(AdViewCore arg0) {
			
		}
		
		@Override
		public void willLoad(AdViewCore arg0) {
			
		}
		
		@Override
		public void willLeaveApplication(AdViewCore arg0) {
			
		}
		
		@Override
		public void ready(AdViewCore arg0) {
			sendMessage();		
		}
		
		@Override
		public void error(AdViewCore arg0, String errorMessage) {
			
		}
		
		@Override
		public void didClose(AdViewCore arg0) {
			
		}
		
		@Override
		public void clicked(AdViewCore arg0) {
			
		}
	};
	private final AdViewCore.OnAdDownload bannerListener = new AdViewCore.OnAdDownload() {

		@Override
		public void begin(AdViewCore arg0) {
		}
		
		@Override
		public void willPresentFullScreen(AdViewCore arg0) {
			
		}
		
		@Override
		public void willLeaveApplication(AdViewCore arg0) {
			
		}
		
		@Override
		public void willDismissFullScreen(AdViewCore arg0) {
			
		}
		
		@Override
		public void error(AdViewCore adCore, String string) {
			// Clearing the listener first means that later callbacks from the still-updating view
			// no longer reach this listener, so only one outcome is reported.
			bannerView.setOnAdDownload(null);		// stop
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			bannerView.setLayoutParams(layoutParams);
			onFailedToReceiveNextAd();
		}
		
		@Override
		public void end(AdViewCore arg0) {
			bannerView.setOnAdDownload(null);		// stop
		    onReceiveNextAd(bannerView);
		}
		
		@Override
		public void didPresentFullScreen(AdViewCore arg0) {
			
		}
		
		@Override
		public void clicked(AdViewCore arg0) {
			
		}
	};
	@Override
	public void prepareInterstitialAd() {
		Activity activity = activityReference.get();
		if (activity != null) {
			// Each call replaces the previous interstitial, so showInterstitialAd shows whichever
			// one was created last.
			interstitialAd = new AdInterstitialView(activity, network.param1);
			interstitialAd.setOnInterstitialAdDownload(interstitialListener);
			interstitialAd.load();
		}
	}
	@Override
	public void showInterstitialAd() {
		interstitialAd.showInterstitial();
	}
}
