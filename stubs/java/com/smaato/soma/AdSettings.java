/*
 * Stand-in for the Smaato SOMA SDK's ad settings (the ad network itself is not rebuilt): the
 * publisher id, ad space id and ad type a BannerView loads with. An id that was never set is -1.
 */
package com.smaato.soma;

public class AdSettings {
    int publisherId = -1;
    int adspaceId = -1;
    AdType adType = AdType.ALL;

    public void setPublisherId(int publisherId) {
        this.publisherId = publisherId;
    }

    public void setAdspaceId(int adspaceId) {
        this.adspaceId = adspaceId;
    }

    public void setAdType(AdType adType) {
        this.adType = adType;
    }
}
