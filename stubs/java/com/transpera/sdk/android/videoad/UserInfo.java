/*
 * Stand-in for the Transpera video SDK's user info (the ad network itself is not rebuilt): only the
 * position the adapter fills in.
 */
package com.transpera.sdk.android.videoad;

public class UserInfo {
    public double latitude;
    public double longitude;
}
