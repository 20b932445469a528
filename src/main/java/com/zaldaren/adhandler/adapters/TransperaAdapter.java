/*
 * Serves Transpera video interstitials only; handle() does nothing. prepareInterstitialAd
 * initializes the SDK from network.param2 (parsed as an int) and network.param1, sends user info
 * with an optional location, and calls loadAd. The SDK replies through onAdDownloaded. Code 1
 * marks an ad as present and posts INTER_AD_RECEIVED, code 500 triggers a limited number of
 * retries, and code 204 is only logged. showInterstitialAd shows the ad when one arrived and
 * otherwise registers an available impression.
 */
package com.zaldaren.adhandler.adapters;

import android.app.Activity;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.transpera.sdk.android.videoad.ContextualInfo;
import com.transpera.sdk.android.videoad.TransperaAd;
import com.transpera.sdk.android.videoad.UserInfo;
import com.zaldaren.adhandler.AdHandlerData;
import com.zaldaren.adhandler.IAdHandlerLayout;
import com.zaldaren.adhandler.obj.Adnetwork;
import com.zaldaren.adhandler.util.LocationUtil;

public class TransperaAdapter extends AdHandlerAdapter implements
    TransperaAd.Listener {

  /**
   * Becomes true on the first successful download and is never reset in this class.
   */
  private boolean _HasAd = false;
  /**
   * Never reset, so the retry limit applies across the whole life of the adapter. Successive 500
   * codes raise it to 1, 2 and 3 with a reload each time, and the fourth 500 only logs.
   */
  private int _RetryCount = 0;

  public TransperaAdapter(IAdHandlerLayout parent, Adnetwork adnetwork,
      Activity activity, Handler handler) {
    super(parent, adnetwork, activity, handler);
  }

  @Override
  public void prepareInterstitialAd() {
    Activity activity = activityReference.get();
    if (activity != null) {
      Log.d("main", "Transpera download starts");
      try {
        // If param2 does not parse as an int, the method logs and returns before initialization,
        // the user-info update or any download.
        ContextualInfo info = new ContextualInfo(
            Integer.parseInt(network.param2), network.param1,
            "http://android-sdk.transpera.com/tap/ad/Ad");
        info.category.add("game");

        TransperaAd.Initialize(activity, info);
      } catch (NumberFormatException ex) {
        Log.e("main", "Transpera pid parameter is not parsed correctly", ex);
        return;
      }

      // User info is sent even without location; coordinates are filled in only when
      // network.location is set and a non-null fix exists.
      UserInfo userinfo = new UserInfo();
      if (network.location) {
        LocationUtil.init(activity);
        Location location = LocationUtil.getCurrentLocation();
        if (location != null) {
          userinfo.latitude = location.getLatitude();
          userinfo.longitude = location.getLongitude();
        }
      }
      TransperaAd.UpdateUserInfo(userinfo);

      loadAd();
    }
  }

  @Override
  public void showInterstitialAd() {
    Activity activity = activityReference.get();
    if (activity != null) {
      // When no download has succeeded, the method records an available impression instead of
      // showing an ad.
      if (!_HasAd) {
        TransperaAd.RegisterAvailableImpression(activity);
      } else {
        try {
          TransperaAd.ShowAd(activity, 0xBEEF);
        } catch (Exception e) {
          Log.d("transpera", "Ad Failed.\n" + e.getStackTrace());
        }
      }
    }
  }

  @Override
  public void handle() {}

  @Override
  public void onAdDownloaded(int code) {
    if (code == 1) {
      _HasAd = true;
      if (handler != null) {
        // arg1 carries network.id and arg2 is 0. Without a handler nothing is told that the ad is
        // ready, although _HasAd is still set.
        Message msg = Message.obtain(handler, AdHandlerData.INTER_AD_RECEIVED, network.id, 0);
        msg.sendToTarget();
      }
    } else if (code == 500) {
      // Codes other than 1, 500 and 204 are ignored.
      if (_RetryCount >= 3) {
        Log.d("main", "Ad Failed. RetryCount = " + _RetryCount);
      } else {
        _RetryCount++;
        loadAd();
      }
    } else if (code == 204) {
      Log.d("main",
          "Ad Failed.\nThere are no ads available on the server, just retry later");
    }
  }

  // -------------------------- Helpers -------------------------------
  private void loadAd() {
    Activity activity = activityReference.get();
    if (activity != null) {
      try {
        // A thrown exception is only logged and does not count toward _RetryCount or cause a
        // retry.
        TransperaAd.DownloadAd(activity, this, TransperaAd.Placement.Default);
      } catch (Exception exc) {
        Log.d("main", "Ad Failed.", exc);
      }
    }

  }
}
