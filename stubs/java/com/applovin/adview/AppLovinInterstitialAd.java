/*
 * Stand-in for the AppLovin SDK's interstitial (the ad network itself is not rebuilt): the project
 * reports it ready without loading, so show() only logs it and counts it in shownCount, which tests
 * can read.
 */
package com.applovin.adview;

import android.app.Activity;
import android.util.Log;

public class AppLovinInterstitialAd {
    private static final String TAG = "AppLovin";

    /** How many interstitials have been shown. */
    public static int shownCount;

    public static void show(Activity activity) {
        shownCount++;
        Log.i(TAG, "interstitial shown over " + activity.getClass().getSimpleName());
    }
}
