/*
 * Stand-in for the Pontiflex SDK's ad manager interface (the ad network itself is not rebuilt): the
 * calls the adapter makes.
 */
package com.pontiflex.mobile.webview.sdk;

public interface IAdManager {

    enum RegistrationMode {
        RegistrationAdHoc
    }

    void setRegistrationRequired(boolean required);

    void setRegistrationMode(RegistrationMode mode);

    boolean isInitialized();

    boolean hasValidRegistrationData();

    void startRegistrationActivity();

    void startMultiOfferActivity();
}
