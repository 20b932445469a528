/*
 * Stand-in for the Torroza SDK's banner view (the ad network itself is not rebuilt): a ViewGroup
 * made for one ad position (the tag). It asks the stub ad server for the tag's HTML ad
 * (GET http://ads.torroza.example/ad?tag=POSITION&dcn=DCN) on a background thread and runs the
 * answer through the project's OrmmaAd: the request is recorded with its HTTP status (-1 when no
 * answer came), the HTML is prepared, and on the main looper the ad's layout is shown, the display
 * is recorded and the listener hears onReceiveAd and onDisplayAd. An empty DCN or position fails
 * without a request; an HTTP error or HTML that OrmmaAd cannot prepare (e.g. empty) fails too.
 * The view loads one ad; rotation is left to the mediation layer.
 */
package com.torroza.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.torroza.android.reports2.AdReport2;
import com.torroza.android.reports2.AdService2;
import com.torroza.android.rules.AdTag;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class TorrozaAdView extends TorrozaBaseAdView implements TorrozaContext {
    private final String position;
    private final Activity activity;
    private final TorrozaAdSwitcher switcher;
    private volatile TorrozaListener listener;

    public TorrozaAdView(String position, Activity activity) {
        super(activity);
        this.position = position;
        this.activity = activity;
        switcher = new TorrozaAdSwitcher(activity);
        addView(switcher, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // The load starts after the caller's current main-looper task (which sets the listener
        // and places the view), so even an immediate failure reaches a view that is in place.
        final String dcn = TorrozaAdManager.dcn;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                start(dcn);
            }
        });
    }

    public void setListener(TorrozaListener listener) {
        this.listener = listener;
    }

    public void setRefreshInterval(int milliseconds) {
        TorrozaAdManager.log("refresh interval " + milliseconds + " ms");
    }

    private void start(final String dcn) {
        if (position == null || position.length() == 0 || dcn == null || dcn.length() == 0) {
            TorrozaAdManager.log("no ad request: DCN '" + dcn + "', position '" + position + "'");
            answer(null);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    load(dcn);
                }
            }, "TorrozaAdView").start();
        }
    }

    private void load(String dcn) {
        String url = "http://ads.torroza.example/ad?tag=" + URLEncoder.encode(position, StandardCharsets.UTF_8)
                + "&dcn=" + URLEncoder.encode(dcn, StandardCharsets.UTF_8);
        AdService2 service = new AdService2(position);
        AdReport2.add(service);
        OrmmaAd ad = new OrmmaAd(this, service);
        AdTag tag = new AdTag(position, url);
        ad.setTag(tag);

        int status = -1;
        String html = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            status = connection.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                html = read(connection.getInputStream());
            }
            connection.disconnect();
        } catch (IOException e) {
            TorrozaAdManager.log("ad request failed: " + e);
        }
        ad.addRequestToReport(status, tag);
        boolean prepared = status == HttpURLConnection.HTTP_OK && ad.prepare(html) >= 0;
        TorrozaAdManager.log("GET " + url + " -> " + status + (prepared ? ", ad prepared" : ", no ad"));
        answer(prepared ? ad : null);
    }

    /** On the main looper: shows the ad and tells the listener, or tells it that there is no ad. */
    private void answer(final OrmmaAd ad) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ad == null) {
                    TorrozaListener l = listener;
                    if (l != null) {
                        l.onFailedToReceiveAd(TorrozaAdView.this);
                    }
                } else {
                    show(ad);
                }
            }
        });
    }

    private void show(OrmmaAd ad) {
        ad.setAdView(this);
        ad.setSwitcher(switcher);
        switcher.removeAllViews();
        switcher.addView(ad.getLayout(activity), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ad.readyToReport();
        TorrozaListener l = listener;
        if (l != null) {
            l.onReceiveAd(this);
        }
        ad.addDisplayToReport();
        TorrozaAdManager.log("ad shown at " + position);
        l = listener;
        if (l != null) {
            l.onDisplayAd(this);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    @Override
    public ViewGroup interstitialLayout() {
        return null;
    }

    @Override
    public boolean mm4rmExpanded(Ad ad) {
        TorrozaAdManager.log("ad at " + position + " asked to expand; the stand-in does not expand ads");
        return false;
    }

    @Override
    public void mm4rmRestored(Ad ad) {
        TorrozaAdManager.log("ad at " + position + " restored");
    }

    @Override
    public void SDKAdVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public String getPosition() {
        return position;
    }
}
