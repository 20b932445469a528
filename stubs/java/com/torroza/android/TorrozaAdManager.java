/*
 * Stand-in for the Torroza SDK's global settings: the DCN (the app's id at the network, sent with
 * every ad request) and whether the SDK logs.
 */
package com.torroza.android;

import android.util.Log;

public class TorrozaAdManager {
    static volatile String dcn;
    static volatile boolean logging;

    public static void setDCN(String dcn) {
        TorrozaAdManager.dcn = dcn;
    }

    public static void setLogging(boolean logging) {
        TorrozaAdManager.logging = logging;
    }

    static void log(String text) {
        if (logging) {
            Log.d("Torroza", text);
        }
    }
}
