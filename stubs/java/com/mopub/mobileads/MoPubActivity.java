/*
 * Stand-in for the MoPub SDK's ad activity (the ad network itself is not rebuilt): it only has to
 * exist, because the project checks for it with Class.forName before using MoPub.
 */
package com.mopub.mobileads;

import android.app.Activity;

public class MoPubActivity extends Activity {
}
