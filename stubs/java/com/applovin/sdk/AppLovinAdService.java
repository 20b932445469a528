/*
 * Stand-in for the AppLovin SDK's ad service (the ad network itself is not rebuilt): the social
 * ads opt-in prompt is not shown; each request is logged and counted in socialOptinPrompts, which
 * tests can read.
 */
package com.applovin.sdk;

import android.app.Activity;
import android.util.Log;

public class AppLovinAdService {
    private static final String TAG = "AppLovin";

    /** How many times the social ads opt-in prompt was asked for, over all instances. */
    public static int socialOptinPrompts;

    AppLovinAdService() {
    }

    public void promptSocialAdsOptin(Activity activity) {
        socialOptinPrompts++;
        Log.i(TAG, "social ads opt-in prompt asked for on " + activity.getClass().getSimpleName());
    }
}
