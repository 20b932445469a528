/*
 * Stand-in for the Google Ads SDK's common ad interface (the ad network itself is not rebuilt):
 * what AdView and InterstitialAd share, so a listener can be attached or detached.
 */
package com.google.ads;

public interface Ad {
    void setAdListener(AdListener listener);
}
