/*
 * Stand-in for the Chartboost SDK's session (the ad network itself is not rebuilt): one shared
 * session keeps the activity, app id, signature and delegate; interstitials are cached, shown and
 * dismissed per location, asking and telling the delegate as they go. A cache answers later on the
 * main looper: cached when the app id and signature are non-empty, failed when either is empty.
 * What is shown and which activity is started are kept in public fields for tests to read.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {
    private static final String TAG = "Chartboost";
    private static Chartboost shared;

    private String appId;
    private String appSignature;
    private ChartboostDelegate delegate;
    private final Set<String> cached = new HashSet<String>();

    /** The activity given to onCreate, then to onStart / onStop. */
    public Activity activity;
    /** True between startSession / onStart and onStop. */
    public boolean started;
    /** The location of the interstitial on screen, null when none is shown. */
    public String shownLocation;

    public static synchronized Chartboost sharedChartboost() {
        if (shared == null) shared = new Chartboost();
        return shared;
    }

    public void onCreate(Activity activity, String appId, String appSignature, ChartboostDelegate delegate) {
        this.activity = activity;
        this.appId = appId;
        this.appSignature = appSignature;
        this.delegate = delegate;
    }

    public void startSession() {
        started = true;
        Log.i(TAG, "session started for app " + appId);
    }

    public void cacheInterstitial(final String location) {
        if (delegate != null && !delegate.shouldRequestInterstitial(location)) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSignature)) {
                    Log.i(TAG, "interstitial failed to load: " + location);
                    if (delegate != null) delegate.didFailToLoadInterstitial(location);
                    return;
                }
                cached.add(location);
                Log.i(TAG, "interstitial cached: " + location);
                if (delegate != null) delegate.didCacheInterstitial(location);
            }
        });
    }

    public boolean hasCachedInterstitial(String location) {
        return cached.contains(location);
    }

    public void showInterstitial(String location) {
        if (delegate != null && !delegate.shouldDisplayInterstitial(location)) return;
        // An uncached location with a valid app id and signature is shown at once in this stub,
        // where the Chartboost SDK would first load it.
        if (!cached.remove(location) && (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSignature))) {
            Log.i(TAG, "interstitial failed to load: " + location);
            if (delegate != null) delegate.didFailToLoadInterstitial(location);
            return;
        }
        shownLocation = location;
        Log.i(TAG, "interstitial shown: " + location);
        if (delegate != null) delegate.didShowInterstitial(location);
    }

    /** Dismisses the interstitial on screen and returns true; false when none is shown. */
    public boolean onBackPressed() {
        if (shownLocation == null) return false;
        String location = shownLocation;
        shownLocation = null;
        Log.i(TAG, "interstitial dismissed: " + location);
        if (delegate != null) {
            delegate.didCloseInterstitial(location);
            delegate.didDismissInterstitial(location);
        }
        return true;
    }

    public void onStart(Activity activity) {
        this.activity = activity;
        started = true;
    }

    public void onStop(Activity activity) {
        this.activity = activity;
        started = false;
    }
}
