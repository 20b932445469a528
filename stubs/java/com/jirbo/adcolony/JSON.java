/*
 * Stand-in for the AdColony SDK's JSON holder (the ad network itself is not rebuilt): JSObject wraps
 * one org.json value (object, array or plain value) so that AdColonyVideoAd.track can read a video's
 * tracking URLs by event name and index.
 */
package com.jirbo.adcolony;

import org.json.JSONArray;
import org.json.JSONObject;

class JSON {

    static class JSObject {
        final Object value;

        JSObject(Object value) {
            this.value = value;
        }

        /** The member of an object, or null when this is no object or has no such member. */
        JSObject get(String key) {
            if (!(value instanceof JSONObject) || !((JSONObject) value).has(key)) return null;
            return new JSObject(((JSONObject) value).opt(key));
        }

        /** The element of an array, or null when this is no array or the index is out of range. */
        JSObject get(int index) {
            if (!(value instanceof JSONArray) || index < 0 || index >= count()) return null;
            return new JSObject(((JSONArray) value).opt(index));
        }

        /** The length of an array; 0 for anything else. */
        int count() {
            return value instanceof JSONArray ? ((JSONArray) value).length() : 0;
        }

        @Override
        public String toString() {
            return String.valueOf(value);
        }
    }
}
