/*
 * Stand-in for the Torroza SDK's ad context (what an Ad asks about the place it is shown in).
 * TorrozaAdView is the only context: a banner, so it has no interstitial layout.
 */
package com.torroza.android;

import android.view.ViewGroup;

public interface TorrozaContext {
    ViewGroup interstitialLayout();

    boolean mm4rmExpanded(Ad ad);

    void mm4rmRestored(Ad ad);

    void SDKAdVisible(boolean visible);

    String getPosition();
}
