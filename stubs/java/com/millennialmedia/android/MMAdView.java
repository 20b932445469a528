/*
 * Stand-in for the Millennial Media SDK's ad view (the ad network itself is not rebuilt). Built with a
 * refresh rate it is a banner: callForAd answers later on the main looper, to the listener set by
 * then, MMAdReturned when the ad id (apid) is non-empty (the view then shows a text line as its ad)
 * and MMAdFailed when it is empty or null. Built with the boolean it is an interstitial: fetch caches
 * an ad later on the main looper (MMAdRequestIsCaching, then MMAdCachingCompleted(view, true)) or
 * reports MMAdFailed for an empty id; check tells whether an ad is cached; display logs the show,
 * counts it in interstitialsShown and uses the cached ad up.
 */
package com.millennialmedia.android;

import android.app.Activity;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Hashtable;

public class MMAdView extends FrameLayout {

    public interface MMAdListener {
        void MMAdReturned(MMAdView adview);

        void MMAdRequestIsCaching(MMAdView adview);

        void MMAdOverlayLaunched(MMAdView adview);

        void MMAdFailed(MMAdView adview);

        void MMAdClickedToOverlay(MMAdView adview);

        void MMAdClickedToNewBrowser(MMAdView adview);

        void MMAdCachingCompleted(MMAdView adview, boolean success);
    }

    /** How many interstitials display has shown. */
    public static int interstitialsShown;

    private final String apid;
    private final String adType;
    private MMAdListener listener;
    private Location location;
    private boolean cached;

    /** A banner that the real SDK would refresh every refreshRate seconds. */
    public MMAdView(Activity activity, String apid, String adType, int refreshRate,
            Hashtable<String, String> metaMap) {
        super(activity);
        this.apid = apid;
        this.adType = adType;
        Log.d("MMAdView", "banner " + adType + " for " + apid + ", refresh " + refreshRate + "s, meta " + metaMap);
    }

    /** A full-screen ad that is fetched first and displayed later. */
    public MMAdView(Activity activity, String apid, String adType, boolean accelerate,
            Hashtable<String, String> metaMap) {
        super(activity);
        this.apid = apid;
        this.adType = adType;
        Log.d("MMAdView", "interstitial " + adType + " for " + apid + ", meta " + metaMap);
    }

    public void setListener(MMAdListener listener) {
        this.listener = listener;
    }

    public void updateUserLocation(Location location) {
        this.location = location;
    }

    private boolean hasId() {
        return apid != null && !apid.isEmpty();
    }

    public void callForAd() {
        final boolean found = hasId();
        Log.d("MMAdView", "ad requested for " + apid + (location == null ? "" : " at " + location));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (found) {
                    removeAllViews();
                    TextView text = new TextView(getContext());
                    text.setText("Millennial Media ad " + adType + " for " + apid);
                    addView(text);
                }
                if (listener == null) {
                    return;
                }
                if (found) {
                    listener.MMAdReturned(MMAdView.this);
                } else {
                    listener.MMAdFailed(MMAdView.this);
                }
            }
        });
    }

    public void fetch() {
        final boolean found = hasId();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                cached = found;
                if (listener == null) {
                    return;
                }
                if (found) {
                    listener.MMAdRequestIsCaching(MMAdView.this);
                    listener.MMAdCachingCompleted(MMAdView.this, true);
                } else {
                    listener.MMAdFailed(MMAdView.this);
                }
            }
        });
    }

    public boolean check() {
        return cached;
    }

    public void display() {
        if (!cached) {
            Log.w("MMAdView", "nothing cached to display for " + apid);
            return;
        }
        cached = false;
        interstitialsShown++;
        Log.i("MMAdView", "interstitial " + adType + " shown for " + apid);
    }
}
