/*
 * Stand-in for the InMobi SDK's banner listener (the ad network itself is not rebuilt): the callbacks
 * the adapter implements.
 */
package com.inmobi.androidsdk;

public interface IMAdListener {
    void onShowAdScreen(IMAdView adView);

    void onDismissAdScreen(IMAdView adView);

    void onAdRequestFailed(IMAdView adView, IMAdRequest.ErrorCode errorCode);

    void onAdRequestCompleted(IMAdView adView);
}
