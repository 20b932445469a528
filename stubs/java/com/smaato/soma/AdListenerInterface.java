/*
 * Stand-in for the Smaato SOMA SDK's ad listener (the ad network itself is not rebuilt): told of
 * every answer to a load, a success or an error, through the received banner's error code.
 */
package com.smaato.soma;

public interface AdListenerInterface {
    void onReceiveAd(AdDownloaderInterface adDownloader, ReceivedBannerInterface banner);
}
