/*
 * Stand-in for the Torroza SDK's ad tag (the ad network's rules engine is not rebuilt): the tag id
 * an ad was asked for and the URL it was asked at. TorrozaAdView makes one per request.
 */
package com.torroza.android.rules;

public class AdTag {
    public final String tagId;
    public final String adRequestUrl;

    public AdTag(String tagId, String adRequestUrl) {
        this.tagId = tagId;
        this.adRequestUrl = adRequestUrl;
    }
}
