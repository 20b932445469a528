/*
 * Tests the direct-ad network of the "zdirect" banner config. showBanner fetches the config for a
 * given app name and waits until the ad manager and its extra are loaded; only then does it attach
 * an AdHandlerLayout, so the first network finds them. One test checks the direct ad's request,
 * its HTML in the WebView, and that a click opens ExtendableActivity and sends a click statistic.
 * The other asks for app "noad", so the direct network gets no ad and the rotation moves on to the
 * next network.
 */
package com.zaldaren.adhandler.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ideaworks3d.marmalade.LoaderActivity;
import com.zaldaren.ad.AdLayout;
import com.zaldaren.ad.obj.ExtendableActivity;
import com.zaldaren.adhandler.AdHandlerData;
import com.zaldaren.adhandler.AdHandlerLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubAdServer;
import testhost.Host;

@RunWith(RobolectricTestRunner.class)
public class ZaldarenAdapterTest {
    private LoaderActivity activity;
    private AdHandlerLayout layout;

    @Before
    public void setUp() {
        activity = Host.start();
        // admanager is static; clearing it makes showBanner's await wait for this test's fetched
        // config and not one left by an earlier test.
        AdHandlerData.admanager = null;
    }

    @After
    public void tearDown() {
        // Only showBanner assigns layout, so every test must call it before tearDown runs.
        layout.scheduler.shutdownNow();
    }

    /** Banner config "zdirect": network 107, then 113. The direct ad is asked for the app of AdHandlerData.fetchConfig. */
    private void showBanner(String directAdApp) {
        AdHandlerData.fetchConfig(activity, directAdApp);
        Host.await("config", () -> AdHandlerData.admanager != null && AdHandlerData.admanager.getExtra() != null);
        layout = new AdHandlerLayout(activity, "zdirect");
        activity.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
    }

    @Test
    public void directAdIsShownAndItsClickOpensExtendableActivityAndIsCounted() {
        showBanner("zdirect");
        Host.await("direct ad", () -> layout.getChildAt(0) instanceof AdLayout);
        AdLayout ad = (AdLayout) layout.getChildAt(0);
        StubAdServer.Request request = StubAdServer.requests("opt.adserver.example/internal/?").get(0);
        assertEquals("zdirect", request.param("app"));
        // The ad request must carry the same user agent that the ad later passes to
        // ExtendableActivity.
        assertEquals(ad.getUserAgent(), request.userAgent);
        WebView web = (WebView) ad.getChildAt(0);
        // The WebView must show exactly the ad's HTML, loaded with a base URL.
        assertEquals(ad.getZaldarenAd(), shadowOf(web).getLastLoadDataWithBaseURL().data);
        assertTrue(ad.getZaldarenAd().contains("<img src=\"http://opt.adserver.example/internal/banner.png\"/>"));

        // Overriding this URL acts as a tap; it must start ExtendableActivity with the URL and the
        // user agent as extras, not a plain browser view.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://opt.adserver.example/internal/go/?ad=1");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExtendableActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://opt.adserver.example/internal/go/?ad=1", opened.getStringExtra(ExtendableActivity.URL_MESSAGE));
        assertEquals(ad.getUserAgent(), opened.getStringExtra(ExtendableActivity.UA_MESSAGE));
        // The click statistic names the network read from the ad's {"network":"house"}.
        Host.await("click statistic", () -> !StubAdServer.requests("opt.adnet.example/internal/click/").isEmpty());
        StubAdServer.Request click = StubAdServer.requests("opt.adnet.example/internal/click/").get(0);
        assertEquals("zdirect", click.param("app"));
        assertEquals("house", click.param("network"));
    }

    @Test
    public void responseWithoutAdRollsOverToTheNextNetwork() {
        showBanner("noad");
        // Torroza's ad is awaited, so that its answer does not reach the scheduler after tearDown.
        Host.await("Torroza, the next network", () -> !StubAdServer.requests("opt.adstats.example/sdk/impression/").isEmpty()
                && "torroza".equals(StubAdServer.requests("opt.adstats.example/sdk/impression/").get(0).param("network")));
        // One ad request went to the next network, and the direct request was made for "noad", so
        // the rollover followed the answer that held no ad.
        assertEquals(1, StubAdServer.requests("ads.torroza.example/ad").size());
        assertEquals("noad", StubAdServer.requests("opt.adserver.example/internal/?").get(0).param("app"));
    }
}
