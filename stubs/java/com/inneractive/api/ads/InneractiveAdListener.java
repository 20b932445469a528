/* Stand-in for the Inneractive SDK's ad listener (the ad network itself is not rebuilt): the
 * callbacks that InneractiveAdapter implements. */
package com.inneractive.api.ads;

public interface InneractiveAdListener {

    void onIaAdClicked();

    void onIaAdExpand();

    void onIaAdExpandClosed();

    void onIaAdFailed();

    void onIaAdReceived();

    void onIaAdResize();

    void onIaAdResizeClosed();

    void onIaDefaultAdReceived();
}
