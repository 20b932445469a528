/*
 * Runs every network adapter through a real AdHandlerLayout and AdHandlerData, fed by the
 * netadapters config from the stub server. Each test starts a host, clears the static managers and
 * network lists, registers a listener that records each message as "what:arg1", and waits for the
 * config. Banner tests step the layout's rounds by hand and check the pushed view class and the
 * statistics the server logged. Interstitial tests prepare each network, wait for its ready
 * message and count its shows through the stub SDKs' static counters.
 */
package com.zaldaren.adhandler.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;

import com.android.sdk.mobgold.MobRequest;
import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinInterstitialAd;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;
import com.greystripe.android.sdk.GSSDK;
import com.ideaworks3d.marmalade.LoaderActivity;
import com.inmobi.androidsdk.IMAdView;
import com.inneractive.api.ads.InneractiveAd;
import com.jumptap.adtag.JtAdView;
import com.millennialmedia.android.MMAdView;
import com.mopub.mobileads.MoPubView;
import com.smaato.soma.VideoBannerView;
import com.tapit.adview.AdInterstitialView;
import com.transpera.sdk.android.videoad.TransperaAd;
import com.zaldaren.adhandler.AdHandlerData;
import com.zaldaren.adhandler.AdHandlerLayout;
import com.zaldaren.adhandler.obj.Adnetwork;
import com.zaldaren.adhandler.obj.yume.YuMeAppInterfaceImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.IntSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubAdServer;
import testhost.Host;

