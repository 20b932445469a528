/*
 * Stand-in for the Pontiflex SDK's ad manager factory (the ad network itself is not rebuilt): gives
 * the application's AdManager, made on first use.
 */
package com.pontiflex.mobile.webview.sdk;

import android.app.Application;

public class AdManagerFactory {

    public static IAdManager createInstance(Application application) {
        return AdManager.create(application);
    }
}
