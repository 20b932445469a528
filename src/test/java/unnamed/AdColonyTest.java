/*
 * Tests the video-reward extension ext against ShadowAdColony, whose calls list records reward and
 * stop callbacks as strings. configure starts the host, clears the recorded calls and resets the
 * static video_playing flag of AdColonyVideoAd. It then configures version "1.0", app "app-colony"
 * and the zones COINS and GEMS; afterwards the current video is the one named "Coins", until a
 * test calls AdColonyCreateVideo. A show starts an activity, so playStartedVideo builds that
 * activity by hand. clickDialog presses the positive button of the offer and reward dialogs.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.ideaworks3d.marmalade.LoaderActivity;
import com.jirbo.adcolony.AdColonyVideoAd;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubAdServer;
import testhost.Host;

@RunWith(RobolectricTestRunner.class)
public class AdColonyTest {
    /**
     * Zone ids passed to AdColonyConfigureAddZone and matched in the tracking request URLs.
     */
    private static final String COINS = "vz10000000000000000001", GEMS = "vz20000000000000000002";
    private LoaderActivity loader;
    private AdColony ext;

    @Before
    public void configure() throws Exception {
        loader = Host.start();
        ShadowAdColony.calls.clear();
        // video_playing is private and static; if an earlier test left it true, this test's first
        // show would be refused, so reflection resets it.
        java.lang.reflect.Field playing = AdColonyVideoAd.class.getDeclaredField("video_playing");
        playing.setAccessible(true);
        playing.set(null, false);
        ext = new AdColony();
        ext.AdColonyConfigureBegin("1.0", "app-colony");
        ext.AdColonyConfigureAddZone(COINS);
        ext.AdColonyConfigureAddZone(GEMS);
        ext.AdColonyConfigureEnd();
    }

    /** Builds the player activity that the last show started, as the phone would; false when none. */
    private boolean playStartedVideo() throws Exception {
        // getNextStartedActivity consumes the intent, so a later call returns null unless another
        // show started something; that is how a refused show is detected.
        Intent intent = shadowOf(loader).getNextStartedActivity();
        if (intent == null) return false;
        // The activity class named in the intent is built with that intent, then the looper is
        // idled so the callbacks it posts at the end of playback run.
        Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    /** Clicks the positive button of the dialog on screen; returns the dialog's message. */
    private static String clickDialog() {
        // A dialog must be showing; with none, the lookup below fails with an exception.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    @Test
    public void offerWithPostPopupPlaysAwardsThenStops() throws Exception {
        assertEquals("app-colony", com.jirbo.adcolony.AdColony.app_id);
        assertEquals("Coins", ext.AdColonyVideoGetName());

        // With the post-popup flag the order is offer dialog, video, reward dialog; the stop call
        // is recorded only after the reward dialog is dismissed.
        ext.AdColonyOfferVideo(true);
        assertEquals("Watch a short video to earn 25 Coins.", clickDialog());
        assertTrue(playStartedVideo());
        assertEquals(Arrays.asList("v4vc 1 Coins 25"), ShadowAdColony.calls);
        assertEquals("You earned 25 Coins.", clickDialog());
        assertEquals(Arrays.asList("v4vc 1 Coins 25", "stop"), ShadowAdColony.calls);
        assertEquals(3, ext.AdColonyVideoGetPlays());

        List<StubAdServer.Request> start = StubAdServer.requests("track.adcolony.example/start?zone=" + COINS);
        assertEquals(1, start.size());
        // The start tracking request must carry a ten-digit ts and a numeric r.
        assertTrue(start.get(0).param("ts").matches("\\d{10}") && start.get(0).param("r").matches("\\d+"));
        // Complete and reward requests must number two together, however they split.
        assertEquals(2, StubAdServer.requests("track.adcolony.example/complete?zone=" + COINS).size()
                + StubAdServer.requests("track.adcolony.example/reward?zone=" + COINS).size());
        assertFalse(StubAdServer.requests("ADCOLONY").size() > 0);
    }

    @Test
    public void gettersSecondBeginPauseResumeAndDeviceId() {
        // An instance that was never configured answers null or -1 from every getter and false
        // from both flags.
        AdColony fresh = new AdColony();
        assertNull(fresh.AdColonyVideoGetName());
        assertEquals(-1, fresh.AdColonyVideoGetAmount());
        assertEquals(-1, fresh.AdColonyVideoGetPlays());
        assertEquals(-1, fresh.AdColonyVideoGetMaxPlays());
        assertFalse(fresh.AdColonyVideoGetIsRewardAvailable() || fresh.AdColonyVideoGetIsReady());

        // A second Begin after configuration is ignored: version, app id and zones keep their
        // first values.
        ext.AdColonyConfigureBegin("2.0", "other-app");
        assertEquals("1.0 app-colony [" + COINS + ", " + GEMS + "]",
                ext.m_pAppVersion + " " + ext.m_pAppID + " " + ext.m_pZones);

        // Switching to GEMS changes all four values: name Gems, amount 1, plays 1, max plays 2.
        ext.AdColonyCreateVideo(GEMS);
        assertEquals("Gems 1 1 2", ext.AdColonyVideoGetName() + " " + ext.AdColonyVideoGetAmount() + " "
                + ext.AdColonyVideoGetPlays() + " " + ext.AdColonyVideoGetMaxPlays());
        assertTrue(ext.AdColonyVideoGetIsRewardAvailable() && ext.AdColonyVideoGetIsReady());

        ext.AdColonyPause();
        assertTrue(com.jirbo.adcolony.AdColony.paused);
        ext.AdColonyResume();
        assertFalse(com.jirbo.adcolony.AdColony.paused);
        ext.AdColonySetDeviceID("device-42");
        assertEquals("device-42", ext.AdColonyGetDeviceID());
    }

    @Test
    public void showWithoutDialogsSimpleVideoAndRefusedSecondShow() throws Exception {
        // Without dialogs the show starts the video at once; the reward and the stop are recorded
        // after playback.
        ext.AdColonyShowVideo(false);
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(playStartedVideo());
        assertEquals(Arrays.asList("v4vc 1 Coins 25", "stop"), ShadowAdColony.calls);

        ShadowAdColony.calls.clear();
        ext.AdColonyShowSimpleVideo();
        ext.AdColonyShowSimpleVideo();
        ext.AdColonyShowSimpleVideo(); // refused as well: the second refusal left the video playing
        assertTrue(playStartedVideo());
        assertFalse(playStartedVideo());
        // A simple video records only stops, one for each of the three calls, and no reward.
        assertEquals(Arrays.asList("stop", "stop", "stop"), ShadowAdColony.calls);
        assertEquals(3, ext.AdColonyVideoGetPlays());
    }

    @Test
    public void cappedRewardShowsMaxedOutAndUnavailableV4VCOnlyStops() throws Exception {
        // GEMS starts at 1 play of 2, so this play reaches the cap and the reward is no longer
        // available.
        ext.AdColonyCreateVideo(GEMS);
        ext.AdColonyShowVideo(false);
        playStartedVideo();
        assertEquals(Arrays.asList("v4vc 1 Gems 1", "stop"), ShadowAdColony.calls);
        assertFalse(ext.AdColonyVideoGetIsRewardAvailable());

        ext.AdColonyOfferVideo(true);
        // Offering a capped video shows the maxed-out message instead of the offer.
        assertEquals("You have earned every video reward for today.", clickDialog());

        ShadowAdColony.calls.clear();
        // Showing it anyway starts no activity and records only a stop.
        ext.AdColonyShowVideo(false);
        assertFalse(playStartedVideo());
        assertEquals(Arrays.asList("stop"), ShadowAdColony.calls);
    }
}
