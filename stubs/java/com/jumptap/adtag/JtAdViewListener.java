/* Stand-in for the Jumptap SDK's banner listener (the ad network itself is not rebuilt): the
 * callbacks that JumptapAdapter implements. */
package com.jumptap.adtag;

public interface JtAdViewListener {

    void onNoAdFound(JtAdView adView, int error);

    void onNewAd(JtAdView adView, int adSizeWidth, String adSizeHeight);

    void onInterstitialDismissed(JtAdView adview, int num);

    void onFocusChange(JtAdView adView, int adSizeWidth, boolean hasWindowFocus);

    void onAdError(JtAdView adView, int adSizeWidth, int error);
}
