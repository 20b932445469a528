/*
 * Stand-in for the Smaato SOMA SDK's video banner (the ad network itself is not rebuilt): loads
 * like BannerView (valid ids: NO_ERROR, else NO_AD_AVAILABLE); on success it does not show a
 * banner but prepares a video and gives it to the video listener. Starting the video logs it,
 * counts it in shownCount (which tests can read) and tells the listener later on the main looper
 * that it finished. A video plays once.
 */
package com.smaato.soma;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class VideoBannerView extends BannerView {
    /** How many videos have been started, over all instances. */
    public static int shownCount;

    private VideoListener videoListener;

    public VideoBannerView(Context context) {
        super(context);
    }

    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    @Override
    void received() {
        VideoInterface video = new VideoInterface() {
            private boolean played;

            @Override
            public void start() {
                if (played) {
                    Log.d(TAG, "video already played, not shown again");
                    return;
                }
                played = true;
                shownCount++;
                Log.i(TAG, "video shown");
                final VideoInterface self = this;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "video finished");
                        if (videoListener != null) {
                            videoListener.onVideoFinished(self);
                        }
                    }
                });
            }
        };
        Log.d(TAG, "video prepared");
        if (videoListener != null) {
            videoListener.onVideoPrepared(video);
        }
    }
}
