/*
 * Checks the social strip that AdHandlerLayout builds from the phone's contacts, read through
 * PhoneContactsProvider. enableSocialAd starts ContactsInitRunnable, which fills static lists of
 * contacts with and without photos in the background, so each test waits for the list sizes it
 * expects. createSocialContainer then builds the strip from those lists or returns null. The tests
 * cover the name and text size, the right photo, the READ_CONTACTS permission, the banner height
 * and the caps on the lists.
 */
package com.zaldaren.adhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ideaworks3d.marmalade.LoaderActivity;
import com.zaldaren.adhandler.AdHandlerData.ContactsInitRunnable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testhost.Host;

@RunWith(RobolectricTestRunner.class)
public class SocialAdTest {
    private LoaderActivity loader;

    @Before
    public void setUp() {
        AdHandlerDataTest.resetAdHandlerData();
        loader = Host.start();
    }

    /** The social strip's view: the container holds the strip, whose last child is the text. */
    private static ViewGroup strip(AdHandlerLayout layout) {
        // Child 0 of the container is the strip; this throws if createSocialContainer returned
        // null.
        return (ViewGroup) ((ViewGroup) layout.createSocialContainer()).getChildAt(0);
    }

    @Test
    public void stripShowsContactNameSizedByLength() {
        // Anna is added without a photo, so she goes to the list without photos and gets contact
        // id "1".
        PhoneContactsProvider.register().add("Anna", null);
        AdHandlerData.enableSocialAd(loader);
        Host.await("contacts", () -> ContactsInitRunnable.getContactWithoutPhotoList().size() == 1);

        ViewGroup strip = strip(new AdHandlerLayout(loader, "socialtest"));
        // The text is the strip's last child, whether or not a photo precedes it.
        TextView text = (TextView) strip.getChildAt(strip.getChildCount() - 1);
        String shown = text.getText().toString();
        assertTrue(shown, shown.startsWith("Anna may "));
        // below 30 characters 19 sp, else 15 sp; without a photo 1.2 times that
        assertEquals(shown.length() < 30 ? 23 : 18, text.getTextSize(), 0.01);
    }

    @Test
    public void stripShowsTheContactsOwnPhoto() {
        // Greta is contact 7 with her photo in data row 40; contact 40 (no given name) has a photo too.
        PhoneContactsProvider.register().add("7", "Greta", "40").add("40", null, "41");
        AdHandlerData.enableSocialAd(loader);
        // Contact 40 has no given name, so only Greta reaches the list with photos.
        Host.await("contacts", () -> ContactsInitRunnable.getContactWithPhotoList().size() == 1);

        ViewGroup strip = strip(new AdHandlerLayout(loader, "socialtest"));
        assertTrue(((TextView) strip.getChildAt(1)).getText().toString().startsWith("Greta "));
        ImageView photo = (ImageView) strip.getChildAt(0);
        // Width 1 is the photo of Greta's row, at index 0; a lookup of contact 40 would give width
        // 2.
        assertEquals(1, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void contactsCappedAndStripNeedsPermissionAndContacts() {
        // The height with the flag true is used as the banner-only height for comparison.
        int bannerOnly = AdHandlerData.getBannerHeight(loader, true);
        // Without READ_CONTACTS, enableSocialAd leaves social ads off and the banner height
        // unchanged.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        AdHandlerData.enableSocialAd(loader);
        assertFalse(AdHandlerData.isSocialAdEnable());
        assertEquals(bannerOnly, AdHandlerData.getBannerHeight(loader));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        PhoneContactsProvider contacts = PhoneContactsProvider.register();
        AdHandlerData.enableSocialAd(loader);
        // With the permission but no contacts, the height already includes the social place, yet
        // the layout builds no container and social stays disabled.
        assertEquals(bannerOnly + AdHandlerData.getSocialPlaceHeight(loader), AdHandlerData.getBannerHeight(loader));
        AdHandlerLayout layout = new AdHandlerLayout(loader, "socialtest");
        assertNull(layout.createSocialContainer());
        assertFalse(AdHandlerData.isSocialAdEnable());

        // A row with a photo but no given name is added first; the lists leave it out.
        contacts.add(null, "99");
        for (int i = 0; i < 45; i++) contacts.add("Photo" + i, String.valueOf(100 + i));
        for (int i = 0; i < 25; i++) contacts.add("Plain" + i, null);
        AdHandlerData.enableSocialAd(loader);
        // 45 contacts with photos and 25 without are capped at 40 and 20.
        Host.await("contacts", () -> ContactsInitRunnable.getContactWithPhotoList().size() == 40
                && ContactsInitRunnable.getContactWithoutPhotoList().size() == 20);
        // The same layout that returned null now builds a strip, and with photo contacts present
        // the strip opens with an image.
        assertTrue(strip(layout).getChildAt(0) instanceof ImageView);
    }
}
