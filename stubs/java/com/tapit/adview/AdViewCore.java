/*
 * Stand-in for the TapIt SDK's common ad view (the ad network itself is not rebuilt): a
 * FrameLayout that keeps the zone its banner or interstitial is asked for, and the two listener
 * types the views tell.
 */
package com.tapit.adview;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class AdViewCore extends FrameLayout {
    protected final String zone;

    public AdViewCore(Context context, String zone) {
        super(context);
        this.zone = zone;
    }

    public interface OnAdDownload {
        void begin(AdViewCore adView);

        void end(AdViewCore adView);

        void error(AdViewCore adView, String error);

        void clicked(AdViewCore adView);

        void willPresentFullScreen(AdViewCore adView);

        void didPresentFullScreen(AdViewCore adView);

        void willDismissFullScreen(AdViewCore adView);

        void willLeaveApplication(AdViewCore adView);
    }

    public interface OnInterstitialAdDownload {
        void willLoad(AdViewCore adView);

        void ready(AdViewCore adView);

        void error(AdViewCore adView, String error);

        void willOpen(AdViewCore adView);

        void didClose(AdViewCore adView);

        void clicked(AdViewCore adView);

        void willLeaveApplication(AdViewCore adView);
    }
}
