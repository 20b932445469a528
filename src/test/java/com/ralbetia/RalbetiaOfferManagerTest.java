/*
 * Robolectric tests of RalbetiaOfferManager.requestPlacement against placements that StubAdServer
 * answers. Each request carries a level parameter, the listener turns every callback into a text
 * line, and request waits for the first line and returns it. The tests check the signed POST body,
 * how status and mode choose between the ignore, offer and failure callbacks, and how garden items
 * take over the garden's splash page.
 */
package com.ralbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubAdServer;
import testhost.Host;

@RunWith(RobolectricTestRunner.class)
public class RalbetiaOfferManagerTest {
    /**
     * answers gets one line per callback in arrival order and is cleared by each request; offers
     * only grows within a test, so offers.get(0) is the first offer the test loaded.
     */
    private final List<String> answers = new ArrayList<String>();
    private final List<RalbetiaOffer> offers = new ArrayList<RalbetiaOffer>();

    private final RalbetiaOfferRequestListener listener = new RalbetiaOfferRequestListener() {
        @Override
        public void onIgnoreOffer(String placement) {
            answers.add("ignore " + placement);
        }

        @Override
        public void onLoadOffer(RalbetiaOffer offer) {
            offers.add(offer);
            answers.add("offer " + offer.placementId());
        }

        @Override
        public void onFailedToLoadOffer(String placement, int status) {
            answers.add("failed " + placement + " " + status);
        }
    };

    @Before
    public void start() {
        // JUnit makes a new instance for each test, so both lists start empty; only the host is
        // started here.
        Host.start();
    }

    private String request(String placement) {
        answers.clear();
        RalbetiaOfferManager.requestPlacement(placement, Collections.singletonMap("level", "3"), listener);
        // Only the first answer is returned; if a request produced several callbacks, the others
        // would stay unseen.
        Host.await("answer for " + placement, () -> !answers.isEmpty());
        return answers.get(0);
    }

    @Test
    public void placementRequestIsSignedAndAnOfferLoads() throws Exception {
        assertEquals("offer shadow", request("shadow"));
        // The request body is JSON: the placement goes in placement_tag, the extra parameters
        // become top-level keys, and a signature field is present but its value is not checked
        // here.
        JSONObject posted = new JSONObject(StubAdServer.requests("api.ralbetia.example/request").get(0).body);
        assertEquals("shadow", posted.getString("placement_tag"));
        assertEquals("3", posted.getString("level"));
        assertTrue(posted.has("signature"));
        RalbetiaOffer offer = offers.get(0);
        assertEquals(RalbetiaOffer.OfferMode.Shadow, offer.mode);
        assertEquals("ralbetia_shadow_banner", offer.resourceName);
        assertEquals("StarFarm", offer.offerName);
        assertEquals("StarFarm - grow your own galaxy", offer.longName);
        assertEquals("50 coins", offer.reward);
    }

    @Test
    public void statusModeAndHttpErrorsDecideTheAnswer() {
        // A successful HTTP 200 does not always mean an offer: unavailable comes back as a failure
        // with status 200, while broken reports the server's 500.
        assertEquals("ignore ignore", request("ignore"));
        assertEquals("offer direct", request("direct"));
        // The ignore answer added no offer, so index 0 is the direct offer.
        assertEquals(RalbetiaOffer.OfferMode.Direct, offers.get(0).mode);
        assertNull(offers.get(0).resourceName);
        assertEquals("PuzzleQuest", offers.get(0).offerName);
        assertEquals("failed unavailable 200", request("unavailable"));
        assertEquals("failed broken 500", request("broken"));
    }

    @Test
    public void gardenItemsInheritTheGardenSplashPageWhenTheyHaveNone() {
        assertEquals("offer garden", request("garden"));
        RalbetiaOffer garden = offers.get(0);
        assertEquals(RalbetiaOffer.OfferMode.Garden, garden.mode);
        assertEquals(3, garden.offers.size());
        // The first item keeps its own splash page, the second has none and carries the garden's,
        // and the third reports the garden's placement id.
        assertEquals("http://api.ralbetia.example/splash/riverrun.html", garden.offers.get(0).splashPage);
        assertEquals(garden.splashPage, garden.offers.get(1).splashPage);
        assertEquals("WordWell", garden.offers.get(1).offerName);
        assertEquals("ralbetia_shadow_tile", garden.offers.get(1).resourceName);
        assertEquals("garden", garden.offers.get(2).placementId());
    }
}
