/*
 * Drives the install-report, engagement and Ralbetia modules against StubAdServer and checks what
 * they left behind. The phone's device id, Android id and Wi-Fi MAC are set first, so the requests
 * that follow can carry them. Each module call is asynchronous, so run waits for the matching
 * request or log line before printing it. The Ralbetia part then requests six placements with one
 * listener that turns each answer into text, and compares the answers in order with the expected
 * prefixes.
 */
package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.ideaworks3d.marmalade.LoaderActivity;
import com.ralbetia.RalbetiaOffer;
import com.ralbetia.RalbetiaOfferManager;
import com.ralbetia.RalbetiaOfferRequestListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.shadows.ShadowLog;

import stubserver.StubAdServer;
import testhost.Host;

/** The example's part for the install report, EvdaVex and Ralbetia. */
class TrackingExample {
    static void run(LoaderActivity loader) {
        // The phone's ids (the host's part).
        shadowOf((TelephonyManager) loader.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        Settings.Secure.putString(loader.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        shadowOf(((WifiManager) loader.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo()).setMacAddress("00:11:22:33:44:55");

        // The ids above are set before this point, so the report sent next can read them.
        DownloadsTrackingTools tools = new DownloadsTrackingTools();
        tools.DTT_writeString("sending the install report");
        tools.DTT_sendReport("demo-app");
        Host.await("install report", () -> !StubAdServer.requests("/installs").isEmpty());
        ExampleHost.print("DTT_sendReport -> " + StubAdServer.requests("/installs").get(0));
        // DTT_writeString logs under the tag DTT; the first entry for that tag is printed.
        ExampleHost.print("DTT_writeString -> log DTT: " + ShadowLog.getLogsForTag("DTT").get(0).msg);

        EvdaVex evdaVex = new EvdaVex();
        evdaVex.EvdaVex_init();
        evdaVex.EvdaVex_registerEvent(5);
        Host.await("engagement", () -> !StubAdServer.requests("/redeem_android.php").isEmpty());
        ExampleHost.print("EvdaVex_registerEvent(5) -> " + StubAdServer.requests("/redeem_android.php").get(0));
        // The log line is written after the engagement request, so it gets its own wait.
        Host.await("Engagement Registered", () -> !ShadowLog.getLogsForTag("EvdaVex").isEmpty());
        ExampleHost.print("EvdaVex -> log EvdaVex: " + ShadowLog.getLogsForTag("EvdaVex").get(0).msg);

        RalbetiaModule ralbetia = new RalbetiaModule();
        ralbetia.RalbetiaModule_registerFreeApp("demo-network", "demo-app");
        ralbetia.RalbetiaModule_registerPaidApp("demo-network", "demo-app-pro");
        ralbetia.RalbetiaModule_registerEvent("tutorial_done");
        // Three requests: the free and paid app registrations and the one event.
        Host.await("Ralbetia registrations", () -> StubAdServer.requests("api.ralbetia.example").size() == 3);
        for (StubAdServer.Request r : StubAdServer.requests("api.ralbetia.example")) {
            ExampleHost.print("Ralbetia -> " + r);
        }

        final List<String> answers = new ArrayList<String>();
        RalbetiaOfferRequestListener listener = new RalbetiaOfferRequestListener() {
            @Override
            public void onIgnoreOffer(String placement) {
                answers.add(placement + ": ignored");
            }

            @Override
            public void onLoadOffer(RalbetiaOffer offer) {
                // An answer holding a list of offers is printed from its first two entries, so
                // such a list needs at least two; otherwise the single offer's own fields are
                // printed.
                if (offer.offers != null) {
                    answers.add(offer.placementId() + ": " + offer.mode + " offer of " + offer.offers.size() + " offers ("
                            + offer.offers.get(0).offerName + ", ...), the second inherits splash " + offer.offers.get(1).splashPage);
                } else {
                    answers.add(offer.placementId() + ": " + offer.mode + " offer " + offer.offerName + " (" + offer.longName + "), reward " + offer.reward);
                }
            }

            @Override
            public void onFailedToLoadOffer(String placement, int status) {
                answers.add(placement + ": failed, status " + status);
            }
        };
        // placements and outcomes are parallel arrays: each outcome is the expected prefix of the
        // answer at the same index.
        String[] placements = {"ignore", "shadow", "direct", "garden", "unavailable", "broken"};
        String[] outcomes = {"ignore: ignored", "shadow: Shadow offer", "direct: Direct offer", "garden: Garden offer",
                "unavailable: failed, status 200", "broken: failed, status 500"};
        for (String placement : placements) {
            // Every placement uses the same listener and the same one-entry map, level=1.
            RalbetiaOfferManager.requestPlacement(placement, Collections.singletonMap("level", "1"), listener);
        }
        Host.await("offer answers", () -> answers.size() == placements.length);
        // Comparing by index expects the answers in request order; startsWith leaves the text
        // after each prefix free.
        for (int i = 0; i < answers.size(); i++) {
            ExampleHost.print("requestPlacement " + answers.get(i));
            if (!answers.get(i).startsWith(outcomes[i])) throw new AssertionError("Expected " + outcomes[i]);
        }
    }
}
