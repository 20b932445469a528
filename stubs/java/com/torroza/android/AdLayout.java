/*
 * Stand-in for the Torroza SDK's ad layout: the view that Ad.getLayout returns and that
 * TorrozaAdView puts into its switcher.
 */
package com.torroza.android;

import android.content.Context;
import android.widget.FrameLayout;

public class AdLayout extends FrameLayout {
    public AdLayout(Context context) {
        super(context);
    }
}
