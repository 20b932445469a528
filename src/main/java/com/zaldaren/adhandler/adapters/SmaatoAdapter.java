/*
 * Loads one Smaato banner per request and hands the finished view to the inherited adapter
 * callbacks, and separately prepares a full-screen Smaato video for interstitial use. handle()
 * configures a BannerView from the network's ids, keywords and optional location, then starts an
 * asynchronous load. bannerViewListener routes the result by error code to onSuccessReceiveAd,
 * which passes the view to onReceiveNextAd, or to onFailedToReceiveAd, which calls
 * onFailedToReceiveNextAd. On the video path, prepareInterstitialAd attaches a VideoBannerView to
 * the activity and loads it after a delay. videoListener then stores the prepared video and
 * signals through sendMessage, so showInterstitialAd expects onVideoPrepared to have run first.
 */
package com.zaldaren.adhandler.adapters;

import android.app.Activity;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.smaato.soma.AdDownloaderInterface;
import com.smaato.soma.AdListenerInterface;
import com.smaato.soma.AdType;
import com.smaato.soma.BannerView;
import com.smaato.soma.ErrorCode;
import com.smaato.soma.ReceivedBannerInterface;
import com.smaato.soma.VideoBannerView;
import com.smaato.soma.VideoInterface;
import com.smaato.soma.VideoListener;
import com.zaldaren.adhandler.AdHandlerData;
import com.zaldaren.adhandler.IAdHandlerLayout;
import com.zaldaren.adhandler.obj.Adnetwork;
import com.zaldaren.adhandler.util.LocationUtil;

import java.util.Hashtable;

public class SmaatoAdapter extends AdHandlerAdapter {

  /**
   * Replaced by a new view on every handle() call; both result callbacks act on whichever view was
   * created last.
   */
  private BannerView bannerView;
  private VideoBannerView videoView;
  /**
   * Set only by videoListener.onVideoPrepared; showInterstitialAd starts the video most recently
   * stored here.
   */
  private VideoInterface preparedVideo;

  public SmaatoAdapter(IAdHandlerLayout adhandler, Adnetwork net,
      Activity activity, Handler handler) {
    super(adhandler, net, activity, handler);
  }

  @Override
  public void handle() {
    // Layout and activity come from references whose get() can return null; if either is gone the
    // call does nothing at all, not even a rollover.
    IAdHandlerLayout adhandler = adHandlerLayoutReference.get();
    if (adhandler != null) {
      Activity activity = activityReference.get();
      if (activity != null) {
        bannerView = new BannerView(activity);
        try {
          // Both ids must parse as decimal ints: a param1 of "abc" throws NumberFormatException,
          // which is logged and triggers rollover, and the method returns before any listener is
          // attached or a load is started.
          bannerView.getAdSettings().setPublisherId(
              Integer.parseInt(network.param1));
          bannerView.getAdSettings().setAdspaceId(
              Integer.parseInt(network.param2));
        } catch (NumberFormatException e) {
          Log.e("main", "Smaato exception", e);
          adhandler.rollover();
          return;
        }

        // The SDK's own location updates are turned off. Coordinates are copied once, and only
        // when network.location is set and LocationUtil returns a non-null fix; otherwise latitude
        // and longitude stay unset.
        bannerView.setLocationUpdateEnabled(false);
        if (network.location) {
          LocationUtil.init(activity);
          Location location = LocationUtil.getCurrentLocation();
          if (location != null) {
            bannerView.getUserSettings().setLatitude(location.getLatitude());
            bannerView.getUserSettings().setLongitude(location.getLongitude());
          }
        }
        bannerView.getAdSettings().setAdType(AdType.ALL);
        bannerView.getUserSettings().setKeywordList(network.keywords);

        Log.d("main", "Smaato starts");

        bannerView.setVisibility(View.VISIBLE);
        // With auto reload off, each handle() call loads exactly one banner, so the next ad needs
        // another handle() call.
        bannerView.setAutoReloadEnabled(false);
        bannerView.addAdListener(bannerViewListener);

        bannerView.asyncLoadNewBanner();
      }
    }

  }

