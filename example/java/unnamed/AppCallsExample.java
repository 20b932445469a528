/*
 * Plays the app's side of the library. After resetting the static AdHandlerData state, run goes
 * through interstitials, the popup activity, the social strip built from phone contacts, the
 * first-start and device-info statistics and the test-build log, checking each outcome. A single
 * listener records every message as "what:arg1". For the Leadbolt and AppLovin message codes it
 * also shows that network's push ads on the loader, so the checks on AdController.requests and
 * AppLovinUiNotifications depend on it. The helpers find a popup view by its text, read a banner
 * slot's text, and turn a failed check into an AssertionError.
 */
package unnamed;

import static unnamed.ExampleHost.print;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Leadbolt.AdController;
import com.applovin.notifications.AppLovinUiNotifications;
import com.applovin.sdk.AppLovinAdService;
import com.google.ads.InterstitialAd;
import com.ideaworks3d.marmalade.LoaderActivity;
import com.millennialmedia.android.MMAdView;
import com.zaldaren.adhandler.AdHandlerData;
import com.zaldaren.adhandler.AdHandlerLayout;
import com.zaldaren.adhandler.PhoneContactsProvider;
import com.zaldaren.adhandler.adapters.ApplovinAdapter;
import com.zaldaren.adhandler.adapters.LeadboltAdapter;
import com.zaldaren.adhandler.obj.PopupActivity;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import stubserver.StubAdServer;
import testhost.Host;

