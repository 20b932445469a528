/*
 * Stand-in for the Leadbolt SDK's ad controller (the ad network itself is not rebuilt): loadAd
 * answers later on the main looper; with a non-empty section id it tells the listener onAdLoaded
 * and shows the interstitial at once (logged and counted in shownCount), with an empty or null id
 * it tells the listener onAdFailed. destroyAd drops an answer still pending. No icon or push
 * notification is posted: loadIcon and loadNotification log the request and add "icon:ID" or
 * "push:ID" to requests. Tests can read shownCount and requests.
 */
package com.Leadbolt;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AdController {
    private static final String TAG = "Leadbolt";

    /** How many interstitials have been shown, over all controllers. */
    public static int shownCount;
    /** The icon and push notification requests, as "icon:ID" and "push:ID", in order. */
    public static final List<String> requests = new ArrayList<String>();

    private final String sectionId;
    private final AdListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public AdController(Context context, String sectionId, AdListener listener) {
        this.sectionId = sectionId;
        this.listener = listener;
    }

    public AdController(Context context, String sectionId) {
        this(context, sectionId, null);
    }

    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(sectionId)) {
                    Log.d(TAG, "interstitial failed: no section id");
                    if (listener != null) {
                        listener.onAdFailed();
                    }
                    return;
                }
                Log.d(TAG, "interstitial loaded for section " + sectionId);
                if (listener != null) {
                    listener.onAdLoaded();
                }
                shownCount++;
                Log.i(TAG, "interstitial shown for section " + sectionId);
            }
        });
    }

    public void destroyAd() {
        handler.removeCallbacksAndMessages(null);
        Log.d(TAG, "ad destroyed for section " + sectionId);
    }

    public void loadIcon() {
        requests.add("icon:" + sectionId);
        Log.i(TAG, "icon ad asked for section " + sectionId);
    }

    public void loadNotification() {
        requests.add("push:" + sectionId);
        Log.i(TAG, "push notification ad asked for section " + sectionId);
    }
}
