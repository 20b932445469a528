/*
 * Stand-in for the AdColony SDK's entry point (the ad network itself is not rebuilt): configure keeps
 * the activity, app version, app id and the configured zones (an AdManager whose zone data comes
 * from stubs/adcolony-zones.json); an empty app id disables ads. It holds the flags AdColonyVideoAd
 * reads (is_tablet from the screen's smallest width, ads_disabled, vc_post_popup), the V4VC
 * listeners, and the handler that shows the V4VC result popup. pause/resume and the device id are
 * kept in fields that tests can read.
 */
package com.jirbo.adcolony;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;

public class AdColony {
    private static final String TAG = "AdColony";

    public static boolean is_tablet;
    public static boolean ads_disabled;
    public static boolean vc_post_popup;
    public static boolean paused;
    public static String app_id;
    public static String app_version;

    /** Shows the result popup for the AdColonyVideoAd in a message (sent after a V4VC award). Made by configure. */
    static Handler on_vc_success_handler;

    static final ArrayList<AdColonyV4VCListener> v4vc_listeners = new ArrayList<AdColonyV4VCListener>();

    private static Activity activity;
    private static String device_id;
    private static AdManager ad_manager = new AdManager();

    /**
     * ids[0] is the app id, the rest are zone ids. A new configuration replaces the zones and drops
     * the V4VC listeners added before it.
     */
    public static void configure(Activity activity, String app_version, String[] ids) {
        // Nothing is fetched from AdColony's servers here, unlike the SDK, which downloads its
        // zone settings after configure.
        AdColony.activity = activity;
        AdColony.app_version = app_version;
        app_id = ids.length > 0 ? ids[0] : null;
        ads_disabled = TextUtils.isEmpty(app_id);
        is_tablet = activity.getResources().getConfiguration().smallestScreenWidthDp >= 600;
        String[] zone_ids = Arrays.copyOfRange(ids, Math.min(1, ids.length), ids.length);
        ad_manager = new AdManager(zone_ids);
        v4vc_listeners.clear();
        on_vc_success_handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                new AdColonyDialog(AdColonyVideoAd.vc_amount + " " + AdColonyVideoAd.vc_name + ".",
                        AdColonyDialog.result_popup, (AdColonyVideoAd) msg.obj);
            }
        };
        Log.i(TAG, "configured app " + app_id + " version " + app_version + " with "
                + ad_manager.zones.size() + " of " + zone_ids.length + " zones"
                + (ads_disabled ? ", ads disabled" : ""));
    }

    static AdManager adManager() {
        return ad_manager;
    }

    static Activity activity() {
        return activity;
    }

    public static void addV4VCListener(AdColonyV4VCListener listener) {
        v4vc_listeners.add(listener);
    }

    public static void pause() {
        paused = true;
        Log.i(TAG, "paused");
    }

    public static void resume(Activity activity) {
        AdColony.activity = activity;
        paused = false;
        Log.i(TAG, "resumed");
    }

    public static void setDeviceID(String id) {
        device_id = id;
    }

    /** The id set with setDeviceID, or null before one is set. */
    public static String getDeviceID() {
        return device_id;
    }
}