/** The example's part for the app's interstitial, popup, social and statistics calls. */
class AppCallsExample {
    static void run(LoaderActivity loader) {
        // These fields and both contact lists are static, so they are emptied before anything
        // reads them; the contact wait below needs both lists empty to end at exactly 2.
        AdHandlerData.admanager = null;
        AdHandlerData.interstitialAdapter = null;
        AdHandlerData.setNetworks(null);
        AdHandlerData.setInterNetworks(null);
        AdHandlerData.ContactsInitRunnable.getContactWithPhotoList().clear();
        AdHandlerData.ContactsInitRunnable.getContactWithoutPhotoList().clear();

        // The app's test-build log and its listener, which shows Leadbolt's and AppLovin's push ads when told to
        TextView log = new TextView(loader);
        // The TextView handed to testBuild is the log that addText fills and clearLog empties at
        // the end of run.
        AdHandlerData.testBuild(log);
        List<String> messages = new ArrayList<String>();
        AdHandlerData.setListener(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what + ":" + msg.arg1);
                if (msg.what == AdHandlerData.INTER_AD_LEADBOLT) LeadboltAdapter.showPushAndIconAds(loader);
                if (msg.what == AdHandlerData.INTER_AD_APPLOVIN) ApplovinAdapter.showPushAndSocialAds(loader);
            }
        });

        // Interstitials
        AdHandlerData.fetchConfig(loader, "appcalls");
        // Called without an id, so the library chooses the interstitial; the wait expects the
        // ready message for 101.
        AdHandlerData.prepareInterstitialAd(loader);
        Host.await("the first interstitial", () -> messages.contains("1:101"));
        // The count is read before showInterstitialAd, so the check can ask for exactly one more
        // showing.
        int admobShown = InterstitialAd.shownCount;
        AdHandlerData.showInterstitialAd();
        print("fetchConfig(appcalls) + prepareInterstitialAd: listener got (what:arg1) " + messages
                + "; showInterstitialAd -> AdMob interstitials shown " + admobShown + " -> " + InterstitialAd.shownCount);
        print("Leadbolt icon/push requests " + AdController.requests + ", AppLovin push UI events "
                + AppLovinUiNotifications.uiEventsEnabled + ", social opt-in prompts " + AppLovinAdService.socialOptinPrompts);
        // All three must hold: one more AdMob showing, a "push:2" entry in AdController.requests
        // and AppLovin's UI events on, the last two coming from the listener's branches.
        check(InterstitialAd.shownCount == admobShown + 1 && AdController.requests.contains("push:2")
                && AppLovinUiNotifications.uiEventsEnabled, "interstitial and push ads");
        // This time the id is given, and the wait is for that id's ready message, "1:102".
        AdHandlerData.prepareInterstitialAd(loader, 102);
        Host.await("Millennial's interstitial", () -> messages.contains("1:102"));
        int mmShown = MMAdView.interstitialsShown;
        AdHandlerData.showInterstitialAd();
        print("prepareInterstitialAd(102) + show -> Millennial interstitials shown " + mmShown + " -> "
                + MMAdView.interstitialsShown + "; getInterstitialAdapter = "
                + AdHandlerData.getInterstitialAdapter(loader).getClass().getSimpleName());
        check(MMAdView.interstitialsShown == mmShown + 1, "interstitial by id");

        // Popup
        AdHandlerData.showPopup(loader);
        // Robolectric records the started intent instead of launching anything, so the popup is
        // built from that intent by hand; the printout checks it carries FLAG_ACTIVITY_NEW_TASK.
        Intent started = Shadows.shadowOf(loader).getNextStartedActivity();
        PopupActivity popup = Robolectric.buildActivity(PopupActivity.class, started).setup().get();
        // Views are looked up by the ids the popup gives them; the wait needs both banners in the
        // container found by id 2.
        ViewGroup banners = popup.findViewById(2);
        Host.await("the popup's banners", () -> banners.getChildCount() == 2);
        ViewGroup first = (ViewGroup) banners.getChildAt(0);
        boolean[] touched = { false };
        // The listener on the first banner's view records whether the touch on OK is passed on to
        // it.
        first.getChildAt(0).setOnTouchListener((v, e) -> touched[0] = true);
        // OK gets a raw ACTION_DOWN at (5, 5) rather than a click, and the check needs that touch
        // to reach the first banner.
        find(popup, "OK").dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Cancel is clicked, and the check needs the popup to be finishing afterwards.
        find(popup, "Cancel").performClick();
        print("showPopup started " + started.getComponent().getShortClassName() + " (NEW_TASK "
                + ((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) + "): title \""
                + ((TextView) popup.findViewById(1)).getText() + "\", banners " + text(first) + " / "
                + text((ViewGroup) banners.getChildAt(1)) + "; OK touched the first banner " + touched[0]
                + ", Cancel finished it " + popup.isFinishing());
        check(touched[0] && popup.isFinishing(), "popup");

        // Social strip, the host playing the phone's contacts
        PhoneContactsProvider.register().add("Anna", null).add("Ben", "7");
        AdHandlerData.enableSocialAd(loader);
        Host.await("the contacts", () -> AdHandlerData.ContactsInitRunnable.getContactWithPhotoList().size()
                + AdHandlerData.ContactsInitRunnable.getContactWithoutPhotoList().size() == 2);
        // The strip is the first child of the container from createSocialContainer; its last child
        // is the text, and a child count of 2 is printed as the photo being present.
        View strip = ((ViewGroup) new AdHandlerLayout(loader, "appcalls").createSocialContainer()).getChildAt(0);
        TextView social = (TextView) ((ViewGroup) strip).getChildAt(((ViewGroup) strip).getChildCount() - 1);
        print("enableSocialAd + createSocialContainer: \"" + social.getText() + "\" at " + social.getTextSize()
                + " px, photo " + (((ViewGroup) strip).getChildCount() == 2) + "; banner height "
                + AdHandlerData.getBannerHeight(loader, true) + " + social " + AdHandlerData.getSocialPlaceHeight(loader)
                + " = " + AdHandlerData.getBannerHeight(loader));
        check(AdHandlerData.isSocialAdEnable(), "social strip");

        // First-start statistic, device info (the host playing the phone's ids), test-build log
        Shadows.shadowOf((TelephonyManager) loader.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("355000111222333");
        Settings.Secure.putString(loader.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        AdHandlerData.sendZaldarenInfo(loader);
        Host.await("the info post", () -> !StubAdServer.requests("stats.example/internal/info/").isEmpty());
        // A second fetchConfig; the check below allows only one download statistic in all, so it
        // must be sent once even though the config was fetched twice.
        AdHandlerData.fetchConfig(loader, "appcalls");
        print("stub server: " + StubAdServer.requests("stats.example/internal/download/") + " (after two fetchConfig); "
                + StubAdServer.requests("stats.example/internal/info/"));
        check(StubAdServer.requests("stats.example/internal/download/").size() == 1, "first-start statistic");
        AdHandlerData.addText("app: done\n");
        // addText reaches the TextView asynchronously, hence the wait for the line.
        Host.await("the log line", () -> log.getText().toString().contains("app: done\n"));
        String text = log.getText().toString();
        // The log contains "app: done\n" at this point, so indexOf('\n') is never -1 and substring
        // prints the first line.
        print("test-build log (" + text.length() + " chars) begins: " + text.substring(0, text.indexOf('\n')));
        AdHandlerData.clearLog();
        print("after clearLog: \"" + log.getText() + "\"");
    }

    /**
     * Returns the first view in the popup window whose text matches; with no match, get(0) throws
     * IndexOutOfBoundsException.
     */
    private static View find(PopupActivity popup, String text) {
        ArrayList<View> found = new ArrayList<View>();
        popup.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    /**
     * A banner slot holds a ViewGroup whose first child is the TextView read here; String.valueOf
     * turns its text into a String.
     */
    private static String text(ViewGroup bannerSlot) {
        return String.valueOf(((TextView) ((ViewGroup) bannerSlot.getChildAt(0)).getChildAt(0)).getText());
    }

    private static void check(boolean ok, String what) {
        if (!ok) throw new AssertionError(what + " did not happen");
    }
}
