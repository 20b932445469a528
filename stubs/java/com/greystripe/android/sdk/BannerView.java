/*
 * Stand-in for the Greystripe SDK's banner view (the ad network itself is not rebuilt): a
 * FrameLayout whose refresh answers later on the main looper. It takes the app id from the last
 * GSSDK.initialize; with a non-empty one it shows a text "ad" and tells its listeners
 * onReceivedAd, with none (empty, null or not initialized) it stays empty and tells them
 * onFailedToReceiveAd.
 */
package com.greystripe.android.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class BannerView extends FrameLayout {
    private static final String TAG = "Greystripe";

    private final List<BannerListener> listeners = new ArrayList<BannerListener>();

    public BannerView(Context context) {
        super(context);
    }

    public void addListener(BannerListener listener) {
        listeners.add(listener);
    }

    public void removeListener(BannerListener listener) {
        listeners.remove(listener);
    }

    /**
     * No ad server is asked here: the "ad" is a TextView naming the app id, whereas the SDK's
     * banner fetches its creative over the network.
     */
    public void refresh() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GSSDK sdk = GSSDK.current;
                String appId = sdk == null ? null : sdk.appId;
                // A copy, since listeners remove themselves while being told.
                List<BannerListener> told = new ArrayList<BannerListener>(listeners);
                if (TextUtils.isEmpty(appId)) {
                    Log.d(TAG, "banner failed: no app id");
                    for (BannerListener listener : told) {
                        listener.onFailedToReceiveAd(BannerView.this);
                    }
                    return;
                }
                removeAllViews();
                TextView ad = new TextView(getContext());
                ad.setText("Greystripe banner " + appId);
                addView(ad);
                Log.d(TAG, "banner received for app id " + appId);
                for (BannerListener listener : told) {
                    listener.onReceivedAd(BannerView.this);
                }
            }
        });
    }
}
