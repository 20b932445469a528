/*
 * Creates a MobGold banner and treats it as received straight away. handle sets the publisher id
 * globally from param1, builds a full-width view 90 px tall and passes it through onReceiveAd.
 * onReceiveAd logs, appends to the shared text log and forwards the view to onReceiveNextAd.
 * onFailedToReceiveAd logs and makes the layout roll over. The constructor takes the concrete
 * AdHandlerLayout type.
 */
package com.zaldaren.adhandler.adapters;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.sdk.mobgold.MobManager;
import com.android.sdk.mobgold.MobRequest;
import com.zaldaren.adhandler.AdHandlerData;
import com.zaldaren.adhandler.AdHandlerLayout;
import com.zaldaren.adhandler.IAdHandlerLayout;
import com.zaldaren.adhandler.obj.Adnetwork;

public class MobgoldAdapter extends AdHandlerAdapter {

	private MobRequest banner;

	@Deprecated
	public MobgoldAdapter(AdHandlerLayout adHandlerLayout, Adnetwork network, Activity activity, Handler handler) {
		super(adHandlerLayout, network, activity, handler);
	}
	
	@Override
	public void handle() {
		// The publisher id is set on the static manager before the references are checked, so it
		// changes even when no view is built.
		MobManager.setPubId(network.param1);
		IAdHandlerLayout adHandlerLayout = adHandlerLayoutReference.get();
		if (adHandlerLayout != null) {
			Activity activity = activityReference.get();
			if (activity != null) {
				banner = new MobRequest(activity);
				// The height is 90 px.
				banner.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 90));
				banner.setVisibility(View.VISIBLE);
				// No load callback is wired up; success is reported as soon as the view exists.
				onReceiveAd(banner);
			}
		}
	}

	/**************************************************************************************
	 * Interstitial Ad Methods
	 *************************************************************************************/

	@Override
	public void prepareInterstitialAd() {}

	@Override
	public void showInterstitialAd() {}

	public void onReceiveAd(MobRequest adView) {
		Log.d("main","MobGold success ");
		Log.d("main",MobRequest.getAdText());
		AdHandlerData.addText("Network: MobGold success \n");
		
		adView.setVisibility(View.VISIBLE);
		onReceiveNextAd(adView);
	}

	public void onFailedToReceiveAd(MobRequest adView) {
		Log.d("main","MobGold failure");
		AdHandlerData.addText("Network: MobGold failure \n\n");
		// The cast needs the layout to be the concrete AdHandlerLayout, the type the constructor
		// accepts.
		AdHandlerLayout adHandlerLayout = (AdHandlerLayout) adHandlerLayoutReference.get();
		if (adHandlerLayout != null) {
			adHandlerLayout.rollover();
		}
	}

}
