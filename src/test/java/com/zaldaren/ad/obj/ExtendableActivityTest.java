/*
 * One test starts ExtendableActivity with a URL and a user agent in its intent. It checks that the
 * WebView loaded that URL with that agent, that an ordinary link loads in the same WebView, and
 * that a market: link finishes the activity and opens a VIEW intent.
 */
package com.zaldaren.ad.obj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExtendableActivityTest {

    @Test
    public void loadsTheUrlWithTheUserAgentFollowsLinksAndMarketLinksLeave() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExtendableActivity.class)
                .putExtra(ExtendableActivity.URL_MESSAGE, "http://opt.adserver.example/internal/go/?ad=1")
                .putExtra(ExtendableActivity.UA_MESSAGE, "zaldaren-ua");
        ExtendableActivity activity = Robolectric.buildActivity(ExtendableActivity.class, intent).setup().get();
        // The WebView is taken as the first child of the content frame.
        WebView web = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://opt.adserver.example/internal/go/?ad=1", shadowOf(web).getLastLoadedUrl());
        assertEquals("zaldaren-ua", web.getSettings().getUserAgentString());

        // true means the client handled the link itself, and the last loaded URL shows it loaded
        // the link in place.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://opt.adserver.example/page2"));
        assertEquals("http://opt.adserver.example/page2", shadowOf(web).getLastLoadedUrl());

        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=com.example"));
        assertTrue(activity.isFinishing());
        // Runs the posted work on the main looper before the started activity is read from the
        // application.
        shadowOf(Looper.getMainLooper()).idle();
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.example", market.getDataString());
        // The market link is never loaded into the WebView, so page2 stays the last URL.
        assertEquals("http://opt.adserver.example/page2", shadowOf(web).getLastLoadedUrl());
    }
}
