/*
 * Runs OrmmaAd.prepare on one instance with three inputs in turn: a script holding the _mm4rm
 * source and click variables, an empty string, and markup that already ends in the noscript block.
 * It then checks that getLayout returns the same object twice.
 */
package com.torroza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrmmaAdTest {
    /**
     * prepare appends this suffix; markup that already contains it comes back unchanged.
     */
    private static final String NOSCRIPT = "<noscript><p>No JavaScript support, or turned off.</p></noscript>";

    @Test
    public void prepareRewritesTheClickAddsNoscriptRefusesEmptyAndTheLayoutIsBuiltOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OrmmaAd ad = new OrmmaAd(new TorrozaAdView("", activity), null);
        String html = "<div><script type=\"text/javascript\">var _mm4rm_source = \"src1\"; var _mm4rm_click = \"http://c.example/1\";</script></div>";
        assertEquals(1, ad.prepare(html));
        // In the stored markup the click URL is replaced by #mm4rm=click, while getMM4RMClick
        // still returns the original URL.
        assertEquals(html.replace("http://c.example/1", "#mm4rm=click") + NOSCRIPT, ad.getHtml());
        assertEquals("src1", ad.getMM4RMSource());
        assertEquals("http://c.example/1", ad.getMM4RMClick());

        // Empty input returns -1 and keeps the markup prepared before it.
        assertEquals(-1, ad.prepare(""));
        assertEquals(html.replace("http://c.example/1", "#mm4rm=click") + NOSCRIPT, ad.getHtml());

        String withNoscript = "<p>x</p><script type=\"text/javascript\"></script>" + NOSCRIPT;
        assertEquals(1, ad.prepare(withNoscript));
        assertEquals(withNoscript, ad.getHtml());

        assertSame(ad.getLayout(activity), ad.getLayout(activity));
    }
}
