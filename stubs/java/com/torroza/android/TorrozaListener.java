/*
 * Stand-in for the Torroza SDK's ad listener: TorrozaAdView calls it on the main looper when an ad
 * was received and shown, or could not be received.
 */
package com.torroza.android;

public interface TorrozaListener {
    void onReceiveAd(TorrozaBaseAdView adView);

    void onDisplayAd(TorrozaBaseAdView adView);

    void onFailedToReceiveAd(TorrozaBaseAdView adView);
}
