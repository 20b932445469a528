/*
 * Stand-in for the Transpera video SDK's entry point (the ad network itself is not rebuilt). It keeps
 * what Initialize and UpdateUserInfo were given. DownloadAd answers later on the main looper: code 1
 * (an ad is ready) when the id given to Initialize is non-empty, 204 (no ad) when it is empty or null.
 * ShowAd plays the downloaded ad: it logs and counts the show in adsShown. RegisterAvailableImpression
 * logs and counts in impressionsRegistered.
 */
package com.transpera.sdk.android.videoad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class TransperaAd {

    public interface Listener {
        void onAdDownloaded(int code);
    }

    public enum Placement {
        Default
    }

    /** How many ads ShowAd has shown. */
    public static int adsShown;
    /** How many impressions were registered with no ad to show. */
    public static int impressionsRegistered;

    private static ContextualInfo info;
    private static UserInfo userInfo;
    private static boolean hasAd;

    public static void Initialize(Activity activity, ContextualInfo contextualInfo) {
        info = contextualInfo;
        Log.d("TransperaAd", "initialized, id " + info.id + ", pid " + info.pid + ", server " + info.serverUrl);
    }

    public static void UpdateUserInfo(UserInfo user) {
        userInfo = user;
    }

    public static void DownloadAd(Activity activity, final Listener listener, Placement placement) {
        if (info == null) {
            throw new IllegalStateException("TransperaAd.Initialize was not called");
        }
        final boolean found = info.id != null && !info.id.isEmpty();
        if (userInfo != null) {
            Log.d("TransperaAd", "download for user at " + userInfo.latitude + "," + userInfo.longitude);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                hasAd = found;
                Log.d("TransperaAd", found ? "ad downloaded" : "no ad for an empty id");
                listener.onAdDownloaded(found ? 1 : 204);
            }
        });
    }

    public static void ShowAd(Activity activity, int requestCode) {
        if (!hasAd) {
            throw new IllegalStateException("no Transpera ad downloaded");
        }
        hasAd = false;
        adsShown++;
        Log.i("TransperaAd", "video ad shown, request code " + requestCode);
    }

    public static void RegisterAvailableImpression(Activity activity) {
        impressionsRegistered++;
        Log.i("TransperaAd", "available impression registered");
    }
}
