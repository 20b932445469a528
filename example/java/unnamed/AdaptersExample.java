/*
 * Runs every banner network adapter, then every interstitial adapter of the netadapters config,
 * through the library and checks what reached StubAdServer. run first waits for the config
 * listener message. It then steps the layout's rotation by hand with Host.runNextScheduled so each
 * network in shown gets its turn, and compares the per-network request counts with a fixed string.
 * Next it feeds the rotation an unknown network id and builds a MobgoldAdapter directly, and
 * finally prepares and shows each interstitial id. stats turns StubAdServer's logged statistics
 * into a sorted count per network, and describe names the view the layout pushed; the listener's
 * messages list is shared by the config and interstitial steps.
 */
package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.sdk.mobgold.MobRequest;
import com.ideaworks3d.marmalade.LoaderActivity;
import com.zaldaren.adhandler.AdHandlerData;
import com.zaldaren.adhandler.AdHandlerLayout;
import com.zaldaren.adhandler.adapters.AdHandlerAdapter;
import com.zaldaren.adhandler.adapters.MobgoldAdapter;
import com.zaldaren.adhandler.adapters.PontiflexAdapter;
import com.zaldaren.adhandler.obj.Adnetwork;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.IntSupplier;

import stubserver.StubAdServer;
import testhost.Host;

/** The example's part for every network adapter (config stubs/data/config-netadapters.json). */
class AdaptersExample {
    /**
     * The same name goes to fetchConfig, to the AdHandlerLayout and into the statistics path built
     * in stats, so all three refer to one config.
     */
    private static final String APP = "netadapters";

