/*
 * Stand-in for the InMobi SDK's banner view (the ad network itself is not rebuilt). loadNewAd answers
 * later on the main looper, to the listener set by then: completed when the site id is non-empty
 * (the view then shows a text line as its ad), failed with INVALID_REQUEST when it is empty or null.
 */
package com.inmobi.androidsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.TextView;

public class IMAdView extends FrameLayout {
    private final int adUnit;
    private final String siteId;
    private IMAdRequest request;
    private IMAdListener listener;

    public IMAdView(Activity activity, int adUnit, String siteId) {
        super(activity);
        this.adUnit = adUnit;
        this.siteId = siteId;
    }

    /**
     * In this stub the request is kept only for the log line in loadNewAd, whereas the SDK sends
     * its targeting with the ad call.
     */
    public void setIMAdRequest(IMAdRequest request) {
        this.request = request;
    }

    public void setIMAdListener(IMAdListener listener) {
        this.listener = listener;
    }

    /**
     * No network call is made here: the outcome rests on the site id alone, while the SDK asks
     * InMobi's servers for an ad.
     */
    public void loadNewAd() {
        final boolean found = siteId != null && !siteId.isEmpty();
        Log.d("IMAdView", "loading ad unit " + adUnit + " for site " + siteId
                + (request == null ? " without a request" : ""));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (found) {
                    removeAllViews();
                    TextView text = new TextView(getContext());
                    text.setText("InMobi ad for site " + siteId);
                    addView(text);
                }
                if (listener == null) {
                    return;
                }
                if (found) {
                    listener.onAdRequestCompleted(IMAdView.this);
                } else {
                    listener.onAdRequestFailed(IMAdView.this, IMAdRequest.ErrorCode.INVALID_REQUEST);
                }
            }
        });
    }
}
