/*
 * Stand-in for the Google Ads SDK's interstitial (the ad network itself is not rebuilt): a load
 * answers later on the main looper, ready (onReceiveAd) with a non-empty ad unit id and failed
 * (onFailedToReceiveAd, NO_FILL) with an empty or null one. show() of a ready interstitial logs
 * it and counts it in shownCount, which tests can read; show() before it is ready only logs.
 */
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

public class InterstitialAd implements Ad {
    private static final String TAG = "GoogleAds";

    /** How many interstitials have been shown, over all instances. */
    public static int shownCount;

    private final String adUnitId;
    private AdListener listener;
    private boolean ready;

    /**
     * The activity argument is ignored in this stub, which keeps only the ad unit id; the SDK's
     * interstitial uses the activity to show its ad.
     */
    public InterstitialAd(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    @Override
    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(final AdRequest request) {
        Log.d(TAG, "interstitial request for " + adUnitId + ": " + request);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ready = !TextUtils.isEmpty(adUnitId);
                if (!ready) {
                    Log.d(TAG, "interstitial failed: no ad unit id");
                    if (listener != null) {
                        listener.onFailedToReceiveAd(InterstitialAd.this, AdRequest.ErrorCode.NO_FILL);
                    }
                    return;
                }
                Log.d(TAG, "interstitial ready for " + adUnitId);
                if (listener != null) {
                    listener.onReceiveAd(InterstitialAd.this);
                }
            }
        });
    }

    /**
     * Nothing appears on screen in this stub, unlike the SDK, whose show() opens the full-screen
     * ad over the activity.
     */
    public void show() {
        if (!ready) {
            Log.d(TAG, "interstitial not ready, not shown: " + adUnitId);
            return;
        }
        ready = false;
        shownCount++;
        Log.i(TAG, "interstitial shown: " + adUnitId);
    }
}
