/*
 * Stand-in for the Smaato SOMA SDK's error codes (the ad network itself is not rebuilt): success,
 * or no ad for the given ids.
 */
package com.smaato.soma;

public enum ErrorCode {
    NO_ERROR,
    NO_AD_AVAILABLE
}
