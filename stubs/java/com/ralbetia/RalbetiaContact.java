/*
 * Stand-in for the Ralbetia SDK's entry point (the offer network itself is not rebuilt): registers
 * a free or paid app (POST /register) and app events (POST /event) with the stub ad server through
 * ApiClient, signed by RequestSigner. Events carry the network and app of the last registration.
 */
package com.ralbetia;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class RalbetiaContact {
    private static final String TAG = "Ralbetia";
    private static String network;
    private static String app;

    public static void registerApp(Context context, String network, String app) {
        register(context, network, app, false);
    }

    public static void registerPaidApp(Context context, String network, String app) {
        register(context, network, app, true);
    }

    public static void registerEvent(String event) {
        JSONObject params = new JSONObject();
        try {
            params.put("event", event);
            if (network != null) params.put("network", network);
            if (app != null) params.put("app", app);
            RequestSigner.sign(params);
        } catch (JSONException ignored) {
        }
        ApiClient.post(null, "/event", params, logResult("event " + event));
    }

    private static void register(Context context, String network, String app, boolean paid) {
        RalbetiaContact.network = network;
        RalbetiaContact.app = app;
        JSONObject params = new JSONObject();
        try {
            params.put("network", network);
            params.put("app", app);
            params.put("paid", paid);
            if (context != null) params.put("package", context.getPackageName());
            RequestSigner.sign(params);
        } catch (JSONException ignored) {
        }
        ApiClient.post(null, "/register", params, logResult((paid ? "paid" : "free") + " app " + app));
    }

    private static ApiClient.ResponseCallback logResult(final String what) {
        return new ApiClient.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject obj) {
                Log.i(TAG, what + " registered: " + obj);
            }

            @Override
            public void onFailure(int statusCode) {
                // The server answers a registration with an empty 200, which counts as done.
                Log.i(TAG, what + (statusCode == 200 ? " registered" : " not registered: " + statusCode));
            }
        };
    }
}
