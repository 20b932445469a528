/*
 * Registers a free app, a paid app and an event through RalbetiaModule, then checks the JSON
 * bodies that reach the stub ad server. The requests arrive later, so the test waits until three
 * requests to the host are logged. It then expects the register requests in call order: the free
 * app first with paid false, the paid app second with paid true.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubAdServer;
import testhost.Host;

@RunWith(RobolectricTestRunner.class)
public class RalbetiaModuleTest {

    @Test
    public void appsAndEventsAreRegistered() throws Exception {
        Host.start();
        RalbetiaModule module = new RalbetiaModule();
        module.RalbetiaModule_registerFreeApp("net1", "freeapp");
        module.RalbetiaModule_registerPaidApp("net2", "paidapp");
        module.RalbetiaModule_registerEvent("level_done");
        Host.await("three requests", () -> StubAdServer.requests("api.ralbetia.example").size() == 3);
        List<StubAdServer.Request> register = StubAdServer.requests("api.ralbetia.example/register");
        JSONObject free = new JSONObject(register.get(0).body);
        // The three fields are joined into one string, so a single assert shows all of them when
        // it fails.
        assertEquals("net1 freeapp false", free.getString("network") + " " + free.getString("app") + " " + free.getBoolean("paid"));
        JSONObject paid = new JSONObject(register.get(1).body);
        assertEquals("net2 paidapp true", paid.getString("network") + " " + paid.getString("app") + " " + paid.getBoolean("paid"));
        JSONObject event = new JSONObject(StubAdServer.requests("api.ralbetia.example/event").get(0).body);
        assertEquals("level_done", event.getString("event"));
    }
}
