/*
 * Stand-in for the TapIt SDK's banner view (the ad network itself is not rebuilt): startUpdating
 * loads one banner, which answers later on the main looper (no periodic refresh). With a
 * non-empty zone the view shows a text "ad" and tells the listener begin then end; with an empty
 * or null zone it stays empty and tells it begin then error.
 */
package com.tapit.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

public class AdView extends AdViewCore {
    private static final String TAG = "TapIt";

    private OnAdDownload listener;

    public AdView(Context context, String zone) {
        super(context, zone);
    }

    public void setOnAdDownload(OnAdDownload listener) {
        this.listener = listener;
    }

    public void startUpdating() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.begin(AdView.this);
                }
                if (TextUtils.isEmpty(zone)) {
                    Log.d(TAG, "banner failed: no zone");
                    if (listener != null) {
                        listener.error(AdView.this, "no zone");
                    }
                    return;
                }
                removeAllViews();
                TextView ad = new TextView(getContext());
                ad.setText("TapIt banner " + zone);
                addView(ad);
                Log.d(TAG, "banner received for zone " + zone);
                if (listener != null) {
                    listener.end(AdView.this);
                }
            }
        });
    }
}
