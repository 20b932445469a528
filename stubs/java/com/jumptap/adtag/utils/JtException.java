/* Stand-in for the Jumptap SDK's checked exception (the ad network itself is not rebuilt): thrown
 * when a JtAdView cannot be built from its settings. */
package com.jumptap.adtag.utils;

public class JtException extends Exception {

    public JtException(String message) {
        super(message);
    }
}
