/*
 * Turns a JSON reply into RalbetiaOffer objects and runs the request that fetches them.
 * requestPlacement builds a signed JSON body from the placement id and extra params, posts it
 * through ApiClient to "/request", and answers with exactly one listener callback: ignore, load or
 * failure. parseOffer fills an offer according to its mode. Garden replies hold a nested list that
 * is parsed recursively into child offers sharing the parent's placement id. A null listener is
 * allowed on every path.
 */
package com.ralbetia;

import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RalbetiaOfferManager {
    /**
     * Fields are set on the given offer in place, and a null obj leaves it untouched. An unknown
     * or missing offer_mode leaves offer.mode as it was, so the mode-specific branches below may
     * both be skipped.
     */
    static void parseOffer(RalbetiaOffer offer, JSONObject obj) throws JSONException {
        if (obj == null) return;

        String mode = obj.optString("offer_mode");
        if (TextUtils.equals(mode, "shadow")) {
            offer.mode = RalbetiaOffer.OfferMode.Shadow;
            offer.resourceName = obj.optString("resource_name");
        } else if (TextUtils.equals(mode, "direct")) {
            offer.mode = RalbetiaOffer.OfferMode.Direct;
        } else if (TextUtils.equals(mode, "garden")) {
            offer.mode = RalbetiaOffer.OfferMode.Garden;
        }

        // A null default keeps an absent splash_page or offer_url as null, which the garden loop
        // uses to spot a missing splash page. session_id falls back to "" instead.
        offer.splashPage = obj.optString("splash_page", null);
        offer.sessionId = obj.optString("session_id");
        offer.offerUrl = obj.optString("offer_url", null);
        if (offer.mode == RalbetiaOffer.OfferMode.Shadow || offer.mode == RalbetiaOffer.OfferMode.Direct) {
            offer.offerName = obj.optString("offer_name");
            offer.longName = obj.optString("long_name");
            offer.reward = obj.optString("reward");

            String.format("Offer '%s' available: %s", offer.placementId(), offer.longName);
        } else if (offer.mode == RalbetiaOffer.OfferMode.Garden) {
            // A missing offer_list, or one that is not an array, leaves offer.offers unchanged.
            JSONArray array = obj.optJSONArray("offer_list");
            if (array != null) {
                List<RalbetiaOffer> items = new ArrayList<RalbetiaOffer>();
                for (int i = 0; i < array.length(); i++) {
                    RalbetiaOffer newOffer = new RalbetiaOffer(offer.placementId());
                    // An entry that is itself a garden builds its own nested list. An array
                    // element that is not an object gives null here, so the child keeps only its
                    // placement id and is still added.
                    parseOffer(newOffer, array.optJSONObject(i));
                    // if offer has no splash page of its own, then it inherits the root
                    // garden's splash page
                    if (newOffer.splashPage == null) {
                        // This runs after the child's own recursive parse, so a grandchild sees
                        // only its parent's own splash page and not one the parent inherits here.
                        newOffer.splashPage = offer.splashPage;
                    }
                    items.add(newOffer);
                }
                offer.offers = items;
            }
        }
    }

    public static void requestPlacement(final String placementId, Map<String, String> extraParams,
                                        final RalbetiaOfferRequestListener listener) {
        JSONObject params = new JSONObject();
        try {
            // placement_tag is put first, so an extraParams entry with the same key overwrites it.
            params.put("placement_tag", placementId);
            if (extraParams != null) {
                for (Map.Entry<String, String> entry : extraParams.entrySet()) {
                    params.put(entry.getKey(), entry.getValue());
                }
            }
            // Signing runs only once every entry is in params. If a put throws, signing is skipped
            // and the partial params are still posted.
            RequestSigner.sign(params);
        } catch (JSONException ignored) {
        }

        ApiClient.post(placementId, "/request", params, new ApiClient.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject obj) {
                try {
                    // A missing status makes getString throw, which falls through to the failure
                    // callback below.
                    String status = obj.getString("status");
                    if (TextUtils.equals(status, "ignore")) {
                        if (listener != null) {
                            listener.onIgnoreOffer(placementId);
                        }
                        return;
                    } else if (TextUtils.equals(status, "available")) {
                        RalbetiaOffer offer = new RalbetiaOffer(placementId);
                        RalbetiaOfferManager.parseOffer(offer, obj);
                        if (listener != null) {
                            listener.onLoadOffer(offer);
                        }
                        return;
                    }
                } catch (JSONException ignored) {
                }

                if (listener != null) {
                    // A JSON reply with no status, or with a status other than "ignore" or
                    // "available", reports failure with code 200. This sets it apart from
                    // transport failures, which pass the real status code.
                    listener.onFailedToLoadOffer(placementId, HttpURLConnection.HTTP_OK);
                }
            }

            @Override
            public void onFailure(int statusCode) {
                if (listener != null) {
                    listener.onFailedToLoadOffer(placementId, statusCode);
                }
            }
        });
    }
}
