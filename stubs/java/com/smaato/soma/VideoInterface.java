/*
 * Stand-in for the Smaato SOMA SDK's prepared video (the ad network itself is not rebuilt): a
 * video that VideoBannerView has loaded and that can be played.
 */
package com.smaato.soma;

public interface VideoInterface {
    void start();
}
