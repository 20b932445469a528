/*
 * Stand-in for the AppLovin SDK's banner view (the ad network itself is not rebuilt): a FrameLayout
 * whose load answers later on the main looper. The project passes no id, so, as an app does for
 * AppLovin, the SDK key comes from the application's meta-data "applovin.sdk.key" (the manifest's,
 * or one a test puts into getApplicationInfo().metaData). With a non-empty key the view shows a
 * text "ad" and tells the listener adReceived; without one it stays empty and tells the listener
 * failedToReceiveAd (NO_FILL).
 */
package com.applovin.adview;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;

public class AppLovinAdView extends FrameLayout {
    private static final String TAG = "AppLovin";
    private static final String SDK_KEY = "applovin.sdk.key";
    private static final int NO_FILL = 204;

    private AppLovinAdLoadListener listener;

    /**
     * The size is ignored here, so the view takes whatever size its layout gives it, unlike the
     * AppLovin view, which sizes itself to the requested banner.
     */
    public AppLovinAdView(AppLovinAdSize size, Context context) {
        super(context);
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
        this.listener = listener;
    }

    public void loadNextAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Bundle metaData = getContext().getApplicationInfo().metaData;
                String sdkKey = metaData == null ? null : metaData.getString(SDK_KEY);
                if (TextUtils.isEmpty(sdkKey)) {
                    Log.d(TAG, "banner failed: no SDK key in meta-data " + SDK_KEY);
                    if (listener != null) {
                        listener.failedToReceiveAd(NO_FILL);
                    }
                    return;
                }
                removeAllViews();
                TextView ad = new TextView(getContext());
                ad.setText("AppLovin banner " + sdkKey);
                addView(ad);
                Log.d(TAG, "banner received for SDK key " + sdkKey);
                if (listener != null) {
                    listener.adReceived(new AppLovinAd());
                }
            }
        });
    }
}
