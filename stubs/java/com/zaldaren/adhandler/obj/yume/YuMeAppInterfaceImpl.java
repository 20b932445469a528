/* Stand-in for the YuMe video player (the ad network itself is not rebuilt): one shared instance.
 * sdkInit keeps the placement id; sdkInitAd prepares an ad later on the main looper, ready when the
 * id is non-empty. playAd logs that the ad was shown and counts it in adsPlayed when one is ready,
 * otherwise it logs that there was none. */
package com.zaldaren.adhandler.obj.yume;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class YuMeAppInterfaceImpl {

    private static YuMeAppInterfaceImpl instance;

    /** How many ads playAd has shown; tests read it. */
    public int adsPlayed;

    private Activity playView;
    private Activity activity;
    private String placementId;
    private boolean adReady;

    public static synchronized YuMeAppInterfaceImpl getYuMeAppInterfaceImpl() {
        if (instance == null) {
            instance = new YuMeAppInterfaceImpl();
        }
        return instance;
    }

    public void setPlayView(Activity playView) {
        this.playView = playView;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void sdkInit(String placementId) {
        this.placementId = placementId;
        adReady = false;
    }

    public void sdkInitAd() {
        final String id = placementId;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                adReady = id != null && !id.isEmpty();
                Log.d("YuMe", adReady ? "ad prepared for " + id : "no ad: no placement id");
            }
        });
    }

    public void playAd() {
        if (!adReady) {
            Log.d("YuMe", "playAd: no ad ready for " + placementId);
            return;
        }
        adReady = false;
        adsPlayed++;
        String where = playView != null ? playView.getClass().getSimpleName()
                : activity != null ? activity.getClass().getSimpleName() : "no activity";
        Log.i("YuMe", "ad shown for " + placementId + " in " + where);
    }
}
