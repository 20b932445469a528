/*
 * Calls AdHandlerManager.fetchConfig directly against the stub server and checks both what it
 * parses and what it stores. One test reads the served config into networks, extra settings and
 * the first interstitial network. The other shows that a failing server keeps an expired config
 * already stored in shared preferences, and that with no config there is no network.
 */
package com.zaldaren.adhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zaldaren.adhandler.obj.Adnetwork;

import java.lang.ref.WeakReference;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubAdServer;

@RunWith(RobolectricTestRunner.class)
public class AdHandlerManagerTest {

    @Before
    public void startServer() {
        // Starting the server and clearing its log in each test makes every request count start at
        // zero.
        StubAdServer.start();
        StubAdServer.clearLog();
    }

    @Test
    public void fetchConfigParsesServedConfigIntoSortedNetworksAndExtra() {
        Context context = RuntimeEnvironment.getApplication();
        AdHandlerManager manager = new AdHandlerManager(new WeakReference<Context>(context), "fetchtest", 320, 50, "1.0");

        manager.fetchConfig();

        assertEquals(1, StubAdServer.requests("config.adserver.example/sdk/?app=fetchtest").size());
        List<Adnetwork> networks = manager.getNetworks();
        assertEquals(3, networks.size());
        // The expected order is the one fetchConfig sorts the served networks into, not the order
        // of their ids: 102, then 101, then 107.
        assertEquals(102, networks.get(0).id);
        assertEquals(101, networks.get(1).id);
        assertEquals("admob-banner", networks.get(1).param1);
        assertEquals(107, networks.get(2).id);
        assertEquals(30, manager.getExtra().refreshRate);
        assertTrue(manager.getExtra().testMode);
        // The first interstitial network comes from the served inetworks list.
        assertEquals(101, manager.getFirstInterNetworkID());
    }

    @Test
    public void serverErrorKeepsTheExpiredCachedConfigAndNoConfigGivesNoNetwork() {
        Context context = RuntimeEnvironment.getApplication();
        AdHandlerManager manager = new AdHandlerManager(new WeakReference<Context>(context), "errpage", 320, 50, "1.0");
        // Before any config is fetched or stored, the manager has no network.
        assertNull(manager.getNetwork());
        String good = "{\"extra\":{\"refresh_rate\":45},\"networks\":[{\"id\":101,\"priority\":1,\"keywords\":\"\","
                + "\"location\":false,\"param1\":\"p\"}],\"inetworks\":[]}";
        // Stores a valid config with a timestamp 21 minutes old, so fetchConfig treats it as
        // expired and still asks the server.
        context.getSharedPreferences("errpage", Context.MODE_PRIVATE).edit().putString("xim_config", good)
                .putLong("xim_timestamp", System.currentTimeMillis() - 21 * 60 * 1000).commit();

        manager.fetchConfig();

        // The server's error answer leaves the stored config string untouched, and the manager
        // serves network 101 and refresh rate 45 from it.
        assertEquals(1, StubAdServer.requests("config.adserver.example/sdk/?app=errpage").size());
        assertEquals(good, context.getSharedPreferences("errpage", Context.MODE_PRIVATE).getString("xim_config", null));
        assertEquals(101, manager.getNetwork().id);
        assertEquals(45, manager.getExtra().refreshRate);
    }
}
