/*
 * Stand-in for the Ralbetia SDK's request signer (the offer network itself is not rebuilt): adds a
 * timestamp and a SHA-256 hex digest over the sorted key=value pairs of the params.
 */
package com.ralbetia;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestSigner {
    public static void sign(JSONObject params) throws JSONException {
        params.remove("signature");
        params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        List<String> keys = new ArrayList<String>();
        for (Iterator<String> it = params.keys(); it.hasNext(); ) {
            keys.add(it.next());
        }
        Collections.sort(keys);
        StringBuilder text = new StringBuilder();
        for (String key : keys) {
            if (text.length() > 0) text.append('&');
            text.append(key).append('=').append(params.optString(key));
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            params.put("signature", hex.toString());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
