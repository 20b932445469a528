/*
 * Runs Greystripe banners, with the adapter itself as the BannerView listener. handle creates and
 * refreshes a banner, and the callbacks unregister before passing the result to the base class's
 * success or rollover paths. For interstitials, prepareInterstitialAd asks
 * AdHandlerData.showGreystripe and turns its answer into a received or failed message.
 */
package com.zaldaren.adhandler.adapters;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.greystripe.android.sdk.BannerListener;
import com.greystripe.android.sdk.BannerView;
import com.zaldaren.adhandler.AdHandlerData;
import com.zaldaren.adhandler.IAdHandlerLayout;
import com.zaldaren.adhandler.obj.Adnetwork;

public class GreystripeAdapter extends AdHandlerAdapter implements BannerListener {

    private BannerView banner;

    public GreystripeAdapter(IAdHandlerLayout adHandlerLayout, Adnetwork network, Activity activity, Handler h) {
        super(adHandlerLayout, network, activity, h);
    }

    @Override
    public void handle() {
        IAdHandlerLayout adHandlerLayout = adHandlerLayoutReference.get();
        if (adHandlerLayout != null) {
            Activity activity = activityReference.get();
            if (activity != null) {
                try {
                    banner = new BannerView(activity);
                    banner.addListener(this);
                    banner.refresh();
                } catch (Exception e) {
                    // Any exception while creating or refreshing the banner rolls the layout over
                    // directly, without the base class's log entry.
                    adHandlerLayout.rollover();
                    Log.e("main", "Exception while creating BannerView for Greystripe", e);
                }
            }
        }
    }

    @Override
    public void onReceivedAd(BannerView adView) {
        // Unregistered first, so later events from this banner no longer reach the adapter.
        adView.removeListener(this);
        onReceiveNextAd(adView);
    }

    @Override
    public void onFailedToReceiveAd(BannerView adView) {
        adView.removeListener(this);
        onFailedToReceiveNextAd();
    }

    @Override
    public void prepareInterstitialAd() {
        if (AdHandlerData.admanager != null) {
            Activity activity = activityReference.get();
            if(activity != null) {
                // The message's arg1 is the fixed 118 rather than network.id; without an admanager
                // or a live activity no message is sent.
                if(AdHandlerData.showGreystripe(activity)) {
                    if (handler != null) {
                        Message msg = Message.obtain(handler, AdHandlerData.INTER_AD_RECEIVED, 118, 0);
                        msg.sendToTarget();
                    }
                } else {
                    if (handler != null) {
                        Message msg = Message.obtain(handler, AdHandlerData.INTER_AD_FAILED, 118, 0);
                        msg.sendToTarget();
                    }
                }
            }
        }
    }

    @Override
    public void showInterstitialAd() {
    }
}
