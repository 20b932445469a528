/*
 * Stand-in for the Pontiflex SDK's ad manager (the ad network itself is not rebuilt). One per
 * application: the factory makes it, getInstance finds it and throws IllegalStateException before
 * that. It keeps the registration settings. startRegistrationActivity logs that the registration form
 * was shown, counts it in registrationsShown and takes the form as filled in, so the user then has
 * valid registration data; startMultiOfferActivity logs that the offer wall was shown and counts it
 * in offerWallsShown.
 */
package com.pontiflex.mobile.webview.sdk;

import android.app.Application;
import android.util.Log;

public class AdManager implements IAdManager {
    private static AdManager instance;

    /** How many times the registration form was shown. */
    public int registrationsShown;
    /** How many times the offer wall was shown. */
    public int offerWallsShown;

    private final Application application;
    private boolean registrationRequired = true;
    private RegistrationMode registrationMode;
    private boolean registered;

    private AdManager(Application application) {
        this.application = application;
    }

    static synchronized AdManager create(Application application) {
        if (instance == null || instance.application != application) {
            instance = new AdManager(application);
        }
        return instance;
    }

    public static synchronized IAdManager getInstance(Application application) {
        if (instance == null || instance.application != application) {
            throw new IllegalStateException("no Pontiflex AdManager for this application");
        }
        return instance;
    }

    @Override
    public void setRegistrationRequired(boolean required) {
        registrationRequired = required;
    }

    @Override
    public void setRegistrationMode(RegistrationMode mode) {
        registrationMode = mode;
    }

    @Override
    public boolean isInitialized() {
        return true;
    }

    @Override
    public boolean hasValidRegistrationData() {
        return registered;
    }

    @Override
    public void startRegistrationActivity() {
        registrationsShown++;
        registered = true;
        Log.i("PontiflexAdManager", "registration form shown (mode " + registrationMode
                + ", required " + registrationRequired + ")");
    }

    @Override
    public void startMultiOfferActivity() {
        offerWallsShown++;
        Log.i("PontiflexAdManager", "offer wall shown");
    }
}
