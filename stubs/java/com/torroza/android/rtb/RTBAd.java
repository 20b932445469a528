/*
 * Stand-in for the Torroza SDK's real-time-bidding ad type (RTB is not rebuilt): only the type that
 * Ad.addDisplayToReport checks with instanceof. No stand-in ad is an RTB ad.
 */
package com.torroza.android.rtb;

public interface RTBAd {
}
