/*
 * Robolectric tests for the adapter chosen for network 113. The first drives a real
 * AdHandlerLayout through config "ztorroza" until an ad shows, then checks the request parameters,
 * the AdReport2 request, display and click records, and the intent the click starts. The second
 * hands adapters by hand to a layout whose rollover and addViewToLayout only log, and counts how
 * failures and a timeout roll over. Each test must assign layout, because tearDown shuts down its
 * scheduler.
 */
package com.zaldaren.adhandler.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ideaworks3d.marmalade.LoaderActivity;
import com.torroza.android.TorrozaAdView;
import com.torroza.android.reports2.AdReport2;
import com.torroza.android.reports2.AdService2;
import com.zaldaren.adhandler.AdHandlerData;
import com.zaldaren.adhandler.AdHandlerLayout;
import com.zaldaren.adhandler.obj.Adnetwork;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubAdServer;
import testhost.Host;

@RunWith(RobolectricTestRunner.class)
public class TorrozaAdapterTest {
    private LoaderActivity activity;
    private AdHandlerLayout layout;

    @Before
    public void setUp() {
        activity = Host.start();
        // AdReport2.services is static and outlives a test; clearing it means index 0 is always
        // this test's first report.
        AdReport2.services.clear();
        // AdHandlerData makes a Handler when its class loads: load it here, on the main thread.
        AdHandlerData.clearLog();
    }

    @After
    public void tearDown() {
        // Stops the layout's scheduler so that its tasks cannot run into the next test; this
        // throws NullPointerException if the test never assigned layout.
        layout.scheduler.shutdownNow();
    }

    @Test
    public void torrozaAdIsShownReportedAndClicked() {
        layout = new AdHandlerLayout(activity, "ztorroza");
        activity.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        // Host.await pumps the main looper until the layout reports an active network; 113 is the
        // id that handle below also uses to pick this adapter.
        Host.await("Torroza ad", () -> layout.activeNetwork != null);
        assertEquals(113, layout.activeNetwork.id);
        assertEquals("ztag", StubAdServer.requests("ads.torroza.example/ad").get(0).param("tag"));
        assertEquals("zdcn", StubAdServer.requests("ads.torroza.example/ad").get(0).param("dcn"));
        AdService2 report = AdReport2.services.get(0);
        assertEquals(200, report.requests.get(0).httpStatus);
        assertEquals("ztag", report.requests.get(0).tagId);
        assertEquals("ztag", report.displays.get(0).tagId);

        // The layout's first child is the network's ad view, and its first child holds the shown
        // ad; this must be the very layout that the report's source builds.
        ViewGroup switcher = (ViewGroup) ((TorrozaAdView) layout.getChildAt(0)).getChildAt(0);
        ViewGroup adLayout = report.mm4rmSource.getLayout(activity);
        assertSame(switcher.getChildAt(0), adLayout);
        WebView web = (WebView) adLayout.getChildAt(0);
        // Feeding the click URL to the WebView's client acts as a tap: the report must log a click
        // with the tag, and the activity must start a view of the click target.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://ads.torroza.example/#mm4rm=click");
        assertEquals("ztag", report.clicks.get(0).tagId);
        assertEquals("http://ads.torroza.example/click?ad=stub", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void failuresAndTimeoutRollOverOnceEach() {
        // The list is synchronized so that appends from adapter callbacks and reads by the await
        // loop do not race, whichever thread the callbacks run on.
        List<String> events = Collections.synchronizedList(new ArrayList<String>());
        // Config "zquiet" has no networks; the adapters below are handed this layout by hand.
        layout = new AdHandlerLayout(activity, "zquiet") {
            @Override
            public void rollover() {
                events.add("rollover");
            }

            @Override
            public void addViewToLayout(ViewGroup view) {
                events.add("received");
            }
        };
        // An HTTP 500 reply, an empty reply and an empty DCN each must roll over exactly once
        // before the next adapter starts.
        handle("zdcn", "error");
        Host.await("HTTP 500", () -> events.size() == 1);
        assertEquals(500, AdReport2.services.get(0).requests.get(0).httpStatus);
        handle("zdcn", "empty");
        Host.await("empty HTML", () -> events.size() == 2);
        assertTrue(AdReport2.services.get(1).displays.isEmpty());
        handle("", "ztag");
        Host.await("no DCN", () -> events.size() == 3);
        // Only two requests reached the server, so the adapter without a DCN rolled over without
        // asking.
        assertEquals(2, StubAdServer.requests("ads.torroza.example/ad").size());

        // While the test holds AdReport2's lock, the stand-in's request thread waits: no answer comes.
        synchronized (AdReport2.services) {
            handle("zdcn", "ztag");
            // Moves the main looper's clock 14 seconds ahead; the hanging request has not timed
            // out yet, so there are still three events.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
            assertEquals(3, events.size());
            // All four timeouts are due now; only the unanswered one rolls over.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(4, events.size());
        }
        // The late answer is shown by the stand-in but no longer reaches the adapter.
        Host.await("late answer", () -> AdReport2.services.size() == 3 && !AdReport2.services.get(2).displays.isEmpty());
        // Four rollovers and no "received": neither the late answer nor the earlier adapters'
        // timeouts add anything.
        assertEquals(Collections.nCopies(4, "rollover"), events);
    }

    /**
     * Builds network 113 with the DCN in param1 and the tag in param2, lets getAdapter pick its
     * adapter and starts it; the layout field must already be set.
     */
    private void handle(String dcn, String tag) {
        Adnetwork network = new Adnetwork();
        network.id = 113;
        network.param1 = dcn;
        network.param2 = tag;
        AdHandlerAdapter.getAdapter(layout, network).handle();
    }
}