    static void run(LoaderActivity loader) {
        List<String> messages = new ArrayList<String>();
        loader.getApplicationInfo().metaData = new Bundle(); // no AppLovin SDK key yet
        // AdHandlerData.admanager is static, so it is reset before this run's fetch.
        AdHandlerData.admanager = null;
        // Messages are handled on the main looper and recorded as "what=W arg1=A"; every wait
        // below matches that exact text, e.g. "what=2 arg1=0" after the config and "what=1
        // arg1=101" after preparing interstitial 101.
        AdHandlerData.setListener(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add("what=" + msg.what + " arg1=" + msg.arg1);
            }
        });
        AdHandlerData.fetchConfig(loader, APP);
        Host.await("config", () -> messages.contains("what=2 arg1=0"));
        ExampleHost.print("AdHandlerData.fetchConfig(" + APP + "): listener got " + messages);

        // Banners: each network's failing entries (empty or unparsable params) come first; rotation
        // is on, so the next rotation (run now instead of after refresh_rate) goes on after it.
        AdHandlerLayout layout = new AdHandlerLayout(loader, APP);
        loader.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        // The order has to follow the config's network order, because each pass advances the
        // rotation by only one scheduled step and then waits for that very network's impression.
        String[] shown = {"admob", "millennial", "inmobi", "smaato", "jumptap", "mopub", "inneractive", "tapit",
                "greystripe", "applovin"};
        for (String network : shown) {
            // The meta-data key is added immediately before applovin's rotation step runs, so the
            // networks before it run without it.
            if (network.equals("applovin")) {
                loader.getApplicationInfo().metaData.putString("applovin.sdk.key", "example-key");
                ExampleHost.print("meta-data applovin.sdk.key set");
            }
            // No scheduled step is run for admob, the first entry; every later network is reached
            // by running the layout scheduler's next task now instead of waiting for it.
            if (!network.equals("admob")) Host.runNextScheduled(layout.scheduler);
            // The wait is on the impression, not the request, because failing entries send
            // requests too; a network only counts as shown once its impression reaches
            // StubAdServer.
            Host.await(network + " banner", () -> stats("impression").containsKey(network));
            ExampleHost.print("banner " + network + " pushed: " + describe(layout.getChildAt(0)) + "; requests so far "
                    + stats("request"));
        }
        // Two requests where an empty param failed first, three for Smaato (empty, then -1), one for Greystripe.
        String expected = "{admob=2, applovin=2, greystripe=1, inmobi=2, inneractive=2, jumptap=2, millennial=2, mopub=2, smaato=3, tapit=2}";
        // stats returns a TreeMap, so toString lists networks alphabetically and can be compared
        // as plain text with expected; any extra, missing or repeated request makes the strings
        // differ and throws.
        if (!stats("request").toString().equals(expected)) throw new AssertionError("Banner requests " + stats("request"));

        // An Adnetwork with id 999, which is not among the networks above, used to show what
        // getAdapter and handle do with an id they have no adapter for.
        Adnetwork unknown = new Adnetwork();
        unknown.id = 999;
        try {
            // Whatever handle throws is caught and printed together with getAdapter's answer for
            // the same network, so the run goes on.
            AdHandlerAdapter.handle(layout, unknown);
        } catch (Throwable t) {
            ExampleHost.print("id 999: getAdapter = " + AdHandlerAdapter.getAdapter(layout, unknown) + ", handle threw " + t);
        }
        // Putting the unknown network in slot 0 of the manager's list makes the next rotation meet
        // it first; the wait then needs a request logged as "unknown" and a second admob
        // impression, which proves the rotation moved on past it.
        layout.getAdManager().getNetworks().set(0, unknown); // where the next rotation starts
        Host.runNextScheduled(layout.scheduler);
        Host.await("rollover past 999", () -> stats("request").containsKey("unknown") && stats("impression").get("admob") == 2);
        ExampleHost.print("layout with 999 first: requests " + stats("request") + ", rolled over to " + describe(layout.getChildAt(0)));

        Adnetwork mobgold = new Adnetwork();
        mobgold.param1 = "example-pub";
        // Built by hand with only param1 set, outside the config; the wait needs the pushed
        // MobRequest to have at least one child, not just to be in the layout.
        new MobgoldAdapter(layout, mobgold, null, null).handle();
        Host.await("Mobgold ad", () -> layout.getChildAt(0) instanceof MobRequest && ((ViewGroup) layout.getChildAt(0)).getChildCount() > 0);
        ExampleHost.print("new MobgoldAdapter(...).handle(): pushed " + describe(layout.getChildAt(0)));

        // Interstitials through the app's calls; each stand-in counts what it showed.
        Map<Integer, IntSupplier> shownCount = new LinkedHashMap<Integer, IntSupplier>();
        shownCount.put(101, () -> com.google.ads.InterstitialAd.shownCount);
        shownCount.put(102, () -> com.millennialmedia.android.MMAdView.interstitialsShown);
        shownCount.put(104, () -> com.smaato.soma.VideoBannerView.shownCount);
        // This supplier reads only whether Pontiflex is registered with the application, as 0 or
        // 1, so the before + 1 check for 105 holds only if it is not registered before 105's turn.
        shownCount.put(105, () -> PontiflexAdapter.isPontiflexRegistered(loader.getApplication()) ? 1 : 0);
        shownCount.put(111, () -> com.transpera.sdk.android.videoad.TransperaAd.adsShown);
        shownCount.put(118, () -> com.greystripe.android.sdk.GSSDK.shownCount);
        shownCount.put(128, () -> com.zaldaren.adhandler.obj.yume.YuMeAppInterfaceImpl.getYuMeAppInterfaceImpl().adsPlayed);
        shownCount.put(200, () -> com.Leadbolt.AdController.shownCount);
        shownCount.put(206, () -> com.applovin.adview.AppLovinInterstitialAd.shownCount);
        shownCount.put(422, () -> com.tapit.adview.AdInterstitialView.shownCount);
        for (Map.Entry<Integer, IntSupplier> e : shownCount.entrySet()) {
            // before is read ahead of prepareInterstitialAd; the printed note says 118 shows while
            // preparing, and reading first keeps the before + 1 check valid for it.
            int id = e.getKey(), before = e.getValue().getAsInt();
            // Emptied so the wait below can only match this id's own "what=1 arg1=id" message.
            messages.clear();
            AdHandlerData.prepareInterstitialAd(loader, id);
            // Smaato loads its video 1.2 s after the prepare, so the clock moves on while waiting.
            Host.await("interstitial " + id, () -> {
                // Each poll moves the main looper's clock 300 ms, so the 1.2 s delay mentioned
                // above has passed after four polls.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
                return messages.contains("what=1 arg1=" + id);
            });
            AdHandlerData.showInterstitialAd();
            // Waits for exactly one more showing; a count that jumps by two would never match and
            // the wait would not succeed.
            Host.await("interstitial " + id + " shown", () -> e.getValue().getAsInt() == before + 1);
            // interstitialAdapter is the static field holding the adapter that the last prepare
            // picked; its class name is printed for each id.
            ExampleHost.print("prepareInterstitialAd(loader, " + id + "): " + AdHandlerData.interstitialAdapter.getClass().getSimpleName()
                    + ", listener got " + messages + "; showInterstitialAd(): stand-in's shown count " + before + " -> "
                    + e.getValue().getAsInt() + (id == 118 ? " (Greystripe shows while preparing)" : "")
                    + (id == 105 ? " (Pontiflex registration form)" : ""));
        }
        // Waits until admob has three impressions in all; the banner loop and the rollover past
        // 999 account for two of them.
        Host.await("all statistics", () -> stats("impression").get("admob") == 3);
        ExampleHost.print("stub server got: requests " + stats("request") + ", impressions " + stats("impression"));
        layout.scheduler.shutdownNow(); // no rotation into the next example
    }

    /** The statistics of one type the stub server got, counted per network name. */
    private static Map<String, Integer> stats(String type) {
        Map<String, Integer> counts = new TreeMap<String, Integer>();
        for (StubAdServer.Request r : StubAdServer.requests("opt.adstats.example/sdk/" + type + "/?platform=android&app=" + APP)) {
            // merge adds 1 per logged request, so two admob requests give admob=2.
            counts.merge(r.param("network"), 1, Integer::sum);
        }
        return counts;
    }

    /**
     * Gives the view's class name and, when its first child is a TextView, that text in quotes; a
     * view that is not a ViewGroup, or whose first child is not text, gives the class name alone.
     */
    private static String describe(View view) {
        View ad = view instanceof ViewGroup ? ((ViewGroup) view).getChildAt(0) : null;
        return view.getClass().getName() + (ad instanceof TextView ? " \"" + ((TextView) ad).getText() + "\"" : "");
    }
}
