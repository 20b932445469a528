/*
 * Stand-in for the AppLovin SDK's ad sizes (the ad network itself is not rebuilt): only the banner
 * size that the project asks for.
 */
package com.applovin.sdk;

public class AppLovinAdSize {
    public static final AppLovinAdSize BANNER = new AppLovinAdSize();

    private AppLovinAdSize() {
    }
}
