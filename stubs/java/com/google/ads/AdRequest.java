/*
 * Stand-in for the Google Ads SDK's ad request (the ad network itself is not rebuilt): keeps the
 * test flag, keywords and location that a load is made with, and says why a load failed.
 */
package com.google.ads;

import android.location.Location;

import java.util.Set;

public class AdRequest {
    public enum ErrorCode {
        NO_FILL
    }

    private boolean testing;
    private Set<String> keywords;
    private Location location;

    public void setTesting(boolean testing) {
        this.testing = testing;
    }

    public void setKeywords(Set<String> keywords) {
        this.keywords = keywords;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    @Override
    public String toString() {
        return "testing=" + testing + " keywords=" + keywords + " location=" + location;
    }
}
