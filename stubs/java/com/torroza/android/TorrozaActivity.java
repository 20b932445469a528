/*
 * Stand-in for the Torroza SDK's own activity: only the type that Ad.init takes. The stand-in never
 * starts it; clicks open their URL with ACTION_VIEW (see OrmmaAdLayout).
 */
package com.torroza.android;

import android.app.Activity;

public class TorrozaActivity extends Activity {
}
