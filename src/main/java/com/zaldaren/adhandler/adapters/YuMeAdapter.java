/*
 * Serves YuMe interstitials only; handle() does nothing. prepareInterstitialAd fetches the YuMe
 * interface through getYuMeAppInterfaceImpl and hands it the activity as both play view and
 * activity. It initializes the interface with network.param1 and immediately posts
 * INTER_AD_RECEIVED with network.id, without waiting for any load result. showInterstitialAd then
 * calls playAd on that interface. isOnline reports connectivity.
 */
package com.zaldaren.adhandler.adapters;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import com.zaldaren.adhandler.AdHandlerData;
import com.zaldaren.adhandler.IAdHandlerLayout;
import com.zaldaren.adhandler.obj.Adnetwork;
import com.zaldaren.adhandler.obj.yume.YuMeAppInterfaceImpl;

public class YuMeAdapter extends AdHandlerAdapter {

	private YuMeAppInterfaceImpl yuMeAppInterfaceImpl = null;
	/**
	 * Set to the same Adnetwork passed to super; this class's methods read this field.
	 */
	private Adnetwork network;

	public YuMeAdapter(IAdHandlerLayout adhandler, Adnetwork ad, Activity activity, Handler handler) {
		super(adhandler, ad, activity, handler);
		network = ad;
	}

    @Override
    public void handle() {
        // open only in popup view
        
    }

	@Override
	public void prepareInterstitialAd() {
		Activity activity = activityReference.get();
		
		yuMeAppInterfaceImpl = YuMeAppInterfaceImpl.getYuMeAppInterfaceImpl();
		yuMeAppInterfaceImpl.setPlayView(activity);
		yuMeAppInterfaceImpl.setActivity(activity);
		yuMeAppInterfaceImpl.sdkInit(network.param1);
		yuMeAppInterfaceImpl.sdkInitAd();
		
		if (handler != null) {
			// The message is sent right after the init calls return, so "received" here only means
			// those calls did not throw.
			Message msg = Message.obtain(handler, AdHandlerData.INTER_AD_RECEIVED, network.id, 0);
			msg.sendToTarget();
		}
	}

	@Override
	public void showInterstitialAd() {
		// Uses the interface stored by prepareInterstitialAd, so prepare must run first.
		yuMeAppInterfaceImpl.playAd();
	}
	
	/**
	 * Returns true only when an active network is connected or connecting; it returns false when
	 * the ConnectivityManager or the active network info is null.
	 */
	public boolean isOnline() {
		Activity activity = activityReference.get();
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Activity.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			if (activeNetwork != null) {
				return activeNetwork.isConnectedOrConnecting();
			}
		}
		return false;
	}
}
