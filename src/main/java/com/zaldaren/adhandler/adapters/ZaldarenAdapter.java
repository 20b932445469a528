/*
 * Shows ZALDAREN banners through an AdLayout built from the banner size, colours, network order
 * and the admanager's age, name, gender and test mode. handle() constructs the layout, attaches it
 * to the IAdHandlerLayout as its container and registers this adapter as listener. onReceivedAd
 * writes the user agent, response URL and ad log to AdHandlerData, detaches the listener, makes
 * the view visible and calls onReceiveNextAd. onFailedToReceiveAd writes similar diagnostics,
 * detaches the listener and triggers a rollover.
 */
package com.zaldaren.adhandler.adapters;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zaldaren.ad.AdLayout;
import com.zaldaren.ad.AdListener;
import com.zaldaren.ad.utils.AdUtils;
import com.zaldaren.adhandler.AdHandlerData;
import com.zaldaren.adhandler.AdHandlerLayout;
import com.zaldaren.adhandler.IAdHandlerLayout;
import com.zaldaren.adhandler.obj.Adnetwork;

/**
 * ZALDAREN banner adapter. It has no interstitial, so both interstitial methods do nothing.
 */
public class ZaldarenAdapter extends AdHandlerAdapter implements AdListener {

  private AdLayout zaldarenAd;

  public ZaldarenAdapter(IAdHandlerLayout adhandler, Adnetwork net,
      Activity activity, Handler handler) {
    super(adhandler, net, activity, handler);
    // Sets the library version through a static AdUtils call when the adapter is constructed,
    // before any handle() call builds an AdLayout.
    setZaldarenAdVersion();
  }

  private void setZaldarenAdVersion() {
    AdUtils.setLibVersion("1.1.3");
  }

  @Override
  public void onFailedToReceiveAd(AdLayout adLayout) {
    Log.d("main", "ZALDAREN Server failure");
    AdHandlerData.addText("Network: ZALDAREN Server failure ----------\n\n");
    AdHandlerData.addText("User Agent: " + adLayout.getUserAgent() + "\n\n");
    AdHandlerData.addText("Response URL: " + adLayout.getResponseUrl() + "\n\n");
    // The listener is cleared before rolling over, so this AdLayout reports no further results.
    zaldarenAd.setAdListener(null);
    // The cast requires the layout behind the reference to be an AdHandlerLayout; any other
    // IAdHandlerLayout causes a ClassCastException.
    AdHandlerLayout adHandlerLayout = (AdHandlerLayout) adHandlerLayoutReference.get();
    if (adHandlerLayout != null) {
      adHandlerLayout.rollover();
    }
  }

  @Override
  public void onReceivedAd(final AdLayout adLayout) {
    AdHandlerData.addText("User Agent: " + adLayout.getUserAgent() + "\n\n");
    AdHandlerData.addText("Response URL: " + adLayout.getResponseUrl() + "\n\n");
    AdHandlerData.addText("Log  ZALDAREN Server: " + adLayout.getZaldarenAd() + "\n\n");    
    // As on failure, detaching the listener limits this AdLayout to a single result.
    zaldarenAd.setAdListener(null);
    adLayout.setVisibility(View.VISIBLE);
    onReceiveNextAd(adLayout);
  }

  @Override
  public void handle() {
    IAdHandlerLayout adhandler = adHandlerLayoutReference.get();
    if (adhandler != null) {
      Activity activity = activityReference.get();
      if (activity != null) {

        try {
          // An IllegalArgumentException from any step in this block leads to a rollover and a
          // return without a listener; other exception types are not caught here.
          int adWidth = AdHandlerData.getBannerWidth(activity);
          int adHeight = AdHandlerData.getBannerHeight(activity);
          int bgColor = AdHandlerData.getBackgroundColor();
          int textColor = AdHandlerData.getTextColor();
          int net_code = network.order;
          int app_age = AdHandlerData.admanager.getAge();
          String package_name = AdHandlerData.admanager.getName();
          String sdk_version = "0";

          String app_gender = AdHandlerData.admanager.getGender().getGenderString();
          boolean is_location = network.location;
          boolean testing = AdHandlerData.admanager != null ? AdHandlerData.admanager.getExtra().testMode : false;
          zaldarenAd = new AdLayout(activity, package_name, sdk_version, adWidth, adHeight,
              bgColor, textColor, net_code, app_age, app_gender, is_location, testing);
          // Layout params are one pixel larger than the banner in each direction: a 320x50 banner
          // gets 321x51.
          zaldarenAd.setLayoutParams(new RelativeLayout.LayoutParams(
              adWidth + 1, adHeight + 1));
          // The cast requires the layout implementation to be a ViewGroup.
          zaldarenAd.setAdContainer((ViewGroup) adhandler);
        } catch (IllegalArgumentException e) {
          adhandler.rollover();
          return;
        }

        Log.d("main", "ZALDAREN SHOW");
        // The listener is attached only after construction and the container setup have succeeded,
        // so a caught failure never leaves a listener behind.
        zaldarenAd.setAdListener(this);
      }
    }
  }

  @Override
  public void prepareInterstitialAd() {
  }

  @Override
  public void showInterstitialAd() {
  }
}
