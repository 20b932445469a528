/*
 * Shows the zdirect config's two networks in turn: the direct ad (107) as an AdLayout holding a
 * WebView, then, after one rotation step, the Torroza ad (113) as a TorrozaAdView. For each, run
 * prints what reached StubAdServer, fakes a link click by calling the WebView client's
 * shouldOverrideUrlLoading directly, and checks that an activity was started or a click recorded.
 * AdReport2.services is cleared first so that index 0 is this run's report service.
 */
package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ideaworks3d.marmalade.LoaderActivity;
import com.torroza.android.TorrozaAdView;
import com.torroza.android.reports2.AdReport2;
import com.torroza.android.reports2.AdService2;
import com.zaldaren.ad.AdLayout;
import com.zaldaren.adhandler.AdHandlerData;
import com.zaldaren.adhandler.AdHandlerLayout;

import testhost.Host;

import stubserver.StubAdServer;

/** The example's part for the direct ad and the Torroza HTML ad. */
class DirectAdExample {
    static void run(LoaderActivity loader) {
        // Config "zdirect": network 107 (the direct ad) first, then 113 (Torroza), rotation on.
        AdHandlerData.admanager = null;
        AdReport2.services.clear();
        AdHandlerData.fetchConfig(loader, "zdirect");
        // Both the manager and its extra must be set before the layout is built from the config.
        Host.await("config", () -> AdHandlerData.admanager != null && AdHandlerData.admanager.getExtra() != null);
        AdHandlerLayout layout = new AdHandlerLayout(loader, "zdirect");
        loader.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));

        Host.await("direct ad", () -> layout.getChildCount() > 0 && layout.getChildAt(0) instanceof AdLayout);
        AdLayout direct = (AdLayout) layout.getChildAt(0);
        // The first request under this path is the ad itself; its User-Agent header is printed
        // with it.
        StubAdServer.Request ad = StubAdServer.requests("opt.adserver.example/internal/?").get(0);
        ExampleHost.print("107 direct ad: " + ad + " (User-Agent " + ad.userAgent + ")");
        ExampleHost.print("107 params (fetched once per process): " + StubAdServer.requests("opt.adserver.example/sdk/"));
        ExampleHost.print("107 shown: " + direct.getZaldarenAd().replace("\n", " "));

        WebView web = (WebView) direct.getChildAt(0);
        // The client is called directly, as a WebView would call it on navigation, with the ad's
        // go URL.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://opt.adserver.example/internal/go/?ad=1");
        Intent opened = shadowOf(loader).getNextStartedActivity();
        // getNextStartedActivity returns null when nothing was started, so a click that opens
        // nothing fails here.
        if (opened == null) throw new AssertionError("The direct ad's click opened nothing");
        ExampleHost.print("107 click opens " + opened.getComponent().getShortClassName() + " with " + opened.getStringExtra("url_message"));
        // The click statistic is sent asynchronously, so it is awaited before its network
        // parameter is read.
        Host.await("click statistic", () -> !StubAdServer.requests("opt.adnet.example/internal/click/").isEmpty());
        StubAdServer.Request click = StubAdServer.requests("opt.adnet.example/internal/click/").get(0);
        ExampleHost.print("107 click statistic: " + click + " (network read from the ad: " + click.param("network") + ")");

        // The next rotation (refresh_rate 30 s, run now) takes network 113.
        Host.runNextScheduled(layout.scheduler);
        // The wait needs the view type and at least one display in the first report service,
        // because report is read from index 0 next.
        Host.await("Torroza ad", () -> layout.getChildCount() > 0 && layout.getChildAt(0) instanceof TorrozaAdView
                && !AdReport2.services.isEmpty() && !AdReport2.services.get(0).displays.isEmpty());
        ExampleHost.print("113 Torroza: " + StubAdServer.requests("ads.torroza.example/ad"));
        AdService2 report = AdReport2.services.get(0);
        ExampleHost.print("113 report: request HTTP " + report.requests.get(0).httpStatus + " for tag " + report.requests.get(0).tagId
                + ", displays " + report.displays.size() + ", ad HTML " + report.mm4rmSource.getHtml());
        // The Torroza view nests its WebView, so it is found by searching down the tree.
        WebView torroza = findWebView((ViewGroup) layout.getChildAt(0));
        shadowOf(torroza).getWebViewClient().shouldOverrideUrlLoading(torroza, "http://ads.torroza.example/#mm4rm=click");
        // report.clicks has to be non-empty right after the call, with no wait.
        if (report.clicks.isEmpty()) throw new AssertionError("The Torroza click was not recorded");
        ExampleHost.print("113 click recorded for tag " + report.clicks.get(0).tagId + ", opens " + shadowOf(loader).getNextStartedActivity());
        ExampleHost.print("statistics: " + StubAdServer.requests("opt.adstats.example"));
    }

    /**
     * Depth-first search in child order; returns the first WebView met, or null when the tree has
     * none.
     */
    private static WebView findWebView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof WebView) return (WebView) group.getChildAt(i);
            if (group.getChildAt(i) instanceof ViewGroup) {
                WebView found = findWebView((ViewGroup) group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
