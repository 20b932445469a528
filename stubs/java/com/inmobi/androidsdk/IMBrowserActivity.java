/*
 * Stand-in for the InMobi SDK's in-app browser activity (the ad network itself is not rebuilt). The
 * project only checks that this class exists before it builds the InMobi adapter.
 */
package com.inmobi.androidsdk;

import android.app.Activity;

/**
 * An empty activity that shows nothing, unlike the SDK's in-app browser.
 */
public class IMBrowserActivity extends Activity {
}
