/*
 * Stand-in for the AppLovin SDK's load listener (the ad network itself is not rebuilt): told by the
 * banner view whether its load brought an ad.
 */
package com.applovin.sdk;

public interface AppLovinAdLoadListener {
    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
