/*
 * Stand-in for the Ralbetia SDK's offer (the offer network itself is not rebuilt): the fields that
 * the project's RalbetiaOfferManager fills from the server's answer, and the placement it came from.
 */
package com.ralbetia;

import java.util.List;

public class RalbetiaOffer {
    public enum OfferMode { Shadow, Direct, Garden }

    private final String placementId;

    public OfferMode mode;
    public String resourceName;
    public String splashPage;
    public String sessionId;
    public String offerUrl;
    public String offerName;
    public String longName;
    public String reward;
    /** The offers of a garden, null for the other modes. */
    public List<RalbetiaOffer> offers;

    public RalbetiaOffer(String placementId) {
        this.placementId = placementId;
    }

    public String placementId() {
        return placementId;
    }
}
