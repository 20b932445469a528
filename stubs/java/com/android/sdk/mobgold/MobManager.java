/* Stand-in for the Mobgold SDK's global settings (the ad network itself is not rebuilt): keeps the
 * publisher id that MobRequest loads its ads for. */
package com.android.sdk.mobgold;

public class MobManager {

    static String pubId;

    public static void setPubId(String id) {
        pubId = id;
    }
}
