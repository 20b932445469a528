/*
 * Tests AdOptimizer, which adds an overlay to the activity's content; the overlay holds a
 * RelativeLayout container with an AdHandlerLayout banner. Integer and float attributes set the
 * banner's placement, size, scale, visibility and colours. setUp clears the static ad manager and
 * networks, then sets visibility and colours; init calls s3eAdOptInitQ and then resets the
 * attributes. Setters called on the test thread apply at once. Setters called from other threads
 * take effect only after the main looper has been idled. Config and statistics requests are read
 * back from StubAdServer.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.AdOptimizer.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ideaworks3d.marmalade.LoaderActivity;
import com.mopub.mobileads.MoPubView;
import com.zaldaren.adhandler.AdHandlerData;
import com.zaldaren.adhandler.AdHandlerLayout;

import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubAdServer;
import testhost.Host;

@RunWith(RobolectricTestRunner.class)
public class AdOptimizerTest {
    private LoaderActivity activity;
    private AdOptimizer adOpt;

    @Before
    public void setUp() {
        activity = Host.start();
        AdHandlerData.admanager = null;
        AdHandlerData.setNetworks(null);
        adOpt = new AdOptimizer();
        // static state that outlives instances; the rest is reset after init
        set(S3E_ADOPT_VISIBLE, 1);
        set(S3E_ADOPT_BGCOLOR, 0xff0000ff);
        set(S3E_ADOPT_TEXTCOLOR, 0xffffffff);
    }

    private void init(int orientation) {
        // 0 reports a fresh init; the reset after it puts every attribute back to its default.
        assertEquals(0, adOpt.s3eAdOptInitQ("adoptbanner", "1.0", orientation));
        set(S3E_ADOPT_RESET, 1);
    }

    private int set(int attr, int value) {
        // Uses s3eAdOptSetIntImpl, whose effect is checked right after the call on this thread;
        // the threaded tests call s3eAdOptSetInt instead.
        return adOpt.s3eAdOptSetIntImpl(attr, value);
    }

    private int setFloat(float value) {
        return adOpt.s3eAdOptSetFloat(S3E_ADOPT_SCALE, value);
    }

    private int get(int attr) {
        return adOpt.s3eAdOptGetInt(attr);
    }

    private float scale() {
        return adOpt.s3eAdOptGetFloat(S3E_ADOPT_SCALE);
    }

    private RelativeLayout container() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The overlay is the content view's last child and the container is its first child, so
        // this works only while the overlay is attached.
        return (RelativeLayout) ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);
    }

    private RelativeLayout.LayoutParams params() {
        return (RelativeLayout.LayoutParams) container().getLayoutParams();
    }

    private boolean rule(int verb) {
        // RelativeLayout keeps its rules in an array indexed by verb, where 0 means the rule is
        // unset.
        return params().getRules()[verb] != 0;
    }

    private static int stats(String type) {
        // Counts the statistics requests of one type, such as request or impression, for app
        // adoptbanner.
        return StubAdServer.requests("opt.adstats.example/sdk/" + type + "/?platform=android&app=adoptbanner").size();
    }

    @Test
    public void initAddsTheOverlayAndShowsTheFirstWorkingNetwork() {
        assertEquals(0, adOpt.s3eAdOptInitQ("adoptbanner", "1.0", S3E_ADOPT_ORIENTATION_PORTRAIT_UP));
        AdHandlerLayout banner = (AdHandlerLayout) container().getChildAt(0);
        // Two request statistics and one impression: a request for admob is logged, and the view
        // that follows belongs to the next network.
        Host.await("the statistics", () -> stats("request") == 2 && stats("impression") == 1);
        assertTrue(banner.getChildAt(0) instanceof MoPubView);
        assertFalse(StubAdServer.requests("config.adserver.example/sdk/?app=adoptbanner").isEmpty());
        assertEquals(1, StubAdServer.requests("/sdk/request/?platform=android&app=adoptbanner&version=null&lib=1.1.3&network=admob").size());
        assertEquals("mopub", StubAdServer.requests("/sdk/impression/").get(0).param("network"));
        assertTrue(rule(RelativeLayout.ALIGN_PARENT_TOP) && rule(RelativeLayout.CENTER_HORIZONTAL));
        // A second init on the same instance returns 1, through either entry point.
        assertEquals(1, adOpt.s3eAdOptInitQ("adoptbanner", "1.0", S3E_ADOPT_ORIENTATION_PORTRAIT_UP));
        assertEquals(1, adOpt.s3eAdOptInitQImpl("adoptbanner", "1.0", S3E_ADOPT_ORIENTATION_PORTRAIT_UP));
    }

    @Test
    public void placeholderShowsOnceEveryNetworkFailedAndOpensTheStore() {
        assertEquals(0, adOpt.s3eAdOptInitQ("adoptnone", "1.0", S3E_ADOPT_ORIENTATION_PORTRAIT_UP));
        AdHandlerLayout banner = (AdHandlerLayout) container().getChildAt(0);
        // Waits until both networks were requested and exactly one task is queued on the banner's
        // scheduler.
        Host.await("every network tried", () -> StubAdServer.requests("/sdk/request/?platform=android&app=adoptnone").size() == 2
                && ((ScheduledThreadPoolExecutor) banner.scheduler).getQueue().size() == 1);
        // The banner's background must be the default_banner drawable, identified by the resource
        // it was created from.
        int shown = shadowOf(banner.getBackground()).getCreatedFromResId();
        assertEquals("com.zaldaren.adhandler:drawable/default_banner", activity.getResources().getResourceName(shown));
        long now = SystemClock.uptimeMillis();
        // A touch-down on the placeholder must start a market search for the publisher.
        banner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals("market://search?q=pub:SamplePublisher", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void attributesSetFromTheLoaderThreadApplyOnTheUiThread() {
        init(S3E_ADOPT_ORIENTATION_PORTRAIT_UP);
        AdHandlerLayout banner = (AdHandlerLayout) container().getChildAt(0);
        int width = get(S3E_ADOPT_ORIG_WIDTH);
        // These setters run off the main thread; the await drains the looper until the new
        // visibility shows.
        new Thread(() -> {
            adOpt.s3eAdOptSetInt(S3E_ADOPT_WIDTH, width / 2);
            adOpt.s3eAdOptSetInt(S3E_ADOPT_VISIBLE, 0);
        }).start();
        Host.await("the attributes", () -> banner.getVisibility() == View.INVISIBLE);
        // Setting the width to half the original gives scale 0.5.
        assertEquals(0.5f, scale(), 0.001f);
        assertEquals(width / 2, get(S3E_ADOPT_WIDTH));
        assertEquals(0, get(S3E_ADOPT_VISIBLE));
    }

    @Test
    public void scaleAndRemoveFromTheLoaderThreadApplyOnTheUiThread() throws Exception {
        init(S3E_ADOPT_ORIENTATION_PORTRAIT_UP);
        RelativeLayout container = container();
        Thread loader = new Thread(() -> setFloat(0.5f));
        loader.start();
        loader.join();
        // Right after the off-thread call the scale is still 1; it changes only once the main
        // looper runs the posted work.
        assertEquals(1f, scale(), 0f);
        Host.await("the scale", () -> scale() == 0.5f);
        loader = new Thread(() -> adOpt.s3eAdOptRemove());
        loader.start();
        loader.join();
        // The removal is not applied yet either: the container stays attached until the looper
        // runs.
        assertTrue(container.getParent() != null);
        Host.await("the removal", () -> container.getParent() == null);
    }

    @Test
    public void attributeRules() {
        // before init only the colours are kept; getters know only colours and original sizes
        assertEquals(2, set(S3E_ADOPT_X, 5) + set(S3E_ADOPT_VISIBLE, 1));
        assertEquals(1, setFloat(0.5f));
        assertEquals(0, set(S3E_ADOPT_BGCOLOR, 0x11223344) + set(S3E_ADOPT_TEXTCOLOR, 0x55667788));
        assertEquals(0x11223344, get(S3E_ADOPT_BGCOLOR));
        assertEquals(0x55667788, get(S3E_ADOPT_TEXTCOLOR));
        // Before init these four getters return -1 each, summing to -4.
        assertEquals(-4, get(S3E_ADOPT_VISIBLE) + get(S3E_ADOPT_WIDTH) + get(S3E_ADOPT_X) + get(S3E_ADOPT_HALIGN));
        assertEquals(-1f, scale(), 0f);
        float density = activity.getResources().getDisplayMetrics().density;
        int w = get(S3E_ADOPT_ORIG_WIDTH), h = get(S3E_ADOPT_ORIG_HEIGHT);
        // The original sizes are 320 by 52 scaled by the display density: at density 1.5 that is
        // 480 by 78.
        assertEquals((int) (320 * density), w);
        assertEquals((int) (52 * density), h);

        init(S3E_ADOPT_ORIENTATION_PORTRAIT_UP);
        AdHandlerLayout banner = (AdHandlerLayout) container().getChildAt(0);
        // The background colour set before init reaches AdHandlerData once init runs.
        assertEquals(0x11223344, AdHandlerData.getBackgroundColor());
        // Each pair maps an attribute value to the banner's visibility: 1 visible, 0 invisible, -1
        // gone.
        int[][] visible = { { 1, View.VISIBLE }, { 0, View.INVISIBLE }, { -1, View.GONE } };
        for (int[] v : visible) {
            assertEquals(0, set(S3E_ADOPT_VISIBLE, v[0]));
            assertEquals(v[1], banner.getVisibility());
            assertEquals(v[0], get(S3E_ADOPT_VISIBLE));
        }

        // scale 0.3..1, set directly or from a width or height against the container
        assertEquals(0, setFloat(0.5f) + setFloat(0.2f) + setFloat(1.5f));
        assertEquals(0.5f, scale(), 0f);
        // At scale 0.5 the height reads as half the original height.
        assertEquals(h / 2, get(S3E_ADOPT_HEIGHT));
        // A width of three quarters of the original gives 0.75; the later half height gives about
        // 0.5, since integer sizes allow a small error.
        assertEquals(0, set(S3E_ADOPT_WIDTH, w * 3 / 4));
        assertEquals(0.75f, scale(), 0.001f);
        assertEquals(0, set(S3E_ADOPT_HEIGHT, h / 2));
        assertEquals(0.5f, scale(), 0.01f);
        // w/5 would mean scale 0.2 and h*2 scale 2, both out of range, so each returns 1.
        assertEquals(2, set(S3E_ADOPT_WIDTH, w / 5) + set(S3E_ADOPT_HEIGHT, h * 2));
        // VALUE_NOT_SET as width returns the banner to its original width.
        assertEquals(0, set(S3E_ADOPT_WIDTH, S3E_ADOPT_VALUE_NOT_SET));
        assertEquals(w, get(S3E_ADOPT_WIDTH));

        // an offset clears the alignment of its axis, an alignment clears the offset
        assertEquals(0, set(S3E_ADOPT_X, 10) + set(S3E_ADOPT_Y, 7));
        // Offsets turn into margins and clear the centring and top rules.
        assertEquals(S3E_ADOPT_ALIGN_NONE, get(S3E_ADOPT_HALIGN) + get(S3E_ADOPT_VALIGN));
        assertEquals(10, params().leftMargin);
        assertEquals(7, params().topMargin);
        assertFalse(rule(RelativeLayout.CENTER_HORIZONTAL) || rule(RelativeLayout.ALIGN_PARENT_TOP));
        assertEquals(0, set(S3E_ADOPT_HALIGN, S3E_ADOPT_ALIGN_RIGHT) + set(S3E_ADOPT_VALIGN, S3E_ADOPT_ALIGN_CENTER));
        // An alignment sets its axis's offset to -1, so X plus Y reads -2.
        assertEquals(-2, get(S3E_ADOPT_X) + get(S3E_ADOPT_Y));
        assertTrue(rule(RelativeLayout.ALIGN_PARENT_RIGHT) && rule(RelativeLayout.CENTER_VERTICAL));
        // values that don't fit the axis, an unknown attribute
        assertEquals(3, set(S3E_ADOPT_HALIGN, S3E_ADOPT_ALIGN_TOP) + set(S3E_ADOPT_VALIGN, S3E_ADOPT_ALIGN_LEFT) + set(99, 1));
        assertEquals(S3E_ADOPT_ALIGN_RIGHT, get(S3E_ADOPT_HALIGN));
        assertEquals(S3E_ADOPT_ALIGN_CENTER, get(S3E_ADOPT_VALIGN));

        // RESET with 0 changes nothing; with 1 it restores horizontal centring at the top, scale 1
        // and visibility.
        assertEquals(0, set(S3E_ADOPT_RESET, 0));
        assertEquals(S3E_ADOPT_ALIGN_RIGHT, get(S3E_ADOPT_HALIGN));
        assertEquals(0, set(S3E_ADOPT_RESET, 1));
        assertEquals(S3E_ADOPT_ALIGN_CENTER, get(S3E_ADOPT_HALIGN));
        assertEquals(S3E_ADOPT_ALIGN_TOP, get(S3E_ADOPT_VALIGN));
        assertEquals(1f, scale(), 0f);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(rule(RelativeLayout.CENTER_HORIZONTAL) && rule(RelativeLayout.ALIGN_PARENT_TOP));
    }

    @Test
    public void removeTakesTheBannerAwayAndAllowsANewInit() {
        init(S3E_ADOPT_ORIENTATION_PORTRAIT_UP);
        ViewGroup content = activity.findViewById(android.R.id.content);
        int withOverlay = content.getChildCount();
        RelativeLayout container = container();
        AdHandlerLayout banner = (AdHandlerLayout) container.getChildAt(0);
        Host.await("the impression", () -> stats("impression") == 1);
        ScheduledThreadPoolExecutor scheduler = (ScheduledThreadPoolExecutor) banner.scheduler;
        // One rotation task is waiting on the banner's scheduler.
        assertEquals(1, scheduler.getQueue().size());

        // Called on this thread, remove detaches the overlay and the container at once.
        assertEquals(0, adOpt.s3eAdOptRemove());
        assertEquals(withOverlay - 1, content.getChildCount());
        assertNull(banner.getParent());
        assertNull(container.getParent());
        // the handler is dead: its next rotation stops the chain
        Host.runNextScheduled(scheduler);
        Host.await("idle", () -> true);
        // After that task ran, the queue stays empty, so nothing was rescheduled.
        assertEquals(0, scheduler.getQueue().size());
        // A second remove returns 1, and the getters answer -1 as they did before init.
        assertEquals(1, adOpt.s3eAdOptRemove());
        assertEquals(-1, get(S3E_ADOPT_VALIGN));

        // a new init works; "up" orientations place the banner at the top, "down" ones at the bottom
        int[][] placement = { { S3E_ADOPT_ORIENTATION_PORTRAIT_DOWN, S3E_ADOPT_ALIGN_BOTTOM },
                { S3E_ADOPT_ORIENTATION_LANDSCAPE_UP_FULL, S3E_ADOPT_ALIGN_TOP },
                { S3E_ADOPT_ORIENTATION_LANDSCAPE_DOWN, S3E_ADOPT_ALIGN_BOTTOM } };
        // Each init adds one overlay, placed by orientation, and each remove takes it away again,
        // so the child count returns to its level with one overlay.
        for (int[] p : placement) {
            assertEquals(0, adOpt.s3eAdOptInitQ("adoptbanner", "1.0", p[0]));
            assertEquals(p[1], get(S3E_ADOPT_VALIGN));
            assertTrue(rule(p[1] == S3E_ADOPT_ALIGN_TOP ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM));
            assertEquals(withOverlay, content.getChildCount());
            assertEquals(0, adOpt.s3eAdOptRemove());
        }
    }
}
