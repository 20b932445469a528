/*
 * Stand-in for the Torroza SDK's per-ad report service (reports are not sent anywhere): keeps the
 * requests, displays and clicks recorded for one ad position in public lists that tests read.
 */
package com.torroza.android.reports2;

import com.torroza.android.OrmmaAd;
import com.torroza.android.TorrozaBaseAdView;

import java.util.ArrayList;
import java.util.List;

public class AdService2 {
    public final String position;
    public final List<AdNetRequest> requests = new ArrayList<AdNetRequest>();
    public final List<AdDisplay> displays = new ArrayList<AdDisplay>();
    public final List<AdClick> clicks = new ArrayList<AdClick>();
    public boolean ready;
    public OrmmaAd mm4rmSource;
    public TorrozaBaseAdView adView;

    public AdService2(String position) {
        this.position = position;
    }

    public void readyToReport() {
        ready = true;
    }

    public void addAdNetRequest(AdNetRequest request) {
        requests.add(request);
    }

    public void addDisplayEvent(AdDisplay display) {
        displays.add(display);
    }

    public boolean addClickEvent(AdClick click) {
        return clicks.add(click);
    }

    public void setMM4RMSource(OrmmaAd ad) {
        mm4rmSource = ad;
    }

    public void setAdView(TorrozaBaseAdView adView) {
        this.adView = adView;
    }
}
