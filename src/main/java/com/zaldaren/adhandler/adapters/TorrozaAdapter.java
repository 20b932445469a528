/*
 * Shows a Torroza banner and guards the request with a 15 second timeout. handle clears
 * isAnswered, sets the global DCN and logging, and builds the view with a refresh interval and
 * listener. It then posts the view into the layout through ViewAdRunnable and schedules
 * timeoutRunnable. A listener callback sets isAnswered and reports received or failed. If no
 * callback has come when the timer fires, the timer detaches the listener and rolls the layout
 * over. The interstitial methods do nothing.
 */
package com.zaldaren.adhandler.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;

import com.torroza.android.TorrozaAdManager;
import com.torroza.android.TorrozaAdView;
import com.torroza.android.TorrozaBaseAdView;
import com.torroza.android.TorrozaListener;
import com.zaldaren.adhandler.AdHandlerData;
import com.zaldaren.adhandler.AdHandlerLayout;
import com.zaldaren.adhandler.IAdHandlerLayout;
import com.zaldaren.adhandler.ViewAdRunnable;
import com.zaldaren.adhandler.obj.Adnetwork;

public class TorrozaAdapter extends AdHandlerAdapter {

	private TorrozaAdView adView;

	private Handler mHandler = new Handler();
	/**
	 * A delay in milliseconds: 15000 ms is 15 seconds.
	 */
	private static final int DELAY_TIME = 15000;
	/**
	 * Cleared at the start of each handle call, so a timer left from an earlier call reads the
	 * state of the newest request when it fires.
	 */
	private boolean isAnswered = false;

	public TorrozaAdapter(IAdHandlerLayout adHandlerLayout, Adnetwork network, Activity activity, Handler handler) {
		super(adHandlerLayout, network, activity, handler);
	}
	
	@Override
	public void handle() {
		isAnswered = false;
		IAdHandlerLayout adHandlerLayout = adHandlerLayoutReference.get();
		if (adHandlerLayout == null) {
			Log.d("main", "Torroza adHandlerLayout null");
			return;
		}
		
		Activity activity = activityReference.get();
		if (activity == null) {
			Log.d("main", "Torroza activity null");
			return;
		}
		
		TorrozaAdManager.setDCN(network.param1);
		TorrozaAdManager.setLogging(true);
		adView = new TorrozaAdView(network.param2, activity);
		int refreshRate = 30;
		if (AdHandlerData.admanager != null){
			refreshRate = AdHandlerData.admanager.getExtra().refreshRate;
		}
		// The rate is multiplied by 1000, so the default 30 becomes 30000.
		adView.setRefreshInterval(refreshRate * 1000);
		adView.setBackgroundColor(Color.WHITE);
		adView.setListener(torrozaListener);

		// The view enters the layout before any ad is received.
		mHandler.post(new ViewAdRunnable(adHandlerLayout, adView, network, true));
		// The timer binds to the current thread's looper and is never cancelled. A result stops it
		// only through isAnswered.
		new Handler().postDelayed(timeoutRunnable, DELAY_TIME);
	}
	
	private Runnable timeoutRunnable = new Runnable() {

		@Override
		public void run() {
			if (!isAnswered) {
				// Detaching the listener keeps a late result from being reported after the
				// rollover.
				adView.setListener(null);
				Log.d("main", "Torroza failure");
				AdHandlerLayout adHandlerLayout = (AdHandlerLayout) adHandlerLayoutReference.get();
				if (adHandlerLayout != null) {
					adHandlerLayout.rollover();
				}
			}
		}
	};

	/**************************************************************************************
	 * Interstitial Ad Methods
	 *************************************************************************************/

	@Override
	public void prepareInterstitialAd() {}

	@Override
	public void showInterstitialAd() {}
	
	/**************************************************************************************
	 * TorrozaListener
	 *************************************************************************************/

	private TorrozaListener torrozaListener = new TorrozaListener() {

		@Override
		public void onReceiveAd(TorrozaBaseAdView adView) {
			// Set before forwarding, so a timer that fires later does nothing.
			isAnswered = true;
			// Remove listener
			TorrozaAdView adview = (TorrozaAdView) adView;
			// The cast assumes callbacks come only from a TorrozaAdView.
			adview.setListener(null);
			onReceiveNextAd(adview);
		}

		@Override
		public void onDisplayAd(TorrozaBaseAdView adView) {

		}

		@Override
		public void onFailedToReceiveAd(TorrozaBaseAdView adView) {
			// A failure also counts as an answer; it reports failure itself instead of leaving the
			// rollover to the timer.
			isAnswered = true;
			// Remove listener
			TorrozaAdView adview = (TorrozaAdView) adView;
			adview.setListener(null);

			onFailedToReceiveNextAd();
		}
	};

}