/** Every network adapter through a real AdHandlerLayout and AdHandlerData (config-netadapters.json). */
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
    private static final String APP = "netadapters";
    /**
     * Messages the main-looper listener heard, each as "what:arg1", in order of arrival.
     */
    private final List<String> messages = new ArrayList<String>();
    private LoaderActivity loader;
    private AdHandlerLayout layout;

    @Before
    public void startWithConfig() {
        loader = Host.start();
        loader.getApplicationInfo().metaData = new Bundle(); // no AppLovin SDK key yet
        // Clears the static state of earlier tests so the config fetched here sets the networks
        // afresh.
        AdHandlerData.admanager = null;
        AdHandlerData.setNetworks(null);
        AdHandlerData.setInterNetworks(null);
        listen(messages);
        // Also initializes Greystripe with the config's app id.
        AdHandlerData.fetchConfig(loader, APP);
        // Every test starts only after the listener has recorded what 2 with arg1 0.
        Host.await("config", () -> messages.contains("2:0"));
    }

    @After
    public void stopRotation() {
        // Stops the layout's rounds so none keeps running into the next test.
        if (layout != null) layout.scheduler.shutdownNow();
    }

    @Test
    public void eachBannerIsPushedWhenItLoadsAndRollsOverWhenItFails() {
        // The local variable shadows the field, but layout() sets the field too, so the After
        // method still reaches it.
        AdHandlerLayout layout = layout();
        // {network, its requests so far, view pushed}: empty or unparsable params fail first. With
        // rotation on, each step goes on after the network shown last.
        Object[][] steps = {{"admob", 2, AdView.class}, {"millennial", 2, MMAdView.class},
                {"inmobi", 2, IMAdView.class}, {"smaato", 3, com.smaato.soma.BannerView.class},
                {"jumptap", 2, JtAdView.class}, {"mopub", 2, MoPubView.class},
                {"inneractive", 2, InneractiveAd.class}, {"tapit", 2, com.tapit.adview.AdView.class},
                {"greystripe", 1, com.greystripe.android.sdk.BannerView.class}, // after AppLovin without key
                {"applovin", 2, AppLovinAdView.class}};
        for (Object[] step : steps) {
            // The AppLovin key is set only before the last step, so AppLovin fails in the earlier
            // round, which is why Greystripe has one request and AppLovin two.
            if (step == steps[steps.length - 1]) loader.getApplicationInfo().metaData.putString("applovin.sdk.key", "k");
            // The first banner comes from the layout's own first round; every later one needs the
            // next scheduled round run.
            if (step != steps[0]) Host.runNextScheduled(layout.scheduler);
            // Both the pushed view class and the exact request count must match before the next
            // step.
            Host.await(step[0] + " banner", () -> ((Class<?>) step[2]).isInstance(layout.getChildAt(0))
                    && stats("request", (String) step[0]) == (Integer) step[1]);
        }
        // Each new banner replaces the last, so the layout holds one child.
        assertEquals(1, layout.getChildCount());
        // One impression each: a view is pushed only once its ad has loaded.
        Host.await("one impression each", () -> java.util.Arrays.stream(steps)
                .allMatch(step -> stats("impression", (String) step[0]) == 1));
    }

    @Test
    public void unknownIdGivesNoAdapterAndTheLayoutRollsOver() throws Throwable {
        AdHandlerLayout layout = layout();
        Host.await("first banner", () -> layout.getChildAt(0) instanceof AdView);
        Adnetwork unknown = new Adnetwork();
        unknown.id = 999;
        // An unknown id yields no adapter, and handle throws instead of rolling over silently.
        assertNull(AdHandlerAdapter.getAdapter(layout, unknown));
        try {
            AdHandlerAdapter.handle(layout, unknown);
            fail("handle of an unknown id must throw");
        } catch (Exception expected) {
        }
        // The next rotation starts with the unknown network (set keeps the rollover iterator valid).
        layout.getAdManager().getNetworks().set(0, unknown);
        Host.runNextScheduled(layout.scheduler);
        // The unknown network is requested once under the name "unknown", and the layout rolls
        // over to Millennial.
        Host.await("rollover to Millennial", () -> layout.getChildAt(0) instanceof MMAdView && stats("request", "unknown") == 1);
    }

    @Test
    public void mobgoldPushesItsViewAtOnceAndItsFailureRollsOver() {
        AdHandlerLayout layout = layout();
        Host.await("first banner", () -> layout.getChildAt(0) instanceof AdView);
        Adnetwork network = new Adnetwork();
        network.param1 = "mobgold-pub";
        // Built directly with a network that only has param1, and null for the last two arguments.
        MobgoldAdapter mobgold = new MobgoldAdapter(layout, network, null, null);
        mobgold.handle();
        // The MobRequest view is pushed before its ad loads; its one child is the ad.
        Host.await("Mobgold ad", () -> layout.getChildAt(0) instanceof MobRequest
                && ((MobRequest) layout.getChildAt(0)).getChildCount() == 1);
        // Calling the failure callback by hand rolls the layout over like any failed banner.
        mobgold.onFailedToReceiveAd((MobRequest) layout.getChildAt(0));
        Host.await("rollover to Millennial", () -> layout.getChildAt(0) instanceof MMAdView);
    }

    @Test
    public void eachInterstitialReportsReadyAndIsShown() {
        Application app = loader.getApplication();
        // The LinkedHashMap keeps the order in which the interstitials are prepared; each supplier
        // reads a counter that the network's stub SDK raises on a show.
        Map<Integer, IntSupplier> shown = new LinkedHashMap<Integer, IntSupplier>();
        shown.put(101, () -> InterstitialAd.shownCount);
        shown.put(102, () -> MMAdView.interstitialsShown);
        shown.put(104, () -> VideoBannerView.shownCount);
        shown.put(105, () -> PontiflexAdapter.isPontiflexRegistered(app) ? 1 : 0); // registration form first
        shown.put(111, () -> TransperaAd.adsShown);
        shown.put(118, () -> GSSDK.shownCount); // Greystripe shows while preparing
        shown.put(128, () -> YuMeAppInterfaceImpl.getYuMeAppInterfaceImpl().adsPlayed);
        shown.put(200, () -> com.Leadbolt.AdController.shownCount);
        shown.put(206, () -> AppLovinInterstitialAd.shownCount);
        shown.put(422, () -> AdInterstitialView.shownCount);
        for (Map.Entry<Integer, IntSupplier> e : shown.entrySet()) {
            // Counters are static and shared across tests, so each check is relative to the value
            // before the prepare.
            int before = e.getValue().getAsInt();
            AdHandlerData.prepareInterstitialAd(loader, e.getKey());
            // The clock moves on while waiting: Smaato loads its video 1.2 s after the prepare.
            Host.await("ready " + e.getKey(), () -> {
                // Each poll moves the main looper clock on by 300 ms, so Smaato's 1.2 s load is
                // reached after four polls.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
                return messages.contains("1:" + e.getKey());
            });
            // No id is passed: what is shown is the interstitial just prepared.
            AdHandlerData.showInterstitialAd();
            Host.await("shown " + e.getKey(), () -> e.getValue().getAsInt() == before + 1);
        }
        // Millennial keeps one interstitial view for all adapters: a later listener hears it too.
        List<String> later = new ArrayList<String>();
        // The new listener replaces the first; it only hears the ready because Millennial keeps
        // its one view.
        listen(later);
        AdHandlerData.prepareInterstitialAd(loader, 102);
        Host.await("ready for the later listener", () -> later.contains("1:102"));
    }

    @Test
    public void interstitialsPrepareAgainAfterAPrepareAFailureOrANewActivity() throws Exception {
        AdHandlerAdapter smaato = AdHandlerData.getInterstitialAdapter(loader, 104);
        smaato.prepareInterstitialAd();
        // A second prepare of the same adapter must reuse the video view rather than attach it
        // twice.
        smaato.prepareInterstitialAd(); // the same video view is attached once

        // An empty section id makes the first Leadbolt ad fail; a later prepare must build a new
        // one.
        LeadboltAdapter.parseParam("inter:");
        AdHandlerAdapter leadbolt = AdHandlerData.getInterstitialAdapter(loader, 200);
        leadbolt.prepareInterstitialAd();
        leadbolt.showInterstitialAd();
        shadowOf(Looper.getMainLooper()).idle(); // no section id: the ad fails and is destroyed
        LeadboltAdapter.parseParam("inter:lb-inter");
        int shownBefore = com.Leadbolt.AdController.shownCount;
        leadbolt.prepareInterstitialAd();
        leadbolt.showInterstitialAd();
        Host.await("a new Leadbolt ad", () -> com.Leadbolt.AdController.shownCount == shownBefore + 1);

        // Reads the adapter's private static interstitial view to check which context it was built
        // with.
        java.lang.reflect.Field shared = MMediaAdapter.class.getDeclaredField("interAdView");
        shared.setAccessible(true);
        AdHandlerData.prepareInterstitialAd(loader, 102);
        Host.await("Millennial ready", () -> messages.contains("1:102"));
        // Clearing makes the next wait depend on the prepare for the new activity only.
        messages.clear();
        LoaderActivity next = Host.start();
        AdHandlerData.prepareInterstitialAd(next, 102);
        Host.await("Millennial ready again", () -> messages.contains("1:102"));
        // The shared view is built again with the new activity as its context.
        assertSame(next, ((MMAdView) shared.get(null)).getContext());
    }

    private static void listen(List<String> messages) {
        // Messages are handled on the main looper, so they are recorded only when it runs.
        AdHandlerData.setListener(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what + ":" + msg.arg1);
            }
        });
    }

    private AdHandlerLayout layout() {
        layout = new AdHandlerLayout(loader, APP);
        // The layout is added at full width and 100 px high.
        loader.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        return layout;
    }

    /** The statistics of a type (request, impression) the stub server got for a network name. */
    static int stats(String type, String network) {
        int n = 0;
        for (StubAdServer.Request r : StubAdServer.requests("opt.adstats.example/sdk/" + type + "/?platform=android&app=" + APP)) {
            if (network.equals(r.param("network"))) n++;
        }
        return n;
    }
}
