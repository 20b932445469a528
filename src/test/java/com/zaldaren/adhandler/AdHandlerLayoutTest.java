/*
 * Drives AdHandlerLayout inside a Robolectric host against the stub ad server, and judges its
 * behaviour by counting the statistics requests the server logged per type and network. Each test
 * starts a fresh host and clears AdHandlerData's static manager, network filter and listener, so
 * no state leaks between tests. The layout's rounds are then stepped by hand with
 * Host.runNextScheduled, and the value it returns is checked against the config's refresh period.
 * The tests cover rollover after a failed network, rotation, the placeholder, the click, screen
 * off and on, and the config cache.
 */
package com.zaldaren.adhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ideaworks3d.marmalade.LoaderActivity;

import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubAdServer;
import testhost.Host;

@RunWith(RobolectricTestRunner.class)
public class AdHandlerLayoutTest {
    /**
     * Prefix of the statistics endpoint; stats() appends the type and the platform query, with app
     * left empty.
     */
    private static final String STATS = "opt.adstats.example/sdk/";
    private LoaderActivity activity;
    private ConnectivityManager cm;
    private NetworkInfo connected;

    @Before
    public void setUp() {
        activity = Host.start();
        // Static state survives between tests, so a manager, a network filter or a listener from
        // an earlier test would change which networks are requested here.
        AdHandlerData.admanager = null;
        AdHandlerData.setNetworks(null);
        AdHandlerData.setListener(null);
    }

    @After
    public void restoreConnectivity() {
        // Only the filtered-network test sets cm; putting the saved network info back keeps a null
        // active network from reaching later tests.
        if (cm != null) shadowOf(cm).setActiveNetworkInfo(connected);
    }

    private AdHandlerLayout showLayout(String app) {
        AdHandlerLayout layout = new AdHandlerLayout(activity, app, android.R.drawable.btn_default);
        activity.setContentView(layout);
        // Robolectric never shows the window; do what the window manager would
        activity.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        return layout;
    }

    /**
     * Counts the logged statistics requests of the type whose network parameter equals network;
     * the server is polled again on every call, so the value grows as the layout works.
     */
    private static int stats(String type, String network) {
        return StubAdServer.requests(STATS + type + "/?platform=android&app=").stream()
                .filter(r -> network.equals(r.param("network"))).toArray().length;
    }

    /**
     * Waits for at least count, not exactly count, so extra requests from a later round do not
     * make the wait hang.
     */
    private static void awaitStat(String type, String network, int count) {
        Host.await(count + " " + type + " for " + network, () -> stats(type, network) >= count);
    }

    /**
     * Tasks waiting in the layout's scheduler; 1 means exactly one pending next round, and 0 means
     * the chain has stopped.
     */
    private static int queued(AdHandlerLayout layout) {
        return ((ScheduledThreadPoolExecutor) layout.scheduler).getQueue().size();
    }

    @Test
    public void failedNetworkRollsOverAndNextAdComesAfterRefreshRate() {
        // In the adoptbanner config admob is requested first and gets no impression, so the chain
        // rolls over to mopub, whose id is 138; once an ad shows, the placeholder background is
        // cleared.
        AdHandlerLayout layout = showLayout("adoptbanner");
        awaitStat("request", "admob", 1);
        awaitStat("request", "mopub", 1);
        awaitStat("impression", "mopub", 1);
        assertEquals(138, layout.activeNetwork.id);
        assertEquals(1, layout.getChildCount());
        assertNull(layout.getBackground());
        assertEquals(0, stats("impression", "admob"));

        // Running the one queued round returns 30, the refresh period of this config.
        assertEquals(30, Host.runNextScheduled(layout.scheduler));
        // without rotation the next round starts again at the highest priority
        awaitStat("request", "admob", 2);
        awaitStat("impression", "mopub", 2);
    }

    @Test
    public void rotationStartsTheNextRoundAtTheNextNetwork() {
        // adoptrotate shows admob first; its round waits 45, and the next round goes on to mopub
        // instead of starting over at admob.
        AdHandlerLayout layout = showLayout("adoptrotate");
        awaitStat("request", "admob", 1);
        awaitStat("impression", "admob", 1);
        assertEquals(45, Host.runNextScheduled(layout.scheduler));
        awaitStat("impression", "mopub", 1);
        assertEquals(138, layout.activeNetwork.id);
    }

