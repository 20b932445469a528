/*
 * Stand-in for the AppLovin SDK's UI notifications (the ad network itself is not rebuilt): no push
 * notification is posted; enabling them is logged and kept in uiEventsEnabled, which tests can
 * read.
 */
package com.applovin.notifications;

import android.content.Context;
import android.util.Log;

public class AppLovinUiNotifications {
    private static final String TAG = "AppLovin";

    /** Set once enableUiEvents has been called. */
    public static boolean uiEventsEnabled;

    public static void enableUiEvents(Context context) {
        uiEventsEnabled = true;
        Log.i(TAG, "push notification UI events enabled for " + context.getPackageName());
    }
}
