/*
 * Stand-in for the MoPub SDK's banner view (the ad network itself is not rebuilt): a FrameLayout
 * whose loadAd answers later on the main looper. With a non-empty ad unit id it shows a text "ad"
 * as its child and calls the loaded listener; with an empty or null id it stays empty and calls
 * the failed listener. Nothing is reported after destroy().
 */
package com.mopub.mobileads;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MoPubView extends FrameLayout {
    private static final String TAG = "MoPub";

    public interface OnAdLoadedListener {
        void OnAdLoaded(MoPubView banner);
    }

    public interface OnAdFailedListener {
        void OnAdFailed(MoPubView banner);
    }

    private String adUnitId;
    private String keywords;
    private Location location;
    private boolean autorefresh = true;
    private boolean destroyed;
    private OnAdLoadedListener loadedListener;
    private OnAdFailedListener failedListener;

    public MoPubView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setAutorefreshEnabled(boolean enabled) {
        autorefresh = enabled;
    }

    public void setOnAdLoadedListener(OnAdLoadedListener listener) {
        loadedListener = listener;
    }

    public void setOnAdFailedListener(OnAdFailedListener listener) {
        failedListener = listener;
    }

    public void loadAd() {
        Log.d(TAG, "banner request for " + adUnitId + ": keywords=" + keywords + " location="
                + location + " autorefresh=" + autorefresh);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (TextUtils.isEmpty(adUnitId)) {
                    Log.d(TAG, "banner failed: no ad unit id");
                    if (failedListener != null) {
                        failedListener.OnAdFailed(MoPubView.this);
                    }
                    return;
                }
                removeAllViews();
                TextView ad = new TextView(getContext());
                ad.setText("MoPub banner " + adUnitId);
                addView(ad);
                Log.d(TAG, "banner loaded for " + adUnitId);
                if (loadedListener != null) {
                    loadedListener.OnAdLoaded(MoPubView.this);
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        loadedListener = null;
        failedListener = null;
        removeAllViews();
        Log.d(TAG, "banner destroyed: " + adUnitId);
    }
}
