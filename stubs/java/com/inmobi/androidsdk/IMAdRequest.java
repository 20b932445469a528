/*
 * Stand-in for the InMobi SDK's ad request (the ad network itself is not rebuilt): an empty request
 * plus the enum values the adapter names.
 */
package com.inmobi.androidsdk;

public class IMAdRequest {

    public enum ErrorCode {
        INVALID_REQUEST
    }

    public enum GenderType {
        NONE
    }

    public enum EducationType {
        Edu_None
    }

    public enum EthnicityType {
        Eth_None
    }
}
