/*
 * Stand-in for the Greystripe SDK's banner listener (the ad network itself is not rebuilt): told by
 * a banner view whether its refresh brought an ad.
 */
package com.greystripe.android.sdk;

public interface BannerListener {
    void onReceivedAd(BannerView view);

    void onFailedToReceiveAd(BannerView view);
}
