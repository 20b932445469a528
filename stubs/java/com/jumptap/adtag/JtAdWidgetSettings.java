/* Stand-in for the Jumptap SDK's ad widget settings (the ad network itself is not rebuilt): holds
 * the publisher, site and spot ids and the location flag that JtAdView reads. */
package com.jumptap.adtag;

public class JtAdWidgetSettings {

    String publisherId;
    String siteId;
    String spotId;
    boolean shouldSendLocation;

    JtAdWidgetSettings() {
    }

    public void setPublisherId(String publisherId) {
        this.publisherId = publisherId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public void setSpotId(String spotId) {
        this.spotId = spotId;
    }

    public void setShouldSendLocation(boolean shouldSendLocation) {
        this.shouldSendLocation = shouldSendLocation;
    }
}
