/*
 * Stand-in for the AdColony SDK's video listener (the ad network itself is not rebuilt): told when a
 * video starts and when a show attempt ends (AdColonyVideoAd calls both).
 */
package com.jirbo.adcolony;

public interface AdColonyVideoListener {
    void onAdColonyVideoStarted();

    void onAdColonyVideoFinished();
}
