/*
 * Runs AppLovin banners and interstitials, plus the optional social opt-in prompt and push
 * notifications. parseParam sets static feature flags from a semicolon list, and
 * showPushAndSocialAds later reads them. handle creates a banner view, posts it to the layout as a
 * pre-pushed view, and reports through the base class when the load listener fires.
 * prepareInterstitialAd reports ready at once, and showInterstitialAd asks the SDK to show one.
 */
package com.zaldaren.adhandler.adapters;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.notifications.AppLovinUiNotifications;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdService;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.zaldaren.adhandler.IAdHandlerLayout;
import com.zaldaren.adhandler.ViewAdRunnable;
import com.zaldaren.adhandler.obj.Adnetwork;

public class ApplovinAdapter extends AdHandlerAdapter {

    private static final String PUSH_NOTIFICATION = "push";
    private static final String INTERSTITIAL = "inter";
    private static final String SOCIAL_OPTIN = "social";
    private static final String DELIMETER = ";";
    /**
     * Static, so shared by every instance; parseParam only ever sets them to true.
     */
    private static boolean isSocialOptin = false;
    private static boolean isPushNotification = false;
    private static boolean isInterstitial = false;
    /**
     * Created with the no-argument constructor, so it binds to the Looper of the thread that
     * constructs the adapter, which must have one.
     */
    private Handler mHandler = new Handler();

    public ApplovinAdapter(IAdHandlerLayout adHandlerLayout, Adnetwork network, Activity activity, Handler h) {
        super(adHandlerLayout, network, activity, h);
    }

    /**
     * Parses the network parameter. Example: social;push;inter
     */
    public static void parseParam(String param) {
        // Normalised before splitting: " Social; PUSH " becomes "social;push", setting
        // isSocialOptin and isPushNotification. Matching uses contains and the first match per tag
        // wins, so "interstitial" counts as inter.
        param = param.trim();
        param = param.replace(" ", "");
        param = param.toLowerCase();

        String[] splittedTags = param.split(DELIMETER);
        for (String tag : splittedTags) {
            if (tag.contains(SOCIAL_OPTIN)) {
                isSocialOptin = true;
            } else if (tag.contains(PUSH_NOTIFICATION)) {
                isPushNotification = true;
            } else if (tag.contains(INTERSTITIAL)) {
                isInterstitial = true;
            }
        }
    }

    @Override
    public void handle() {
        Log.i("main", "Handle Applovin");

        IAdHandlerLayout adHandlerLayout = adHandlerLayoutReference.get();
        if (adHandlerLayout != null) {
            Activity activity = activityReference.get();
            if (activity != null) {
                final AppLovinAdView appLovinAdView = new AppLovinAdView(AppLovinAdSize.BANNER, activity);
                appLovinAdView.loadNextAd();

                appLovinAdView.setAdLoadListener(new AppLovinAdLoadListener() {
                    @Override
                    public void adReceived(AppLovinAd appLovinAd) {
                        appLovinAdView.setAdLoadListener(null);
                        onReceiveNextAd(appLovinAdView);
                    }

                    @Override
                    public void failedToReceiveAd(int i) {
                        appLovinAdView.setAdLoadListener(null);
                        onFailedToReceiveNextAd();
                    }
                });

                try {
                    // runPrePush true makes the runnable call prePushSubView with this network;
                    // the post runs later on mHandler's thread, independent of when the load
                    // listener fires.
                    mHandler.post(new ViewAdRunnable(adHandlerLayout, appLovinAdView, network, true));
                } catch (IllegalArgumentException e) {
                    Log.e("main", e.toString());
                }
            }
        }
    }

    @Override
    public void prepareInterstitialAd() {
        // No preloading: INTER_AD_RECEIVED is sent immediately with this network's id.
        sendMessage();
    }

    @Override
    public void showInterstitialAd() {
        Activity activity = activityReference.get();
        if (activity != null) {
            if (!activity.isFinishing()) {
                AppLovinInterstitialAd.show(activity);
            }
        }
    }

    public static boolean isPushNotification() {
        return isPushNotification;
    }

    public static boolean isInterstitial() {
        return isInterstitial;
    }

    public static boolean isSocialOptin() {
        return isSocialOptin;
    }

    public static void showPushAndSocialAds(Activity activity) {
        // Depends on parseParam having run; with no flags set this does nothing.
        if (isSocialOptin()) {
            AppLovinSdk sdk = AppLovinSdk.getInstance(activity);
            AppLovinAdService adService = sdk.getAdService();
            adService.promptSocialAdsOptin(activity);
        }

        if (isPushNotification()) {
            AppLovinUiNotifications.enableUiEvents(activity);
        }
    }
}
