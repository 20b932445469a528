/*
 * Robolectric tests for AdHandlerData's static coordination: the config fetch, interstitial
 * preparation and showing, the first-start statistic, the info post and the test-build log. A
 * main-looper Handler registered as listener records each message as what:arg1, so CONFIG_READY
 * arrives as CONFIG_READY:0 and a ready interstitial as 1 followed by the network id. Because
 * AdHandlerData keeps everything in statics, setUp first restores a fresh state through
 * resetAdHandlerData, which other test classes can also call.
 */
package com.zaldaren.adhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.google.ads.InterstitialAd;
import com.ideaworks3d.marmalade.LoaderActivity;
import com.millennialmedia.android.MMAdView;
import com.zaldaren.adhandler.adapters.AdMobAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubAdServer;
import testhost.Host;

@RunWith(RobolectricTestRunner.class)
public class AdHandlerDataTest {
    private LoaderActivity loader;
    /** What and arg1 of each message the listener got. */
    private final List<String> messages = new ArrayList<String>();
    /**
     * Messages are delivered on the main looper, so they only reach the list once that looper
     * runs.
     */
    private final Handler listener = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            messages.add(msg.what + ":" + msg.arg1);
        }
    };

    /** Puts AdHandlerData's static state back to that of a fresh app. */
    public static void resetAdHandlerData() {
        AdHandlerData.admanager = null;
        AdHandlerData.interstitialAdapter = null;
        AdHandlerData.setNetworks(null);
        AdHandlerData.setInterNetworks(null);
        AdHandlerData.setListener(null);
        // disableSocialAd and the two cleared contact lists drop any social strip state left by an
        // earlier test.
        AdHandlerData.disableSocialAd();
        AdHandlerData.ContactsInitRunnable.getContactWithPhotoList().clear();
        AdHandlerData.ContactsInitRunnable.getContactWithoutPhotoList().clear();
        // These two fields are reset through setStatic by reflection.
        setStatic(AdHandlerData.class, "testBuildMode", false);
        setStatic(AdHandlerData.class, "textViewTestMode", null);
    }

    /**
     * Sets a static field by name even if it is private; a failed lookup or access becomes an
     * AssertionError, so a renamed field fails the test at once.
     */
    public static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Before
    public void setUp() {
        resetAdHandlerData();
        loader = Host.start();
        AdHandlerData.setListener(listener);
    }

    private void fetchConfig(String app) {
        AdHandlerData.fetchConfig(loader, app);
        // The config counts as ready only once the listener has recorded CONFIG_READY:0.
        Host.await("config ready", () -> messages.contains(AdHandlerData.CONFIG_READY + ":0"));
    }

    @Test
    public void preparedInterstitialIsReportedThenShown() {
        // prepareInterstitialAd is called straight after fetchConfig without waiting; network 101
        // is still reported ready, and the config message is still the first one recorded.
        AdHandlerData.fetchConfig(loader, "datatest");
        AdHandlerData.prepareInterstitialAd(loader);
        Host.await("interstitial ready", () -> messages.contains("1:101"));
        assertEquals(AdHandlerData.CONFIG_READY + ":0", messages.get(0));
        // shownCount is static, so the test compares it with the count before the show, not with
        // an absolute number.
        int shown = InterstitialAd.shownCount;
        AdHandlerData.showInterstitialAd();
        assertEquals(shown + 1, InterstitialAd.shownCount);
    }

    @Test
    public void interstitialByIdOrRolloverAndShowBeforePrepare() {
        int shown = InterstitialAd.shownCount;
        // A show with nothing prepared, whether before or after the config has loaded, shows
        // nothing.
        AdHandlerData.showInterstitialAd();
        fetchConfig("datatest");
        AdHandlerData.showInterstitialAd();
        assertEquals(shown, InterstitialAd.shownCount);
        // Without an id, the interstitial adapter comes from the configuration, here the AdMob one
        // for network 101.
        assertTrue(AdHandlerData.getInterstitialAdapter(loader) instanceof AdMobAdapter);

        // An explicit id 102 picks that network; id 999 has no entry, so preparation falls back
        // and network 101 is reported ready again.
        AdHandlerData.prepareInterstitialAd(loader, 102);
        Host.await("Millennial ready", () -> messages.contains("1:102"));
        int mmShown = MMAdView.interstitialsShown;
        AdHandlerData.showInterstitialAd();
        assertEquals(mmShown + 1, MMAdView.interstitialsShown);

        AdHandlerData.prepareInterstitialAd(loader, 999);
        Host.await("rollover ready", () -> messages.contains("1:101"));
    }

    @Test
    public void firstStartStatisticOnceAndInfoPosted() {
        fetchConfig("statstest");
        // A second fetch for the same app must not send the first-start download statistic again,
        // so the server sees only one such request.
        messages.clear();
        fetchConfig("statstest");
        assertEquals(1, StubAdServer.requests("stats.example/internal/download/?platform=android&app=statstest").size());

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.5);
        here.setLongitude(13.25);
        // The shadow LocationManager receives a fix and the shadow TelephonyManager supplies the
        // device id, so the posted body can be matched exactly, with lat directly before lon.
        shadowOf((LocationManager) loader.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        shadowOf((TelephonyManager) loader.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("3550001");
        AdHandlerData.sendZaldarenInfo(loader);
        // The post is not finished when sendZaldarenInfo returns, so the test polls until the
        // server has recorded it.
        Host.await("info post", () -> !StubAdServer.requests("stats.example/internal/info/").isEmpty());
        String body = StubAdServer.requests("stats.example/internal/info/").get(0).body;
        assertTrue(body, body.contains("package=" + loader.getPackageName()) && body.contains("device_id=3550001")
                && body.contains("lat=52.5&lon=13.25"));
    }

    @Test
    public void testBuildLogShowsOnlyTextAddedAfterIt() {
        TextView log = new TextView(loader);
        // Text added before testBuild does not show in the log view.
        AdHandlerData.addText("dropped ");
        AdHandlerData.testBuild(log);
        AdHandlerData.addText("one ");
        AdHandlerData.addText("two");
        // The view is updated through the main looper, so the looper is idled before the text is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("one two", log.getText().toString());
        // clearLog empties the view at once, with no idle needed.
        AdHandlerData.clearLog();
        assertEquals("", log.getText().toString());
    }
}
