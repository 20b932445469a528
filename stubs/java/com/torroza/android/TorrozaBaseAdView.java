/*
 * Stand-in for the Torroza SDK's base ad view: a ViewGroup that reports are made for. It is ready
 * to report while it is shown on screen.
 */
package com.torroza.android;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class TorrozaBaseAdView extends FrameLayout {
    protected TorrozaBaseAdView(Context context) {
        super(context);
    }

    public boolean readyToReport() {
        return isShown();
    }
}
