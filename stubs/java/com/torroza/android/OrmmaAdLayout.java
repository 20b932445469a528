/*
 * Stand-in for the Torroza SDK's ORMMA ad view (ORMMA itself is not rebuilt): a WebView that shows
 * the HTML an OrmmaAd prepared, inside an AdLayout. A tap on the ad's link goes to the rewritten
 * _mm4rm_click value "#mm4rm=click"; the WebViewClient turns that into a click: it is recorded
 * through Ad.addClickToReport and the ad's original click URL is opened with ACTION_VIEW.
 */
package com.torroza.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class OrmmaAdLayout extends WebView {
    private static final String CLICK = "#mm4rm=click";

    private final OrmmaAd ad;
    private final AdLayout layout;

    OrmmaAdLayout(OrmmaAd ad, Activity activity) {
        super(activity);
        this.ad = ad;
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return url != null && url.endsWith(CLICK) && click();
            }
        });
        loadDataWithBaseURL("http://ads.torroza.example/", ad.getHtml(), "text/html", "UTF-8", null);
        layout = new AdLayout(activity);
        layout.addView(this, new AdLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    AdLayout getLayout() {
        return layout;
    }

    private boolean click() {
        boolean recorded = ad.addClickToReport();
        String url = ad.getMM4RMClick();
        TorrozaAdManager.log("click on " + ad.getPosition() + " recorded " + recorded + ", opens " + url);
        if (url != null && url.length() > 0) {
            try {
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                TorrozaAdManager.log("no activity for " + url);
            }
        }
        return true;
    }
}
