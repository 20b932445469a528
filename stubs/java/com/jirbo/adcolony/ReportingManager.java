/*
 * Stand-in for the AdColony SDK's reporting (the ad network itself is not rebuilt): logs a video's
 * request and start, has the video send its "start" tracking URLs, and sends a tracking URL with a
 * plain GET (the stub ad server answers track.adcolony.example and logs it). The GET is made at
 * once on the calling thread, so a test sees it in the server's log as soon as the call returns.
 */
package com.jirbo.adcolony;

import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

final class ReportingManager {
    private static final String TAG = "AdColony";

    static void logVideoRequest(AdColonyVideoAd ad) {
        Log.i(TAG, "video requested in zone " + ad.zone_info.zone());
    }

    static void logVideoStart(AdColonyVideoAd ad) {
        Log.i(TAG, "video started in zone " + ad.zone_info.zone()
                + (ad.for_vc ? " for " + AdColonyVideoAd.vc_amount + " " + AdColonyVideoAd.vc_name : ""));
        ad.track("start");
    }

    static void submitTrackingURL(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            int status = connection.getResponseCode();
            connection.disconnect();
            Log.i(TAG, "tracked " + url + " (" + status + ")");
        } catch (IOException e) {
            Log.w(TAG, "tracking failed: " + url, e);
        }
    }
}
