/*
 * Stand-in for the Greystripe SDK's entry point (the ad network itself is not rebuilt):
 * initialize keeps the app id for the SDK (banner views use the last one initialized).
 * displayAd shows the interstitial at once when the app id is non-empty (logged, counted in
 * shownCount, which tests can read, and answered true); with an empty or null id it shows nothing
 * and answers false.
 */
package com.greystripe.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public class GSSDK {
    private static final String TAG = "Greystripe";

    /** How many interstitials have been shown, over all instances. */
    public static int shownCount;

    /** The SDK last initialized; banner views take their app id from it. */
    static GSSDK current;

    final String appId;

    private GSSDK(String appId) {
        this.appId = appId;
    }

    /**
     * The context argument is ignored in this stub.
     */
    public static synchronized GSSDK initialize(Context context, String appId) {
        current = new GSSDK(appId);
        Log.d(TAG, "initialized with app id " + appId);
        return current;
    }

    /**
     * Nothing is put on screen in this stub, unlike the SDK, which shows a full-screen
     * interstitial over the activity.
     */
    public boolean displayAd(Activity activity) {
        if (TextUtils.isEmpty(appId)) {
            Log.d(TAG, "interstitial not shown: no app id");
            return false;
        }
        shownCount++;
        Log.i(TAG, "interstitial shown for app id " + appId + " over " + activity.getClass().getSimpleName());
        return true;
    }
}
