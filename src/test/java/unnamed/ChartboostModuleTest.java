/*
 * Checks ChartboostModule against the Chartboost stub under Robolectric. Each test starts the
 * host, takes the one shared session and builds a fresh module that init links to the loader
 * activity. The first test follows one location from cached, to shown, to dismissed by back press
 * and then cached again. The second covers back press with nothing on screen, an uncached
 * location, and stop and start.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.chartboost.sdk.Chartboost;
import com.ideaworks3d.marmalade.LoaderActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testhost.Host;

@RunWith(RobolectricTestRunner.class)
public class ChartboostModuleTest {
    private LoaderActivity loader;
    private ChartboostModule module;
    private Chartboost cb;

    @Before
    public void init() {
        loader = Host.start();
        cb = Chartboost.sharedChartboost();
        // The shared session lives on from one test to the next. A location left on screen by an
        // earlier test is cleared here; otherwise backPress in the second test would find it and
        // return true.
        cb.shownLocation = null;
        module = new ChartboostModule();
        module.ChartboostModule_init("cb-app", "cb-signature");
    }

    @Test
    public void cacheShowAndBackPressCachesAgain() {
        assertTrue(cb.started);
        assertSame(loader, cb.activity);
        module.ChartboostModule_cacheInterstitial("Level End");
        // A cache answers later on the main looper, so the test has to wait here; an immediate
        // assert would fail.
        Host.await("cached", () -> module.ChartboostModule_hasCachedInterstitial("Level End"));

        module.ChartboostModule_showInterstitial("Level End");
        assertEquals("Level End", cb.shownLocation);
        assertFalse(module.ChartboostModule_hasCachedInterstitial("Level End"));

        assertTrue(module.ChartboostModule_backPress());
        assertNull(cb.shownLocation);
        // After the dismissal the location becomes cached again. That cache also answers on the
        // looper, so the test waits a second time.
        Host.await("cached again", () -> module.ChartboostModule_hasCachedInterstitial("Level End"));
    }

    @Test
    public void backPressWithNothingShownUncachedLocationAndStartStop() {
        assertFalse(module.ChartboostModule_backPress());
        assertFalse(module.ChartboostModule_hasCachedInterstitial("Never Cached"));

        // Clearing the activity first shows that stop and start each hand the loader back to the
        // session, and that the test is not just reading the value set by init.
        cb.activity = null;
        module.ChartboostModule_stop();
        assertFalse(cb.started);
        assertSame(loader, cb.activity);
        cb.activity = null;
        module.ChartboostModule_start();
        assertTrue(cb.started);
        assertSame(loader, cb.activity);
    }
}
