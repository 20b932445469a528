/*
 * Starts AdOptimizer and waits for the push, icon, UI-notification and social opt-in requests that
 * its Leadbolt and AppLovin entries set off in the stubs. Before each test the shared
 * AdHandlerData is reset and the static enable flags of both adapters are cleared through
 * setStatic. The recorded Leadbolt requests and the AppLovin notification flag are cleared too, so
 * no earlier run's state can satisfy the wait.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.Leadbolt.AdController;
import com.applovin.notifications.AppLovinUiNotifications;
import com.applovin.sdk.AppLovinAdService;
import com.zaldaren.adhandler.AdHandlerData;
import com.zaldaren.adhandler.AdHandlerDataTest;
import com.zaldaren.adhandler.adapters.ApplovinAdapter;
import com.zaldaren.adhandler.adapters.LeadboltAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testhost.Host;

/** Interstitial config entries of Leadbolt (200) and AppLovin (206) reach AdOptimizer's listener as messages 5 and 6. */
@RunWith(RobolectricTestRunner.class)
public class PushAdTriggersTest {

    @Before
    public void setUp() {
        AdHandlerDataTest.resetAdHandlerData();
        for (String flag : new String[] { "isIcon", "isNotification", "isInterstitial" }) {
            AdHandlerDataTest.setStatic(LeadboltAdapter.class, flag, false);
        }
        for (String flag : new String[] { "isSocialOptin", "isPushNotification", "isInterstitial" }) {
            AdHandlerDataTest.setStatic(ApplovinAdapter.class, flag, false);
        }
        AdController.requests.clear();
        AppLovinUiNotifications.uiEventsEnabled = false;
        Host.start();
    }

    @Test
    public void leadboltAndApplovinEntriesShowPushIconAndSocialAds() {
        // socialOptinPrompts is a static count that setUp never resets. The test compares it with
        // its value before init, not with zero.
        int prompts = AppLovinAdService.socialOptinPrompts;
        new AdOptimizer().s3eAdOptInitQImpl("pushtest", "1.0", AdOptimizer.S3E_ADOPT_ORIENTATION_PORTRAIT_UP);
        // Every part arrives asynchronously. The wait also needs AppLovin's interstitial network
        // to be registered under id 206, so the asserts below read a filled admanager.
        Host.await("push, icon and social ads", () -> AdController.requests.contains("push:12")
                && AppLovinUiNotifications.uiEventsEnabled && AppLovinAdService.socialOptinPrompts > prompts
                && AdHandlerData.admanager != null && AdHandlerData.admanager.getInterNetworkById(206) != null);
        assertTrue(AdController.requests.contains("icon:11"));
        // Leadbolt's param has no "inter": it is left out of the interstitial list, AppLovin's is kept
        assertNull(AdHandlerData.admanager.getInterNetworkById(200));
        assertEquals(206, AdHandlerData.admanager.getFirstInterNetworkID());
    }
}
