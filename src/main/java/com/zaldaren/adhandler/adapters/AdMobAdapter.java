/*
 * Runs AdMob banners and interstitials for one network entry. handle builds a banner AdView whose
 * unit id is param1 and reports through the base class's success or rollover paths.
 * prepareInterstitialAd loads an InterstitialAd and reports the outcome to the Handler as
 * messages, and showInterstitialAd displays it. Both requests share the same testing, keyword and
 * location setup.
 */
package com.zaldaren.adhandler.adapters;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;
import com.zaldaren.adhandler.AdHandlerData;
import com.zaldaren.adhandler.IAdHandlerLayout;
import com.zaldaren.adhandler.obj.Adnetwork;
import com.zaldaren.adhandler.util.LocationUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AdMobAdapter extends AdHandlerAdapter {
    /**
     * Set by prepareInterstitialAd; showInterstitialAd does nothing until then.
     */
    InterstitialAd mInterstitial;

    public AdMobAdapter(IAdHandlerLayout adHandlerLayout, Adnetwork network, Activity activity, Handler h) {
        super(adHandlerLayout, network, activity, h);
    }

    private AdListener simpleListener = new AdListener() {

        @Override
        public void onReceiveAd(Ad ad) {
            // For a banner load the Ad is the AdView itself, so the cast hands the loaded view to
            // the layout.
            AdMobAdapter.this.onReceiveNextAd((AdView) ad);
        }

        public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
            // Detached before rolling over, so this view stops reporting to the adapter.
            ad.setAdListener(null);
            AdMobAdapter.this.onFailedToReceiveNextAd();
        }

        public void onPresentScreen(Ad ad) {

        }

        public void onDismissScreen(Ad ad) {

        }

        @Override
        public void onLeaveApplication(Ad arg0) {

        }
    };

    private AdListener interstitialListener = new AdListener() {

        @Override
        public void onReceiveAd(Ad ad) {

            Log.d("main", "INTER RECEIVED");
            ad.setAdListener(null);
            if (handler != null) {
                // arg1 is the fixed 101, the same id the factory maps to this adapter, rather than
                // network.id.
                Message msg = Message.obtain(handler, AdHandlerData.INTER_AD_RECEIVED, 101, 0);
                msg.sendToTarget();
            }
        }

        public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {

            if (handler != null) {
                Message msg = Message.obtain(handler, AdHandlerData.INTER_AD_FAILED, 101, 0);
                msg.sendToTarget();
            }
        }

        public void onPresentScreen(Ad ad) {

        }

        public void onDismissScreen(Ad ad) {

        }

        @Override
        public void onLeaveApplication(Ad arg0) {

        }
    };

    @Override
    public void handle() {

        IAdHandlerLayout adHandlerLayout = adHandlerLayoutReference.get();
        if (adHandlerLayout == null) {
            Log.d("main", "AdMob adHandlerLayout null");
        } else {
            Activity activity = activityReference.get();
            if (activity == null) {
                Log.d("main", "AdMob activity null");
            } else {
                try {
                    AdView adMob = new AdView(activity, AdSize.BANNER, network.param1);

                    adMob.setAdListener(simpleListener);

                    AdRequest request = new AdRequest();
                    request.setTesting(test);

                    // Comma-separated keywords become a set, so duplicates collapse but spaces
                    // stay: "news, sport,news" gives {"news", " sport"}.
                    if (!network.keywords.equals("")) {
                        String[] keywordsArray = network.keywords.split(",");
                        List<String> arrList = Arrays.asList(keywordsArray);
                        Set<String> keywords = new HashSet<String>(arrList);
                        request.setKeywords(keywords);
                    }

                    // LocationUtil is initialised with the activity before the current location is
                    // read.
                    if (network.location) {
                        LocationUtil.init(activity);
                        request.setLocation(LocationUtil.getCurrentLocation());
                    }

                    adMob.loadAd(request);
                } catch (IllegalArgumentException e) {
                    adHandlerLayout.rollover();
                } catch (Exception e) {
                    adHandlerLayout.rollover();
                }
            }
        }
    }

    @Override
    public void prepareInterstitialAd() {
        // Runs only while AdHandlerData.admanager is set. An IllegalArgumentException is reported
        // to the handler as a failure.
        if (AdHandlerData.admanager != null) {
            Activity activity = activityReference.get();
            try {
                mInterstitial = new InterstitialAd(activity, network.param1);
                mInterstitial.setAdListener(interstitialListener);

                AdRequest adRequest = new AdRequest();
                adRequest.setTesting(test);
                if (!network.keywords.equals("")) {
                    String[] keywordsArray = network.keywords.split(",");
                    List<String> arrList = Arrays.asList(keywordsArray);
                    Set<String> keywords = new HashSet<String>(arrList);
                    adRequest.setKeywords(keywords);
                }

                if (network.location) {
                    LocationUtil.init(activity);
                    adRequest.setLocation(LocationUtil.getCurrentLocation());
                }

                mInterstitial.loadAd(adRequest);
            } catch (IllegalArgumentException e) {
                // Routes the failure through the listener, so the handler gets the same
                // INTER_AD_FAILED message as an SDK failure.
                interstitialListener.onFailedToReceiveAd(mInterstitial, null);
            }
        }
    }

    @Override
    public void showInterstitialAd() {
        if (mInterstitial != null) {
            mInterstitial.show();
        }
    }
}
