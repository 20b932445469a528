/*
 * Stand-in for the Smaato SOMA SDK's banner view (the ad network itself is not rebuilt): a
 * FrameLayout that is its own ad downloader. asyncLoadNewBanner answers later on the main looper:
 * when both the publisher id and the ad space id were set to a valid (non-negative) id it shows a
 * text "ad" as its child and tells every ad listener NO_ERROR; when either is missing or negative
 * it stays empty (no children) and tells them NO_AD_AVAILABLE.
 */
package com.smaato.soma;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.concurrent.CopyOnWriteArrayList;

public class BannerView extends FrameLayout implements AdDownloaderInterface {
    static final String TAG = "Smaato";

    private final AdSettings adSettings = new AdSettings();
    private final UserSettings userSettings = new UserSettings();
    private final CopyOnWriteArrayList<AdListenerInterface> listeners =
            new CopyOnWriteArrayList<AdListenerInterface>();
    private boolean locationUpdate = true;
    private boolean autoReload = true;

    public BannerView(Context context) {
        super(context);
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    public UserSettings getUserSettings() {
        return userSettings;
    }

    public void setLocationUpdateEnabled(boolean enabled) {
        locationUpdate = enabled;
    }

    public void setAutoReloadEnabled(boolean enabled) {
        autoReload = enabled;
    }

    /** A listener that is already added is not added twice. */
    public void addAdListener(AdListenerInterface listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeAdListener(AdListenerInterface listener) {
        listeners.remove(listener);
    }

    public void asyncLoadNewBanner() {
        Log.d(TAG, "request " + adSettings.adType + " for publisher " + adSettings.publisherId
                + " ad space " + adSettings.adspaceId + ": keywords=" + userSettings.keywordList
                + " lat=" + userSettings.latitude + " lon=" + userSettings.longitude
                + " locationUpdate=" + locationUpdate + " autoReload=" + autoReload);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                final ErrorCode code = adSettings.publisherId >= 0 && adSettings.adspaceId >= 0
                        ? ErrorCode.NO_ERROR : ErrorCode.NO_AD_AVAILABLE;
                Log.d(TAG, "answer for publisher " + adSettings.publisherId + " ad space "
                        + adSettings.adspaceId + ": " + code);
                ReceivedBannerInterface banner = new ReceivedBannerInterface() {
                    @Override
                    public ErrorCode getErrorCode() {
                        return code;
                    }
                };
                if (code == ErrorCode.NO_ERROR) {
                    received();
                } else {
                    removeAllViews();
                }
                for (AdListenerInterface listener : listeners) {
                    listener.onReceiveAd(BannerView.this, banner);
                }
            }
        });
    }

    /** Shows the received ad; the video banner overrides this. */
    void received() {
        removeAllViews();
        TextView ad = new TextView(getContext());
        ad.setText("Smaato banner " + adSettings.publisherId + "/" + adSettings.adspaceId);
        addView(ad);
    }
}
