/*
 * Stand-in for the Google Ads SDK's banner view (the ad network itself is not rebuilt): a
 * FrameLayout whose load answers later on the main looper. With a non-empty ad unit id it shows a
 * text "ad" as its child and tells the listener onReceiveAd; with an empty or null id it stays
 * empty and tells the listener onFailedToReceiveAd (NO_FILL).
 */
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout implements Ad {
    private static final String TAG = "GoogleAds";

    private final String adUnitId;
    private AdListener listener;

    /**
     * The size is ignored here, so the view takes whatever size its layout gives it, unlike the
     * Google Ads view, which sizes itself to the given AdSize.
     */
    public AdView(Activity activity, AdSize size, String adUnitId) {
        super(activity);
        this.adUnitId = adUnitId;
    }

    @Override
    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(final AdRequest request) {
        Log.d(TAG, "banner request for " + adUnitId + ": " + request);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(adUnitId)) {
                    Log.d(TAG, "banner failed: no ad unit id");
                    if (listener != null) {
                        listener.onFailedToReceiveAd(AdView.this, AdRequest.ErrorCode.NO_FILL);
                    }
                    return;
                }
                removeAllViews();
                TextView ad = new TextView(getContext());
                ad.setText("AdMob banner " + adUnitId);
                addView(ad);
                Log.d(TAG, "banner received for " + adUnitId);
                if (listener != null) {
                    listener.onReceiveAd(AdView.this);
                }
            }
        });
    }
}
