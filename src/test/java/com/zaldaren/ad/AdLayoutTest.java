/*
 * Robolectric tests for AdLayout, AdManager and the runnables that feed them, with the ads served
 * by StubAdServer. Each layout is tracked so that tearDown can stop its scheduler, which is read
 * by reflection. AdManager's static paramsFetched flag is reset before each test, so the params
 * request count starts from zero. Host.await polls until a layout holds an ad, and
 * Host.runNextScheduled runs the next queued task.
 */
package com.zaldaren.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.webkit.WebView;

import com.ideaworks3d.marmalade.LoaderActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledExecutorService;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;

import stubserver.StubAdServer;
import testhost.Host;

@RunWith(RobolectricTestRunner.class)
public class AdLayoutTest {
    private LoaderActivity activity;
    private final List<AdLayout> layouts = new ArrayList<AdLayout>();

    @Before
    public void setUp() throws Exception {
        activity = Host.start();
        // paramsFetched is static and survives between tests; without this reset, a test run after
        // the first one would see no params request and fail the count of 1.
        Field fetched = AdManager.class.getDeclaredField("paramsFetched");
        fetched.setAccessible(true);
        fetched.set(null, false);
    }

    @After
    public void tearDown() throws Exception {
        for (AdLayout layout : layouts) {
            // shutdownNow stops the load cycle that each layout keeps rescheduling, so it cannot
            // run into later tests.
            scheduler(layout).shutdownNow();
        }
    }

    /** The direct ad of app: banner (direct-ad.html), script or text (direct-ad-APP.html). */
    private AdLayout load(String app) {
        AdLayout layout = new AdLayout(activity, app, "0", 320, 50, Color.WHITE, Color.BLUE, 0, 30, "m", false, false);
        layouts.add(layout);
        Host.await(app + " ad", () -> layout.getZaldarenAd() != null);
        return layout;
    }

    private static ScheduledExecutorService scheduler(AdLayout layout) throws Exception {
        Field field = AdLayout.class.getDeclaredField("scheduler");
        field.setAccessible(true);
        return (ScheduledExecutorService) field.get(layout);
    }

    @Test
    public void adsAreStyledByKindParamsFetchedOnceAndNextAdFollowsTheTimeCycle() throws Exception {
        AdLayout banner = load("zbanner");
        assertTrue(banner.getZaldarenAd().contains("vertical-align:middle"));
        assertTrue(load("zscript").getZaldarenAd().contains("<style>* {margin:0;padding:0;}</style>"));
        assertTrue(load("ztext").getZaldarenAd().contains("a:link{color:#0000ff"));
        // Three layouts send only one params request, because the fetched flag stops later
        // managers from asking again.
        assertEquals(1, StubAdServer.requests("opt.adserver.example/sdk/").size());

        // params.json: refresh_rate 45.
        assertEquals(45, Host.runNextScheduled(scheduler(banner)));
        assertEquals(2, StubAdServer.requests("userid=0&app=zbanner&").size());

        // Outside a layout a link is not taken over: nothing opens, no click is counted.
        WebView web = (WebView) banner.getChildAt(0);
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://opt.adserver.example/internal/go/?ad=1"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void delayedLoadAskedBeforeTheManagerIsBuiltStillLoads() throws Exception {
        // loadAdDelayed is called while the manager is still missing; releasing the latch
        // afterwards lets the manager be set, and the wait then shows that the early request still
        // led to an ad.
        CountDownLatch asked = new CountDownLatch(1);
        // ManagerInitRunnable reads the user agent just before it sets the manager: hold it there.
        AdLayout layout = new AdLayout(activity, "zbanner", "0", 320, 50, Color.WHITE, Color.BLUE, 0, 30, "m", false, false) {
            @Override
            public String getUserAgent() {
                try {
                    // An interrupt is ignored and the agent is read at once.
                    asked.await();
                } catch (InterruptedException e) {
                }
                return super.getUserAgent();
            }
        };
        layouts.add(layout);
        layout.loadAdDelayed();
        asked.countDown();
        Host.await("zbanner ad", () -> layout.getZaldarenAd() != null);
    }

    @Test
    public void pageHasValidBackgroundColourAndCdata() throws Exception {
        // Built directly, with no layout or scheduler, so getAd runs on the test thread.
        AdManager manager = new AdManager("", "0", "zbanner", 320, 50, "1", Color.BLUE, 0, false);
        // With no background colour set, the page uses transparent; after setBGColor(Color.RED) it
        // writes #ff0000, the RGB part of 0xffff0000 without the alpha.
        assertTrue(manager.getAd(30, "m", "", "").contains("background-color:transparent;"));
        manager.setBGColor(Color.RED);
        assertTrue(manager.getAd(30, "m", "", "").contains("background-color:#ff0000;"));

        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        // elementToString must keep a CDATA section as CDATA, so the less-than sign stays
        // unescaped.
        assertEquals("<![CDATA[a < b]]>", AdManager.elementToString(doc.createCDATASection("a < b")));
    }
}
