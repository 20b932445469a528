/*
 * Drives DownloadsTrackingTools and EvdaVex on a loader that Robolectric started, and checks the
 * requests they leave on the stub ad server. phoneIds sets the IMEI, Android id and Wi-Fi MAC
 * through Robolectric shadows. awaitOne waits for a request whose URL contains the given part and
 * insists it is the only one. md5 recomputes the signatures that EvdaVex requests carry. The
 * server log is cleared between calls, so each awaitOne sees only the newest request.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.ideaworks3d.marmalade.LoaderActivity;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;

import stubserver.StubAdServer;
import testhost.Host;

/** DownloadsTrackingTools and EvdaVex as the Marmalade loader calls them. */
@RunWith(RobolectricTestRunner.class)
public class TrackingToolsTest {
    private LoaderActivity loader;

    @Before
    public void start() {
        loader = Host.start();
        // Clears the captured Android log, so tag lookups below see only this test's entries.
        ShadowLog.clear();
    }

    /**
     * Any argument may be null, which sets up a phone that lacks that id.
     */
    private void phoneIds(String imei, String androidId, String mac) {
        shadowOf((TelephonyManager) loader.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
        Settings.Secure.putString(loader.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        WifiManager wifi = (WifiManager) loader.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi.getConnectionInfo()).setMacAddress(mac);
    }

    private static StubAdServer.Request awaitOne(String urlPart) {
        Host.await(urlPart, () -> !StubAdServer.requests(urlPart).isEmpty());
        List<StubAdServer.Request> found = StubAdServer.requests(urlPart);
        // Exactly one request: a second one to the same URL would mean a call was sent twice.
        assertEquals(1, found.size());
        return found.get(0);
    }

    @Test
    public void installReportCarriesTheDeviceIdsThatExist() {
        phoneIds("356938035643809", "a1b2c3", "00:11:22:aa:bb:cc");
        DownloadsTrackingTools tools = new DownloadsTrackingTools();
        tools.DTT_sendReport("app42");
        // The ids follow appid in the order device_id, android_id, mac_address, and each colon of
        // the MAC is URL-encoded as %3A.
        assertEquals("appid=app42&device_id=356938035643809&android_id=a1b2c3&mac_address=00%3A11%3A22%3Aaa%3Abb%3Acc",
                awaitOne("service.sponsorpay.com/installs").query);

        // Without this, awaitOne would find both install reports and fail its one-request check.
        StubAdServer.clearLog();
        phoneIds(null, null, null);
        tools.DTT_sendReport("app43");
        // With all three ids null only appid is sent, so a missing id is dropped, not sent empty.
        assertEquals("appid=app43", awaitOne("service.sponsorpay.com/installs").query);

        tools.DTT_writeString("hello");
        // writeString logs its argument under the tag DTT.
        assertEquals("hello", ShadowLog.getLogsForTag("DTT").get(0).msg);
    }

    @Test
    public void engagementIsRegisteredWithTheSignedUuidOfThePhone() throws Exception {
        phoneIds("356938035643809", "a1b2c3", null);
        EvdaVex evdaVex = new EvdaVex();
        evdaVex.EvdaVex_init();
        evdaVex.EvdaVex_registerEvent(7);
        StubAdServer.Request r = awaitOne("d1.evdavex.com/redeem_android.php");
        assertEquals("356938035643809", r.param("uuid"));
        assertEquals("a1b2c3", r.param("sid"));
        assertEquals("356938035643809 3 YOUR_APP_ID", r.param("imei") + " " + r.param("v") + " " + r.param("appid"));
        assertEquals("7", r.param("actionid"));
        // k signs the uuid followed by the secret string. actionidk puts the action number between
        // the uuid and the secret, so uuid 356938035643809 and action 7 give 3569380356438097
        // followed by the secret.
        assertEquals(md5("356938035643809YOUR_SITE_SECRET"), r.param("k"));
        assertEquals(md5("3569380356438097YOUR_SITE_SECRET"), r.param("actionidk"));
        Host.await("Engagement Registered", () -> !ShadowLog.getLogsForTag("EvdaVex").isEmpty());

        // Without an IMEI the serial number stands for the device, without both the Android id.
        phoneIds(null, "a1b2c3", null);
        ShadowSystemProperties.override("ro.serialno", "SER9");
        assertEquals("SER9", registerAndGetUuid(evdaVex, 8));
        // An empty serial counts as missing, so the uuid falls back to the Android id.
        ShadowSystemProperties.override("ro.serialno", "");
        assertEquals("a1b2c3", registerAndGetUuid(evdaVex, 9));
        // Without the phone-state permission the IMEI is skipped and the rest still signs the request.
        shadowOf((TelephonyManager) loader.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        phoneIds("356938035643809", "a1b2c3", null);
        assertEquals("a1b2c3", registerAndGetUuid(evdaVex, 10));
    }

    /**
     * Sends one event for the action, checks both signatures against the uuid it carried, and
     * returns that uuid. Callers then only compare which id was chosen.
     */
    private static String registerAndGetUuid(EvdaVex evdaVex, int action) throws Exception {
        StubAdServer.clearLog();
        evdaVex.EvdaVex_init();
        evdaVex.EvdaVex_registerEvent(action);
        StubAdServer.Request r = awaitOne("d1.evdavex.com/redeem_android.php");
        assertEquals(md5(r.param("uuid") + action + "YOUR_SITE_SECRET"), r.param("actionidk"));
        assertEquals(md5(r.param("uuid") + "YOUR_SITE_SECRET"), r.param("k"));
        return r.param("uuid");
    }

    private static String md5(String s) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes());
        // Sign 1 makes BigInteger read the digest as positive even when its top bit is set. %032X
        // restores the leading zeros that the number drops and prints 32 upper-case hex digits.
        return String.format("%032X", new BigInteger(1, digest));
    }
}
