/*
 * Opens the popup through AdHandlerData.showPopup and builds the started intent into a
 * PopupActivity, then drives its buttons with touches. With a config loaded, the popup stacks the
 * banners that loaded and OK passes its touch to the first of them. Without banners, OK opens a
 * store search, and the title size is checked on a dense screen. Static AdHandlerData state is
 * reset before each test starts the host.
 */
package com.zaldaren.adhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ideaworks3d.marmalade.LoaderActivity;
import com.zaldaren.adhandler.obj.PopupActivity;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testhost.Host;

@RunWith(RobolectricTestRunner.class)
public class PopupActivityTest {
    private LoaderActivity loader;

    @Before
    public void setUp() {
        // Clears AdHandlerData's static state before the host starts, so nothing from an earlier
        // test reaches the popup.
        AdHandlerDataTest.resetAdHandlerData();
        loader = Host.start();
    }

    /** The popup built from the intent that showPopup started. */
    private PopupActivity openPopup() {
        // showPopup only records the start intent; the popup is built from that exact intent, with
        // the full lifecycle run by setup().
        AdHandlerData.showPopup(loader);
        Intent started = shadowOf(loader).getNextStartedActivity();
        assertEquals(PopupActivity.class.getName(), started.getComponent().getClassName());
        // Only the NEW_TASK bit is checked; other flags may be set as well.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        return Robolectric.buildActivity(PopupActivity.class, started).setup().get();
    }

    private static View button(PopupActivity popup, String text) {
        ArrayList<View> found = new ArrayList<View>();
        // Searches the whole window for a view whose text matches; get(0) throws when none is
        // found.
        popup.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    /** A tap: down, move, up. */
    private static void touch(View view) {
        // Event times are 0, and all three events land at (5, 5) in the view.
        for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP })
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, 5, 0));
    }

    @Test
    public void popupStacksBannersAndOkTouchesTheFirst() {
        boolean[] ready = { false };
        // Any other message sets ready back to false, so the wait ends only while the last message
        // is CONFIG_READY.
        AdHandlerData.setListener(new Handler(msg -> ready[0] = msg.what == AdHandlerData.CONFIG_READY));
        AdHandlerData.fetchConfig(loader, "datatest");
        Host.await("config", () -> ready[0]);
        PopupActivity popup = openPopup();
        // Ids 2 and 1 are the banner container and the title that PopupActivity gives them.
        ViewGroup banners = popup.findViewById(2);
        // AdMob and MoPub answer, Millennial (empty id) fails
        Host.await("two banners", () -> banners.getChildCount() == 2);
        assertTrue(((TextView) popup.findViewById(1)).getText().length() > 0);
        int top0 = ((RelativeLayout.LayoutParams) banners.getChildAt(0).getLayoutParams()).topMargin;
        int top1 = ((RelativeLayout.LayoutParams) banners.getChildAt(1).getLayoutParams()).topMargin;
        // Banners are stacked: the second's top margin is the first's plus the first banner's
        // height.
        assertEquals(banners.getChildAt(0).getLayoutParams().height, top1 - top0);

        View firstAd = ((ViewGroup) banners.getChildAt(0)).getChildAt(0);
        boolean[] touched = { false };
        // The listener returns true and so consumes the touch; it only records that OK forwarded
        // its touch to this ad view.
        firstAd.setOnTouchListener((v, e) -> touched[0] = true);
        touch(button(popup, "OK"));
        assertTrue(touched[0]);
        // With a banner present, OK starts no store search.
        assertNull(shadowOf(popup).getNextStartedActivity());

        button(popup, "Cancel").performClick();
        assertTrue(popup.isFinishing());
    }

    @Test
    public void okWithoutBannerOpensStoreSearch() {
        // No config is fetched here, so the popup has no banners.
        PopupActivity popup = openPopup();
        touch(button(popup, "OK"));
        Intent store = shadowOf(popup).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("market://search"));
        // Down, move and up are all dispatched, yet only one store search starts.
        assertNull("one store search a tap", shadowOf(popup).getNextStartedActivity());
    }

    @Test
    public void titleIsFifteenDpOnADenseScreen() {
        // xhdpi has a density of 2, so a 15 dp title is 30 px, within 0.5.
        RuntimeEnvironment.setQualifiers("xhdpi");
        TextView title = openPopup().findViewById(1);
        assertEquals(30f, title.getTextSize(), 0.5f);
    }
}
