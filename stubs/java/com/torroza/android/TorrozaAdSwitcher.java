/*
 * Stand-in for the Torroza SDK's ad switcher: the container inside a TorrozaAdView that holds the
 * layout of the ad shown now; the next ad replaces it.
 */
package com.torroza.android;

import android.content.Context;
import android.widget.FrameLayout;

public class TorrozaAdSwitcher extends FrameLayout {
    public TorrozaAdSwitcher(Context context) {
        super(context);
    }
}
