package com.zaldaren.adhandler.adapters;

import android.app.Activity;
import android.location.Location;
import android.os.Handler;
import android.util.Log;
import android.widget.LinearLayout;

import com.inmobi.androidsdk.IMAdListener;
import com.inmobi.androidsdk.IMAdRequest;
import com.inmobi.androidsdk.IMAdView;
import com.zaldaren.adhandler.IAdHandlerLayout;
import com.zaldaren.adhandler.obj.Adnetwork;

import java.util.Date;

/**
 * Banner adapter. The public getters below supply request values: some come from the network
 * config and the rest are fixed empty defaults.
 */
public class InmobiAdapter extends AdHandlerAdapter {

    private IMAdRequest mAdRequest;

    public InmobiAdapter(IAdHandlerLayout adHandlerLayout, Adnetwork network, Activity activity, Handler h) {
        super(adHandlerLayout, network, activity, h);
    }

    @Override
    public void handle() {
        IAdHandlerLayout adHandlerLayout = adHandlerLayoutReference.get();
        if (adHandlerLayout != null) {
            Activity activity = activityReference.get();

            if (activity != null) {
                // 320x50 banner ad unit
                IMAdView imAdView = new IMAdView(activity, 15, siteId());
                mAdRequest = new IMAdRequest();

                imAdView.setIMAdRequest(mAdRequest);
                imAdView.loadNewAd();

                // Converts 320x50 dp to pixels, rounding to the nearest pixel. Density 1.5 gives
                // 480x75; density 0.75 gives 240x38, since 37.5 + 0.5 truncates to 38.
                final float scale = activity.getResources().getDisplayMetrics().density;
                int width = (int) (320 * scale + 0.5f);
                int height = (int) (50 * scale + 0.5f);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);

                imAdView.setLayoutParams(lp);
                // Both result callbacks clear this listener, so a view reports a single result.
                imAdView.setIMAdListener(mIMAdListener);
            }
        }
    }

    private IMAdListener mIMAdListener = new IMAdListener() {

        @Override
        public void onShowAdScreen(IMAdView adView) {
            Log.i("InMobiAndroidSDK_3.0.1", "InMobiAdActivity-> onShowAdScreen, adView: " + adView);
        }

        @Override
        public void onDismissAdScreen(IMAdView adView) {
            Log.i("InMobiAndroidSDK_3.0.1", "InMobiAdActivity-> onDismissAdScreen, adView: " + adView);
        }

        @Override
        public void onAdRequestFailed(IMAdView adView, IMAdRequest.ErrorCode errorCode) {
            // Cleared first so this view cannot trigger another rollover.
            adView.setIMAdListener(null);
            onFailedToReceiveNextAd();
        }

        @Override
        public void onAdRequestCompleted(IMAdView adView) {
            adView.setIMAdListener(null);
            onReceiveNextAd(adView);
        }
    };

    @Override
    public void prepareInterstitialAd() {
        // do nothing
    }

    @Override
    public void showInterstitialAd() {

    }

    /**
     * Returns the InMobi site id of this network.
     * 
     * @return The site id as a string.
     */
    public String siteId() {
        // param1 of the network config is used as the site id.
        return network.param1;
    }

    /**
     * Returns whether location inquiry is allowed for this network.
     * 
     * @return boolean
     */
    public boolean isLocationInquiryAllowed() {
        return network.location;
    }

    /**
     * Returns <code>true</code> if the banner ad is for test purposes.
     * 
     * @return boolean
     */
    public boolean testMode() {
        // Returns test, which the base constructor sets to false.
        return test;
    }

    /**
     * The application does not provide location details.
     * 
     * @return boolean
     */
    public boolean isPublisherProvidingLocation() {
        return false;
    }

    /**
     * No location is provided.
     * 
     * @return Location
     */
    public Location currentLocation() {
        return null;
    }

    /**
     * No postal code is provided.
     * 
     * @return String
     */
    public String postalCode() {
        return null;
    }

    /**
     * No area code is provided.
     * 
     * @return String
     */
    public String areaCode() {
        return null;
    }

    /**
     * Returns the date of birth of the user.
     * 
     * @return Date
     */
    public Date dateOfBirth() {
        // Returns the current time on every call; no birth date is stored.
        return new Date();
    }

    /**
     * The gender() methods returns the gender of the user using your application.
     * 
     * @return The valid gender type from the enum IMAdRequest.GenderType
     */
    public IMAdRequest.GenderType gender() {
        return IMAdRequest.GenderType.NONE;
    }

    /**
     * Returns the keywords configured for this network.
     * 
     * @return The keywords as string
     */
    public String keywords() {
        // Returns the raw comma-separated string, not split into separate keywords.
        return network.keywords;
    }

    /**
     * No search string is provided.
     * 
     * @return String
     */
    public String searchString() {
        return null;
    }

    /**
     * @return The income details of the user.
     */
    public int income() {
        // Always -1; no income is collected.
        return -1;
    }

    /**
     * Returns the education level of the user.
     * 
     * @return The valid education type. Uses the enum IMAdRequest.EducationType
     */
    public IMAdRequest.EducationType education() {
        return IMAdRequest.EducationType.Edu_None;
    }

    /**
     * Returns the ethnicity of the user.
     * 
     * @return The valid ethnicity type. Uses the enum IMAdRequest.EthnicityType
     */
    public IMAdRequest.EthnicityType ethnicity() {
        return IMAdRequest.EthnicityType.Eth_None;
    }


    /**
     * Provides the age of the user using the application
     * 
     * @return The age of the user
     */
    public int age() {
        // Always -1; no age is collected.
        return -1;
    }

    /**
     * Returns the interests of the user.
     * 
     * @return The interests of the user.
     */
    public String interests() {
        return null;
    }
}
