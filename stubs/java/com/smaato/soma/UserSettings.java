/*
 * Stand-in for the Smaato SOMA SDK's user settings (the ad network itself is not rebuilt): the
 * position and keywords a BannerView sends with its request.
 */
package com.smaato.soma;

public class UserSettings {
    double latitude;
    double longitude;
    String keywordList;

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setKeywordList(String keywordList) {
        this.keywordList = keywordList;
    }
}
