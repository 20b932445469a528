/*
 * Stand-in for the Smaato SOMA SDK's video listener (the ad network itself is not rebuilt): told
 * when a video is prepared and when it has finished playing.
 */
package com.smaato.soma;

public interface VideoListener {
    void onVideoPrepared(VideoInterface video);

    void onVideoFinished(VideoInterface video);
}
