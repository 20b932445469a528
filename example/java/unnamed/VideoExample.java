/*
 * Drives the AdColony extension and ChartboostModule through a scripted session on a Robolectric
 * LoaderActivity, printing each step through ExampleHost and throwing AssertionError through check
 * when an expected outcome is missing. AdColony shows start player activities, which play builds
 * and runs, and clickDialog accepts the dialogs they raise. ShadowAdColony.calls collects what
 * reached the native side, so it is cleared before each step whose result is compared.
 * StubAdServer records the tracking GETs. The Chartboost part waits with Host.await for the cache
 * to fill before showing, and waits again after the back press.
 */
package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.chartboost.sdk.Chartboost;
import com.ideaworks3d.marmalade.LoaderActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubAdServer;
import testhost.Host;

/** The example's part for the AdColony and Chartboost extensions. */
class VideoExample {
    static void run(LoaderActivity loader) {
        // calls is static and keeps its entries between runs, so it is emptied here; otherwise the
        // equality check after the offer would also see old entries.
        ShadowAdColony.calls.clear();
        AdColony ext = new AdColony();
        ext.AdColonyConfigureBegin("1.0", "app-colony");
        ext.AdColonyConfigureAddZone("vz10000000000000000001");
        ext.AdColonyConfigureAddZone("vz20000000000000000002");
        ext.AdColonyConfigureEnd();
        ExampleHost.print("AdColony configured: app " + com.jirbo.adcolony.AdColony.app_id + ", default video "
                + describe(ext));
        // describe is printed after this call to show the video state for the second zone; the
        // first zone is created again before the offer, so the offer and the shows below use that
        // zone.
        ext.AdColonyCreateVideo("vz20000000000000000002");
        ExampleHost.print("AdColonyCreateVideo(vz2...) -> " + describe(ext));
        ext.AdColonyCreateVideo("vz10000000000000000001");

        // The offer raises a dialog first; clickDialog accepts it, and that starts the player
        // activity that play then builds.
        ext.AdColonyOfferVideo(true);
        ExampleHost.print("AdColonyOfferVideo(true) dialog: " + clickDialog());
        play(loader);
        ExampleHost.print("player finished; native side got " + ShadowAdColony.calls);
        // After the video a result dialog appears; once it is accepted, the check below expects
        // the reward entry and then stop, in that order.
        ExampleHost.print("result dialog: " + clickDialog() + "; native side got " + ShadowAdColony.calls);
        check(ShadowAdColony.calls.equals(java.util.Arrays.asList("v4vc 1 Coins 25", "stop")), "offer");

        ShadowAdColony.calls.clear();
        // This show raises no offer dialog, so play follows at once; the V4VC check expects
        // exactly two native calls.
        ext.AdColonyShowVideo(false);
        play(loader);
        ExampleHost.print("AdColonyShowVideo(false) -> native side got " + ShadowAdColony.calls);
        check(ShadowAdColony.calls.size() == 2, "show V4VC");

        ShadowAdColony.calls.clear();
        ext.AdColonyShowSimpleVideo();
        play(loader);
        ExampleHost.print("AdColonyShowSimpleVideo() -> native side got " + ShadowAdColony.calls
                + ", plays now " + ext.AdColonyVideoGetPlays());
        check(ShadowAdColony.calls.equals(java.util.Arrays.asList("stop")), "simple video");
        // subList(0, 3) needs at least three recorded tracking requests; the next check expects
        // three start requests, one for each of the three videos played.
        ExampleHost.print("stub server got " + StubAdServer.requests("track.adcolony.example").size()
                + " tracking GETs, the first video's: " + StubAdServer.requests("track.adcolony.example").subList(0, 3));
        check(StubAdServer.requests("track.adcolony.example/start").size() == 3, "tracking");

        ext.AdColonyPause();
        // The flag is read between pause and resume, because resume changes it again before the
        // print.
        boolean paused = com.jirbo.adcolony.AdColony.paused;
        ext.AdColonyResume();
        ext.AdColonySetDeviceID("device-42");
        ExampleHost.print("AdColonyPause -> paused " + paused + ", AdColonyResume -> paused "
                + com.jirbo.adcolony.AdColony.paused + ", AdColonyGetDeviceID = " + ext.AdColonyGetDeviceID());

        ChartboostModule cbm = new ChartboostModule();
        cbm.ChartboostModule_init("cb-app", "cb-signature");
        Chartboost cb = Chartboost.sharedChartboost();
        cbm.ChartboostModule_cacheInterstitial("Level End");
        // Showing is only tried once the cache reports the location; Host.await polls that
        // condition until it holds.
        Host.await("the Chartboost cache", () -> cbm.ChartboostModule_hasCachedInterstitial("Level End"));
        ExampleHost.print("Chartboost init + cacheInterstitial(Level End) -> hasCached true, session started "
                + cb.started);
        cbm.ChartboostModule_showInterstitial("Level End");
        ExampleHost.print("showInterstitial(Level End) -> shown " + cb.shownLocation);
        // The check requires true from this back press while the interstitial is shown; the wait
        // that follows needs the location cached again before the second backPress and the
        // hasCached(Never) query.
        boolean back = cbm.ChartboostModule_backPress();
        Host.await("the re-cache", () -> cbm.ChartboostModule_hasCachedInterstitial("Level End"));
        ExampleHost.print("backPress = " + back + ", cached again after dismiss; second backPress = "
                + cbm.ChartboostModule_backPress() + ", hasCached(Never) = "
                + cbm.ChartboostModule_hasCachedInterstitial("Never"));
        // stopped is captured before _start sets cb.started back, so the final check sees both
        // states.
        cbm.ChartboostModule_stop();
        boolean stopped = !cb.started;
        cbm.ChartboostModule_start();
        ExampleHost.print("_stop -> stopped " + stopped + ", _start -> started " + cb.started);
        check(back && stopped && cb.started, "Chartboost");
    }

    /**
     * Joins the current video's name, amount, plays against max plays, reward availability and
     * readiness into one line for the prints.
     */
    private static String describe(AdColony ext) {
        return ext.AdColonyVideoGetName() + " amount " + ext.AdColonyVideoGetAmount() + " plays "
                + ext.AdColonyVideoGetPlays() + "/" + ext.AdColonyVideoGetMaxPlays() + " reward "
                + ext.AdColonyVideoGetIsRewardAvailable() + " ready " + ext.AdColonyVideoGetIsReady();
    }

    /** Builds the player activity that a show started, as the phone would. */
    private static void play(LoaderActivity loader) {
        // getNextStartedActivity consumes the intent, so each call to play handles exactly one
        // started player; null means the show started nothing and fails the check.
        Intent intent = shadowOf(loader).getNextStartedActivity();
        check(intent != null, "a player activity");
        try {
            // The player class is named only in the intent, so it is loaded by name and built with
            // that same intent; setup runs it through create, start and resume.
            Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup();
        } catch (ClassNotFoundException e) {
            // A class name that cannot be loaded fails the example like any failed check.
            throw new AssertionError(e);
        }
        // Idling the main looper runs the tasks the player posted, so their effects are visible
        // before the caller reads ShadowAdColony.calls.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the positive button of the dialog on screen and returns its message. */
    private static String clickDialog() {
        // A dialog must be showing; with none the latest is null and the next line throws.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message is read before the click, because the positive button dismisses the dialog.
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs what the click posted, such as the next step the dialog's answer triggers.
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    /**
     * Turns a false condition into an AssertionError naming the step, which ends the run.
     */
    private static void check(boolean ok, String what) {
        if (!ok) throw new AssertionError(what + " did not happen");
    }
}