  /**
   * NO_ERROR goes to the success path; every other error code, whatever its value, goes to the
   * failure path.
   */
  private final AdListenerInterface bannerViewListener = new AdListenerInterface() {
    @Override
    public void onReceiveAd(AdDownloaderInterface adDownloader,
        ReceivedBannerInterface banner) {
      if (banner.getErrorCode() == ErrorCode.NO_ERROR) {
        onSuccessReceiveAd(adDownloader, banner);
      } else {
        onFailedToReceiveAd(adDownloader, banner);
      }
    }
  };

  /**
   * Only prints the load outcome to standard output; the layout learns that a video is ready
   * through videoListener instead.
   */
  private final AdListenerInterface videoViewListener = new AdListenerInterface() {
    @Override
    public void onReceiveAd(AdDownloaderInterface adDownloader,
        ReceivedBannerInterface banner) {
      if (banner.getErrorCode() == ErrorCode.NO_ERROR) {
        System.out
            .println("onSuccessReceiveAd(adDownloaderInterface, receivedBannerInterface);");
      } else {
        System.out
            .println("onFailedToReceiveAd(adDownloaderInterface, receivedBannerInterface);");
      }
    }
  };

  private final VideoListener videoListener = new VideoListener() {
    @Override
    public void onVideoPrepared(VideoInterface video) {
      // Stores the video before calling the inherited sendMessage, so that a show triggered by
      // that message finds preparedVideo already set.
      preparedVideo = video;
      sendMessage();
    }

    @Override
    public void onVideoFinished(VideoInterface video) {

    }

  };

  @Override
  public void prepareInterstitialAd() {
    Activity activity = activityReference.get();
    if (activity != null) {
      Hashtable<String, String> params = new Hashtable<String, String>();
      if (network.keywords != null) {
        params.put("keywords", network.keywords);
      }

      if (AdHandlerData.admanager != null) {
        if (activity != null) {
          // The video view is created and configured once and then reused, but both listeners are
          // set again on every prepare call.
          if (videoView == null) {
            videoView = new VideoBannerView(activity);
            try {
		videoView.getAdSettings().setPublisherId(Integer.parseInt("0"));
		videoView.getAdSettings().setAdspaceId(Integer.parseInt("0"));

            } catch (NumberFormatException e) {
              Log.e("main", "Smaato video exception", e);
              return;
            }
            videoView.getAdSettings().setAdType(AdType.VIDEO);
          }
          videoView.setVideoListener(videoListener);
          videoView.addAdListener(videoViewListener);

          RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
              RelativeLayout.LayoutParams.MATCH_PARENT,
              RelativeLayout.LayoutParams.MATCH_PARENT);

          // The view is added to the content only once, because Android throws
          // IllegalStateException when a view that already has a parent is added again.
          if (videoView.getParent() == null) {
            activity.addContentView(videoView, lp);
          }
          // load the video banner after a short delay
          Handler pauser = new Handler() {
            @Override
            public void handleMessage(Message msg) {
              videoView.asyncLoadNewBanner();
            }
          };
          pauser.sendEmptyMessageDelayed(0, 1200);
        }
      }
    }
  }

  @Override
  public void showInterstitialAd() {
    preparedVideo.start();
  }

  private void onSuccessReceiveAd(
      AdDownloaderInterface adDownloaderInterface,
      ReceivedBannerInterface receivedBannerInterface) {
    // Removing the listener ensures that this view reports its result only once.
    bannerView.removeAdListener(bannerViewListener);
    bannerView.onWindowFocusChanged(false);
    onReceiveNextAd(bannerView);
  }

  private void onFailedToReceiveAd(
      AdDownloaderInterface adDownloaderInterface,
      ReceivedBannerInterface receivedBannerInterface) {
    bannerView.removeAdListener(bannerViewListener);
    // On failure the view gets wrap-content, centered layout params before the inherited failure
    // callback runs.
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT,
        RelativeLayout.LayoutParams.WRAP_CONTENT);
    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    bannerView.setLayoutParams(layoutParams);
    onFailedToReceiveNextAd();
  }
}
