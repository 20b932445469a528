/*
 * Stand-in for the Ralbetia SDK's listener of a placement request (the offer network itself is not
 * rebuilt): the three outcomes that the project's RalbetiaOfferManager reports.
 */
package com.ralbetia;

public interface RalbetiaOfferRequestListener {
    void onIgnoreOffer(String placementId);

    void onLoadOffer(RalbetiaOffer offer);

    void onFailedToLoadOffer(String placementId, int statusCode);
}
