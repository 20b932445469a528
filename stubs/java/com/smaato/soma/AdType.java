/*
 * Stand-in for the Smaato SOMA SDK's ad types (the ad network itself is not rebuilt): the two the
 * project asks for.
 */
package com.smaato.soma;

public enum AdType {
    ALL,
    VIDEO
}
