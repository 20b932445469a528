/*
 * Stand-in for the AdColony SDK's video player activity (the ad network itself is not rebuilt):
 * AdColonyVideoAd hands the video over in the static fields below and starts AdColonyOverlay or
 * AdColonyFullscreen. No video is played: when the activity is created it finishes the handed-over
 * video at once (sends its "complete" tracking URLs and calls its onFinished(true), which awards a
 * V4VC reward and tells the listener) and finishes itself.
 */
package com.jirbo.adcolony;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class AdColonyVideo extends Activity {
    static AdColonyVideoAd video_ad;
    static boolean video_finished;
    static int video_seek_to_ms;
    static int video_width;
    static int video_height;
    static boolean is_replay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdColonyVideoAd ad = video_ad;
        if (ad != null && !video_finished) {
            video_finished = true;
            video_ad = null;
            Log.i("AdColony", "video played to the end in zone " + ad.zone_info.zone());
            ad.track("complete");
            ad.onFinished(true);
        }
        finish();
    }
}
