/*
 * Stand-in for the Smaato SOMA SDK's received banner (the ad network itself is not rebuilt): the
 * answer to a load; NO_ERROR when an ad came back.
 */
package com.smaato.soma;

public interface ReceivedBannerInterface {
    ErrorCode getErrorCode();
}
