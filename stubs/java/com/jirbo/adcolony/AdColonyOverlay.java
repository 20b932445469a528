/*
 * Stand-in for the AdColony SDK's tablet video player (the ad network itself is not rebuilt): the
 * player of AdColonyVideo, started when AdColony.is_tablet is set.
 */
package com.jirbo.adcolony;

public class AdColonyOverlay extends AdColonyVideo {
}
