/*
 * Stand-in for the AdColony SDK's phone video player (the ad network itself is not rebuilt): the
 * player of AdColonyVideo, started when AdColony.is_tablet is not set.
 */
package com.jirbo.adcolony;

public class AdColonyFullscreen extends AdColonyVideo {
}