    @Test
    public void filteredOrUnreachableNetworksLeaveThePlaceholderThatOpensTheStore() {
        // as AdOptimizer does: fetchConfig points the connectivity check at this activity
        AdHandlerData.fetchConfig(activity, "adoptbanner");
        // The current network info is saved so that the After method can restore it after the test
        // nulls it.
        cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        connected = cm.getActiveNetworkInfo();
        // Filtering to id 138 alone keeps admob out of the chain, so it gets no request at all.
        AdHandlerData.setNetworks(new int[] { 138 });
        AdHandlerLayout layout = showLayout("adoptbanner");
        awaitStat("impression", "mopub", 1);
        assertEquals(0, stats("request", "admob"));
        assertNull(layout.getBackground());

        // no connectivity: placeholder back, no request, retried after the refresh period
        shadowOf(cm).setActiveNetworkInfo(null);
        // The next round finds no active network, so it shows the placeholder and queues one retry
        // without requesting anything.
        Host.runNextScheduled(layout.scheduler);
        Host.await("the placeholder", () -> layout.getBackground() != null);
        assertEquals(1, queued(layout));
        press(layout, MotionEvent.ACTION_DOWN);
        // Touching the placeholder starts the store search for the publisher.
        assertEquals("market://search?q=pub:SamplePublisher", shadowOf(activity).getNextStartedActivity().getDataString());

        // only a failing network left: the chain runs out, shows the placeholder and waits
        shadowOf(cm).setActiveNetworkInfo(connected);
        // Only id 101 is left, and it fails in this config, so the chain has no network to fall
        // back to.
        AdHandlerData.setNetworks(new int[] { 101 });
        // Clears the log so the admob counts below start from zero for the second layout.
        StubAdServer.clearLog();
        AdHandlerLayout failing = showLayout("adoptbanner");
        awaitStat("request", "admob", 1);
        // One queued task after the only network has failed is the wait for the next round.
        Host.await("the exhausted chain", () -> queued(failing) == 1);
        assertNotNull(failing.getBackground());
        // The retry comes after the refresh period of 30 and requests admob again, still without
        // an impression.
        assertEquals(30, Host.runNextScheduled(failing.scheduler));
        awaitStat("request", "admob", 2);
        assertEquals(0, stats("impression", "admob"));
    }

    private static void press(View view, int action) {
        // Down and event time are both the current uptime, and the touch lands at (10, 10) in the
        // view.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }

    @Test
    public void touchThenHiddenWindowSendsTheClickForTheActiveNetwork() {
        AdHandlerLayout layout = showLayout("adoptbanner");
        awaitStat("impression", "mopub", 1);
        // Hiding and showing the window before any touch must not send a click.
        layout.dispatchWindowVisibilityChanged(View.GONE);
        layout.dispatchWindowVisibilityChanged(View.VISIBLE);
        press(layout, MotionEvent.ACTION_DOWN);
        press(layout, MotionEvent.ACTION_UP);
        // Neither down nor up opens anything for a loaded network ad.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Only hiding the window after a touch sends the click, and it is sent for mopub, the
        // network on show.
        layout.dispatchWindowVisibilityChanged(View.GONE);
        awaitStat("click", "mopub", 1);
        // Exactly one click request in all, whatever the network.
        assertEquals(1, StubAdServer.requests(STATS + "click/").size());
    }

    @Test
    public void screenOffStopsTheChainAndScreenOnRestartsItOnce() {
        AdHandlerLayout layout = showLayout("adoptbanner");
        awaitStat("impression", "mopub", 1);
        // The broadcast is only delivered once the main looper idles.
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // With the screen off, the round that runs queues nothing, and the idle executor's thread
        // then ends, as the pool size of 0 shows.
        Host.runNextScheduled(layout.scheduler);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, queued(layout));
        Host.await("the idle scheduler's thread to end", () -> ((ScheduledThreadPoolExecutor) layout.scheduler).getPoolSize() == 0);

        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Two screen-on broadcasts must restart the chain once: one new impression, and a single
        // queued round once the main looper has idled.
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Host.await("the restarted chain", () -> stats("impression", "mopub") == 2 && queued(layout) > 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, queued(layout));
    }

    @Test
    public void screenOnAfterInitStoppedWithoutConfigStartsInitAgain() {
        AdHandlerLayout layout = showLayout("errpage"); // the config server answers 500
        // The failed config fetch leaves exactly one init retry queued.
        Host.await("the init retry", () -> queued(layout) == 1);
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        Host.runNextScheduled(layout.scheduler); // no window: init stops
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // A second config request shows that screen-on restarted init, since no config was ever
        // loaded.
        Host.await("init again", () -> StubAdServer.requests("config.adserver.example/sdk/?app=errpage").size() == 2);
    }

    @Test
    public void configIsCachedUntilItExpires() {
        // This constructor takes no placeholder; extra stays null until a config has been loaded.
        AdHandlerLayout first = new AdHandlerLayout(activity, "adoptbanner");
        Host.await("the config", () -> first.extra != null);
        AdHandlerLayout second = new AdHandlerLayout(activity, "adoptbanner");
        Host.await("the cached config", () -> second.extra != null);
        // The second layout took the config from the cache, so the server saw one request.
        assertEquals(1, StubAdServer.requests("config.adserver.example/sdk/?app=adoptbanner").size());

        // Backdating the stored timestamp by 21 minutes is past the cache's lifetime, so the third
        // layout fetches again.
        activity.getApplicationContext().getSharedPreferences("adoptbanner", Context.MODE_PRIVATE).edit()
                .putLong("xim_timestamp", System.currentTimeMillis() - 21 * 60 * 1000).commit();
        AdHandlerLayout third = new AdHandlerLayout(activity, "adoptbanner");
        Host.await("the fresh config", () -> third.extra != null);
        assertEquals(2, StubAdServer.requests("config.adserver.example/sdk/?app=adoptbanner").size());
    }
}
