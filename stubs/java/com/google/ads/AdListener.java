/*
 * Stand-in for the Google Ads SDK's ad listener (the ad network itself is not rebuilt): told when
 * an AdView or InterstitialAd has loaded or failed to load.
 */
package com.google.ads;

public interface AdListener {
    void onReceiveAd(Ad ad);

    void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error);

    void onLeaveApplication(Ad ad);
}
