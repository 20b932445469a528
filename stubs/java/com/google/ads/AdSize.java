/*
 * Stand-in for the Google Ads SDK's banner sizes (the ad network itself is not rebuilt): only the
 * standard banner that the project asks for.
 */
package com.google.ads;

public enum AdSize {
    BANNER
}
