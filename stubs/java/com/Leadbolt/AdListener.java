/*
 * Stand-in for the Leadbolt SDK's ad listener (the ad network itself is not rebuilt): told by the
 * ad controller how its interstitial went.
 */
package com.Leadbolt;

public interface AdListener {
    void onAdClicked();

    void onAdClosed();

    void onAdCompleted();

    void onAdFailed();

    void onAdLoaded();

    void onAdProgress();
}
