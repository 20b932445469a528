/*
 * Stand-in for the Smaato SOMA SDK's ad downloader (the ad network itself is not rebuilt): what
 * loads an ad and hands it to the ad listeners; BannerView is the downloader here.
 */
package com.smaato.soma;

public interface AdDownloaderInterface {
}
