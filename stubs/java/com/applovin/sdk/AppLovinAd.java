/*
 * Stand-in for the AppLovin SDK's ad object (the ad network itself is not rebuilt): the banner
 * view hands one to its load listener when an ad has been received; it carries nothing.
 */
package com.applovin.sdk;

public class AppLovinAd {
}
