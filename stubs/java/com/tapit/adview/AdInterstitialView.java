/*
 * Stand-in for the TapIt SDK's interstitial (the ad network itself is not rebuilt): load answers
 * later on the main looper, telling the listener willLoad and then ready with a non-empty zone or
 * error with an empty or null one. showInterstitial of a ready interstitial logs it and counts it
 * in shownCount, which tests can read; before it is ready it only logs.
 */
package com.tapit.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

public class AdInterstitialView extends AdViewCore {
    private static final String TAG = "TapIt";

    /** How many interstitials have been shown, over all instances. */
    public static int shownCount;

    private OnInterstitialAdDownload listener;
    private boolean ready;

    public AdInterstitialView(Context context, String zone) {
        super(context, zone);
    }

    public void setOnInterstitialAdDownload(OnInterstitialAdDownload listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.willLoad(AdInterstitialView.this);
                }
                ready = !TextUtils.isEmpty(zone);
                if (!ready) {
                    Log.d(TAG, "interstitial failed: no zone");
                    if (listener != null) {
                        listener.error(AdInterstitialView.this, "no zone");
                    }
                    return;
                }
                Log.d(TAG, "interstitial ready for zone " + zone);
                if (listener != null) {
                    listener.ready(AdInterstitialView.this);
                }
            }
        });
    }

    public void showInterstitial() {
        if (!ready) {
            Log.d(TAG, "interstitial not ready, not shown: " + zone);
            return;
        }
        ready = false;
        shownCount++;
        Log.i(TAG, "interstitial shown for zone " + zone);
    }
}
