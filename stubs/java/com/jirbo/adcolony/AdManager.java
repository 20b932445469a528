/*
 * Stand-in for the AdColony SDK's ad manager (the ad network itself is not rebuilt): it holds the
 * zones that AdColony.configure was given. Each zone's data (V4VC on/off, currency name and amount,
 * daily V4VC play cap, V4VC plays so far, its video and tracking URLs) comes from the data file
 * stubs/adcolony-zones.json, keyed by zone id; a configured zone that the file does not know is
 * left out (looking it up gives null). Nothing is downloaded: a zone has a video when its entry has
 * "video", and the video is ready when that names a file.
 */
package com.jirbo.adcolony;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

class AdManager {
    private static final String TAG = "AdColony";
    private static final String ZONES_FILE = "/stubs/adcolony-zones.json";
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    final ArrayList<VideoZoneInfo> zones = new ArrayList<VideoZoneInfo>();

    /** A manager with no zones (before AdColony.configure). */
    AdManager() {
    }

    /** A manager for the given zone ids, with their data from the zones file. */
    AdManager(String[] zone_ids) {
        JSONObject data = readZones();
        for (String id : zone_ids) {
            if (id == null || findVideoZoneInfo(id) != null) continue;
            JSONObject zone = data.optJSONObject(id);
            if (zone == null) {
                Log.w(TAG, "unknown zone " + id);
                continue;
            }
            zones.add(new VideoZoneInfo(id, zone));
        }
    }

    /** The first configured zone, or null when there is none. */
    VideoZoneInfo findVideoZoneInfo() {
        return zones.isEmpty() ? null : zones.get(0);
    }

    VideoZoneInfo findVideoZoneInfo(String id) {
        for (VideoZoneInfo zone : zones) {
            if (zone.zone_id.equals(id)) return zone;
        }
        return null;
    }

    /** True when ads are enabled and some configured zone has a ready video. */
    boolean isVideoAvailable() {
        if (AdColony.ads_disabled) return false;
        for (VideoZoneInfo zone : zones) {
            VideoInfo video = zone.chooseVideo();
            if (video != null && video.isReady()) return true;
        }
        return false;
    }

    private static JSONObject readZones() {
        InputStream in = AdManager.class.getResourceAsStream(ZONES_FILE);
        if (in == null) {
            Log.e(TAG, "no zone data " + ZONES_FILE);
            return new JSONObject();
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            in.close();
            return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            Log.e(TAG, "bad zone data " + ZONES_FILE, e);
            return new JSONObject();
        }
    }

    /** One zone: its V4VC reward and cap, its play counts and its video. */
    static class VideoZoneInfo {
        final String zone_id;
        final boolean v4vc;
        final String vc_name;
        final int vc_amount;
        final int vc_playcap;
        int cur_vc_plays;
        int cur_plays;
        long interval_day = System.currentTimeMillis() / DAY_MS;
        final VideoInfo video;

        VideoZoneInfo(String zone_id, JSONObject data) {
            this.zone_id = zone_id;
            v4vc = data.optBoolean("v4vc");
            vc_name = data.optString("currency");
            vc_amount = data.optInt("amount");
            vc_playcap = data.optInt("play_cap");
            cur_vc_plays = data.optInt("plays");
            video = data.has("video")
                    ? new VideoInfo(data.optString("video"), data.optJSONObject("tracking")) : null;
        }

        String zone() {
            return zone_id;
        }

        String vcRewardName() {
            return vc_name;
        }

        int vcRewardAmount() {
            return vc_amount;
        }

        int vcPlaycap() {
            return vc_playcap;
        }

        int getCurVCPlays() {
            return cur_vc_plays;
        }

        int getCurPlays() {
            return cur_plays;
        }

        void setCurPlays(int plays) {
            cur_plays = plays;
        }

        /** The zone's video, or null when it has none. */
        VideoInfo chooseVideo() {
            return video;
        }

        /** V4VC is on, the day's V4VC plays are below the cap and a video is ready. */
        boolean V4VCAvailable() {
            return v4vc && !AdColony.ads_disabled && cur_vc_plays < vc_playcap
                    && video != null && video.isReady();
        }

        /**
         * Moves to the current daily interval: on a new day the V4VC plays start again from 0. The
         * zone has no limit on plain plays, so a play may go ahead.
         */
        boolean updateCurInterval() {
            long day = System.currentTimeMillis() / DAY_MS;
            if (day != interval_day) {
                interval_day = day;
                cur_vc_plays = 0;
            }
            return true;
        }

        /** Counts a completed V4VC play and tells every V4VC listener what it earned. */
        void awardVirtualCurrency() {
            cur_vc_plays++;
            Log.i(TAG, "zone " + zone_id + " awards " + vc_amount + " " + vc_name);
            ArrayList<AdColonyV4VCListener> listeners = new ArrayList<AdColonyV4VCListener>(AdColony.v4vc_listeners);
            for (AdColonyV4VCListener listener : listeners) {
                listener.onV4VCResult(true, vc_name, vc_amount);
            }
        }
    }

    /** One video of a zone, ready when it names a file; properties maps each tracking event to its URLs. */
    static class VideoInfo {
        final String file;
        final JSON.JSObject properties;

        VideoInfo(String file, JSONObject tracking) {
            this.file = file;
            properties = new JSON.JSObject(tracking);
        }

        boolean isReady() {
            return !file.isEmpty();
        }
    }
}
