/*
 * Hosts a rotating banner: a single-thread scheduler first runs InitRunnable to build the manager
 * and fetch the configuration, then showAd picks a network and posts handleAd to the UI thread,
 * which hands that network to the adapter. Each RotateAdRunnable waits extra.refreshRate seconds
 * before the next showAd, so one chain of scheduled runnables keeps the banner changing. The chain
 * stops once hasWindow is false or auto refresh is off, and window visibility and screen on/off
 * broadcasts restart it. Request, impression and click events are each reported by an HTTP GET on
 * a new thread.
 */
package com.zaldaren.adhandler;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smaato.soma.BannerView;
import com.zaldaren.adhandler.adapters.AdHandlerAdapter;
import com.zaldaren.adhandler.obj.Adnetwork;
import com.zaldaren.adhandler.obj.Contact;
import com.zaldaren.adhandler.obj.Extra;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Layout that hosts the ad network chain: it fetches the configuration,
 * rotates networks on a schedule and reports request, impression and click
 * statistics.
 */
public class AdHandlerLayout extends RelativeLayout implements IAdHandlerLayout {

    /**
     * Network chosen for the next load; null makes handleAd show the fallback background and wait
     * one refresh interval.
     */
    public Adnetwork nextNetwork;
    public Extra extra;
    /**
     * Network whose view was last pushed by pushSubView; a click is reported against it when the
     * window hides.
     */
    public Adnetwork activeNetwork;
    private AdHandlerManager adManager;
    /**
     * Set by any finger release inside the layout, cleared on each visible window and once the
     * click is reported, so at most one click report is sent per hidden window.
     */
    private boolean clicked;
    private ScreenReceiver mReceiver;

    /**
     * Runs before children see the event, so taps on ad views supplied by the adapters are counted
     * too; the event still goes on to them unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP)
            clicked = true;
        return super.dispatchTouchEvent(event);
    }

    /**
     * Registered in onVisible and unregistered in onInvisible, so it only acts while the window is
     * shown.
     */
    public class ScreenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Screen off only clears hasWindow; the chain ends at its next showAd or init step,
            // which then clears isInSchedule.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                killAdHandler();
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                hasWindow = true;
                // isInSchedule guards against a second chain: if a runnable is still pending, that
                // chain is left to pick the state up.
                if (!isInSchedule) {
                    isInSchedule = true;
                    // As in onVisible: without a configuration, start over with init.
                    if (extra == null) {
                        scheduler.schedule(new InitRunnable(AdHandlerLayout.this, mName), 0, TimeUnit.SECONDS);
                    } else if (isFirstAdDelay) {
                        showThreadedDelayed();
                    } else {
                        showThreadedNow();
                    }
                }
            }
        }
    };

    /**
     * Created on the constructing thread, normally the UI thread; handleAd and view changes are
     * posted through it from the scheduler thread.
     */
    private final Handler handler = new Handler();
    /**
     * Always points at this layout, so pushSubView and prePushSubView add views to this layout
     * itself.
     */
    public WeakReference<RelativeLayout> superViewReference;
    private WeakReference<Activity> activityReference;
    /**
     * One thread, so init and rotation runnables never run at the same time. The thread ends
     * while nothing is scheduled, so a stopped or discarded layout keeps none alive.
     */
    public final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    private String mName;
    /**
     * False while the window is hidden or the screen is off; showAd and InitRunnable read it to
     * decide whether to continue.
     */
    private boolean hasWindow;
    /**
     * True while a scheduled runnable of the rotation chain is pending or running; cleared only
     * where the chain stops.
     */
    private boolean isInSchedule;
    private int bannerResId;
    private String userAgent;

    public AdHandlerLayout(Context context, String name) {
        this(context, name, 0);
    }

    /**
     * The context is cast to Activity, so any other context throws ClassCastException here. A
     * bannerBitmapResId of 0 means no fallback background.
     */
    public AdHandlerLayout(final Context context, final String name, int bannerBitmapResId) {
        super(context);
        activityReference = new WeakReference<Activity>((Activity) context);
        superViewReference = new WeakReference<RelativeLayout>(this);
        mName = name;
        hasWindow = true;
        // Starts as true because init is scheduled just below, so the first onVisible does not
        // schedule a second init.
        isInSchedule = true;
        bannerResId = bannerBitmapResId;
        ((ScheduledThreadPoolExecutor) scheduler).allowCoreThreadTimeOut(true);
        scheduler.schedule(new InitRunnable(this, mName), 0, TimeUnit.SECONDS);
        Log.e("main", "INIT RUNNABLE SHOULD START");
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        // The default WebView user agent is read once and passed to the manager for the statistic
        // requests; if reading fails it stays null.
        try {
            WebView wv = new WebView(context);
            WebSettings ws = wv.getSettings();
            userAgent = ws.getUserAgentString();
        } catch (Exception e) {
            Log.e("main", "Cannot get/set user agent in AdHandlerLayout", e);
        }
        if (bannerResId != 0)
            setBackgroundResource(bannerResId);
    }

    /**
     * On each return to view a fresh receiver is created and registered; onInvisible unregisters
     * it.
     */
    private void onVisible(Activity activity) {
        hasWindow = true;
        clicked = false;
        // A configuration already fetched skips init; isFirstAdDelay chooses between waiting one
        // refresh interval and loading a new ad at once.
        if (!isInSchedule) {
            isInSchedule = true;
            if (extra == null)
                scheduler.schedule(new InitRunnable(this, mName), 0, TimeUnit.SECONDS);
            else {
                if (isFirstAdDelay)
                    showThreadedDelayed();
                else
                    showThreadedNow();
            }
        }
        IntentFilter screenOnOff = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenOnOff.addAction(Intent.ACTION_SCREEN_OFF);
        mReceiver = new ScreenReceiver();
        activity.registerReceiver(mReceiver, screenOnOff);
    }

    /**
     * A tap recorded while visible and followed by the window hiding is counted as a click on the
     * active network.
     */
    private void onInvisible(Activity activity) {
        hasWindow = false;
        if (clicked) {
            doClickRequest(activeNetwork);
            clicked = false;
        }
        // The receiver may never have been registered for this activity, which makes
        // unregisterReceiver throw IllegalArgumentException; that case is logged and ignored.
        try {
            activity.unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException e) {
            Log.e("main", "Caught IllegalArgumentException while unregistering ScreenReceiver", e);
        }
    }

    /**
     * The activity comes from a weak reference and is passed on unchecked.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        Activity activity = activityReference.get();
        if (visibility == View.VISIBLE) {
            onVisible(activity);
        } else {
            onInvisible(activity);
        }
    }

    /**
     * Only stops future rotation; the ad now shown stays in place.
     */
    public void killAdHandler() {
        hasWindow = false;
    }

    /**
     * Called when a network fails to deliver an ad; the manager supplies the next network to try.
     */
    @Override
    public void rollover() {
        nextNetwork = adManager.getRollover();
        // When the rollover list is exhausted it is reset and handleAd runs with a null network,
        // which shows the fallback background and waits one refresh interval before starting
        // again.
        if (nextNetwork == null)
            adManager.resetRollover();
        handler.post(new HandleAdRunnable(this));
    }

    /**
     * Holds the layout weakly so a queued message does not keep a discarded layout alive; it then
     * does nothing.
     */
    private static class HandleAdRunnable implements Runnable {
        private WeakReference<AdHandlerLayout> adHandlerLayoutReference;

        public HandleAdRunnable(AdHandlerLayout adHandlerLayout) {
            adHandlerLayoutReference = new WeakReference<AdHandlerLayout>(adHandlerLayout);
        }

        @Override
        public void run() {
            AdHandlerLayout adHandlerLayout = adHandlerLayoutReference.get();
            if (adHandlerLayout != null) {
                adHandlerLayout.handleAd();
            }
        }
    }

    /**
     * Runs on the scheduler thread; the choice is made there and only handleAd is moved to the UI
     * thread.
     */
    private void showAd() {
        Log.d("main", "SHOW AD " + hasWindow);
        if (!hasWindow)
            isInSchedule = false;
        else {
            nextNetwork = adManager.getNetwork();
            handler.post(new HandleAdRunnable(this));
        }
    }

    /**
     * When false, showThreadedDelayed ends the chain instead of scheduling the next rotation.
     */
    private boolean autoRefresh = true;

    /**
     * Runs on the scheduler thread; fetchConfig is called here, so network work stays off the UI
     * thread.
     */
    private static class InitRunnable implements Runnable {
        private WeakReference<AdHandlerLayout> adHandlerLayoutReference;
        private String shortName;

        public InitRunnable(AdHandlerLayout adHandlerLayout, String shortName) {
            adHandlerLayoutReference = new WeakReference<AdHandlerLayout>(adHandlerLayout);
            this.shortName = shortName;
        }

        @Override
        public void run() {
            AdHandlerLayout adHandlerLayout = adHandlerLayoutReference.get();
            if (adHandlerLayout != null) {
                Activity activity = adHandlerLayout.activityReference.get();
                if (activity != null) {
                    // The manager is built once per layout unless setAdManager supplied one before
                    // this runs, and it reuses the user agent read in the constructor.
                    if (adHandlerLayout.adManager == null) {
                        adHandlerLayout.adManager = new AdHandlerManager(new WeakReference<Context>(activity.getApplicationContext()), shortName,
                                AdHandlerData.getBannerWidth(activity), AdHandlerData.getBannerHeight(activity), AdHandlerData.getAppVersion(activity));
                        adHandlerLayout.adManager.setUserAgent(adHandlerLayout.userAgent);
                    }
                    if (!adHandlerLayout.hasWindow)
                        adHandlerLayout.isInSchedule = false;
                    else {
                        adHandlerLayout.adManager.fetchConfig();
                        adHandlerLayout.extra = adHandlerLayout.adManager.getExtra();
                        Log.i("main", "EXTRA " + adHandlerLayout.extra);
                        // Each 30 second retry runs through this same runnable, so a hidden window
                        // still ends the retries through the hasWindow check.
                        if (adHandlerLayout.extra == null) {
                            // No configuration yet: retry later
                            adHandlerLayout.scheduler.schedule(this, 30, TimeUnit.SECONDS);
                        } else {
                            adHandlerLayout.showAd();
                        }
                    }
                }
            }
        }
    }

    /**
     * Schedules with no delay, but the runnable still waits behind any task already queued on the
     * single scheduler thread.
     */
    public void showThreadedNow() {
        scheduler.schedule(new RotateAdRunnable(this), 0, TimeUnit.SECONDS);
    }

    /**
     * Needs extra to be set, since the delay is read from extra.refreshRate; with refreshRate 30
     * the next RotateAdRunnable runs 30 seconds later.
     */
    public void showThreadedDelayed() {
        if (!autoRefresh) {
            isInSchedule = false;
        } else {
            scheduler.schedule(new RotateAdRunnable(this), extra.refreshRate, TimeUnit.SECONDS);
        }
    }

    private static class RotateAdRunnable implements Runnable {
        private WeakReference<AdHandlerLayout> adHandlerLayoutReference;

        public RotateAdRunnable(AdHandlerLayout adHandlerLayout) {
            adHandlerLayoutReference = new WeakReference<AdHandlerLayout>(adHandlerLayout);
        }

        @Override
        public void run() {
            AdHandlerLayout adHandlerLayout = adHandlerLayoutReference.get();
            if (adHandlerLayout != null) {
                // When the first child is a BannerView with no children yet, the current ad is
                // kept for another interval instead of being replaced.
                if (adHandlerLayout.getChildCount() > 0 && adHandlerLayout.getChildAt(0) instanceof BannerView
                        && ((ViewGroup) adHandlerLayout.getChildAt(0)).getChildCount() == 0) {
                    adHandlerLayout.showThreadedDelayed();
                } else {
                    adHandlerLayout.showAd();
                }
            }
        }
    }

    /**
     * Runs on the UI thread. The app's handler, when one is set, gets AD_REQUESTED on each
     * attempt, including ones that end up postponed.
     */
    private void handleAd() {
        Handler mainHandler = AdHandlerData.getAdHandler();
        if (mainHandler != null) {
            mainHandler.sendEmptyMessage(AdHandlerData.AD_REQUESTED);
        }
        // With no network left or no connectivity, the fallback background is shown and the chain
        // retries after one refresh interval.
        if (nextNetwork != null && AdHandlerData.isNetworkAvailable(activityReference.get())) {
            // A hidden layout postpones the request instead of loading an ad.
            if (getVisibility() != View.VISIBLE && autoRefresh) {
                showThreadedDelayed();
            } else {
                try {
                    doRequestRequest(nextNetwork);
                    AdHandlerAdapter.handle(this, nextNetwork);
                } catch (Throwable t) {
                    android.util.Log.w("main", "Caught an exception in adapter:", t);
                    rollover();
                }
            }
        } else {
            setBackgroundResource(bannerResId);
            showThreadedDelayed();
        }
    }

    /**
     * When true, a restart from onVisible or screen on waits one refresh interval before the first
     * new ad.
     */
    private boolean isFirstAdDelay = false;

    /**
     * The background is cleared by pushSubView once an ad is shown, so this market search opens
     * only while the fallback background is displayed. Returning false lets children still get
     * every event.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:SamplePublisher"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (getBackground() != null) {
                try {
                    activityReference.get().startActivity(intent);
                } catch (Exception e) {
                    Log.w("main", "Could not handle click to market://search?q=pub:SamplePublisher", e);
                }
            }
            break;
        }
        return false;
    }

    private Handler clickHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    /**
     * One is picked at random and appended after the contact's first name.
     */
    private static final String[] socialStrings = { "may enjoy it! And u?", "may like it! And u?", "may think you should try it!", "may love it! How about u?" };
    private Random random = new Random();

    /**
     * Returns null when no contact is available, and then turns social ads off through
     * AdHandlerData.
     */
    public View createSocialContainer() {
        Contact contact = getRandomContact();
        RelativeLayout adContainer = null;
        if (contact == null) {
            AdHandlerData.disableSocialAd();
        } else {
            Bitmap contactPhoto = null;
            if (contact.getPhotoId() != null) {
                contactPhoto = AdHandlerData.ContactsInitRunnable.loadContactPhoto(activityReference.get().getContentResolver(), Long.parseLong(contact.getContactId()),
                        Long.parseLong(contact.getPhotoId()));
            }
            View view = createSocialView(contactPhoto, contact.getFirstName());
            adContainer = new RelativeLayout(activityReference.get());
            adContainer.setBackgroundColor(AdHandlerData.getBackgroundColor());
            // The height comes from AdHandlerData.getSocialPlaceHeight and the row sits at the top
            // of the container.
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, AdHandlerData.getSocialPlaceHeight(activityReference.get()));
            layoutParams.addRule(ALIGN_PARENT_TOP);
            adContainer.addView(view, layoutParams);
        }
        return adContainer;
    }

    /**
     * The photo, when present, gets id 11 so the text can be placed to its right.
     */
    private View createSocialView(Bitmap bitmap, String name) {
        RelativeLayout socialLayout = new RelativeLayout(activityReference.get());
        ImageView imageView = null;

        if (bitmap != null) {
            imageView = new ImageView(activityReference.get());
            imageView.setId(11);
            imageView.setImageBitmap(bitmap);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(ALIGN_PARENT_LEFT);
            socialLayout.addView(imageView, layoutParams);
        }

        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = 3;
        if (imageView != null) {
            layoutParams.addRule(RIGHT_OF, imageView.getId());
            layoutParams.addRule(CENTER_VERTICAL);
        }

        TextView textView = new TextView(activityReference.get());
        textView.setTextColor(AdHandlerData.getTextColor());
        String socialText = getSocialText();
        String finalText = name + " " + socialText;
        textView.setText(finalText);
        int textsize;
        // Shorter text gets larger type. A four-letter name plus a space and the 19-character "may
        // like it! And u?" gives 24 characters, which misses the first bound, so the size is 19.
        if (finalText.length() < 24)
            textsize = 22;
        else if (finalText.length() < 30)
            textsize = 19;
        else if (finalText.length() < 36)
            textsize = 15;
        else if (finalText.length() < 42)
            textsize = 12;
        else
            textsize = 8;
        // Without a photo the text takes the freed width: 19 becomes round(22.8) = 23.
        if (bitmap == null)
            textsize = (int) Math.round(textsize * 1.2);
        textView.setTextSize(textsize);

        socialLayout.addView(textView, layoutParams);

        return socialLayout;
    }

    private String getSocialText() {
        int stringCount = socialStrings.length;
        int randomNumber = random.nextInt(stringCount);
        String socialText = socialStrings[randomNumber];
        return socialText;
    }

    /**
     * Returns null when either list is missing or both are empty.
     */
    private Contact getRandomContact() {
        Contact contact = null;
        ArrayList<Contact> contactListWithPhoto = AdHandlerData.ContactsInitRunnable.getContactWithPhotoList();
        ArrayList<Contact> contactListWithoutPhoto = AdHandlerData.ContactsInitRunnable.getContactWithoutPhotoList();
        if (contactListWithPhoto != null && contactListWithoutPhoto != null) {
            // With fewer than 8 contacts that have photos, the contacts without photos are
            // appended to that list, so both kinds can be drawn.
            if (contactListWithPhoto.size() < 8) {
                contactListWithPhoto.addAll(contactListWithoutPhoto);
            }
            if (contactListWithPhoto.size() > 0) {
                int randomNumber = random.nextInt(contactListWithPhoto.size());
                contact = contactListWithPhoto.get(randomNumber);
            }
        }
        return contact;
    }

    /**
     * Returns 0 until a configuration has been fetched.
     */
    public int getAdsFreeRate() {
        return extra != null ? extra.adsFreeRate : 0;
    }

    @Override
    public void removePrePushView(View adView) {
    }

    /**
     * Does nothing when no network is pending. Otherwise that network becomes the active one, an
     * impression is reported, the previous views are replaced and the fallback background is
     * cleared.
     */
    @Override
    public void pushSubView(ViewGroup adView) {
        RelativeLayout superView = superViewReference.get();

        if (superView != null && nextNetwork != null) {
            activeNetwork = nextNetwork;
            doImpressionRequest(activeNetwork);
            superView.removeAllViews();
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

            layoutParams.addRule(BELOW);
            superView.addView(adView, layoutParams);
            setBackgroundDrawable(null);
        }
    }

    /**
     * Each statistic is sent from its own new thread; a null network sends nothing, and failures
     * are only logged.
     */
    public class StatisticRequestThread implements Runnable {
        private Adnetwork network = null;
        private String url = null;
        private String typeUrl = null;

        public StatisticRequestThread(String url, Adnetwork network, String typeUrl) {
            this.network = network;
            this.url = url;
            this.typeUrl = typeUrl;
        }

        @Override
        public void run() {
            if (network != null) {
                try {

                    HttpClient client = new DefaultHttpClient();
                    // The four %s slots are filled with the manager's name, the app version, the
                    // fixed library version "1.1.3" and the network's name.
                    String finalUrl = String.format(url, adManager.getName(),
                            AdHandlerData.getAppVersion(activityReference.get()),
                            "1.1.3", Adnetwork.getNetworkNameByID(network.id));
                    HttpGet get = new HttpGet(finalUrl);
                    get.setHeader("User-Agent", adManager.getUserAgent());
                    // The response is not read; only sending the request matters here.
                    client.execute(get);
                    client.getConnectionManager().shutdown();
                    Log.d("adstats", "Do request " + typeUrl + " statistic URL " + finalUrl);
                } catch (ClientProtocolException e) {
                    Log.d("adstats", "ClientProtocolException " + e);
                } catch (IOException e) {
                    Log.d("adstats", "IOException " + e);
                }
            }

        }
    }

    private void doImpressionRequest(Adnetwork network) {
        String url = "http://opt.adstats.example/sdk/impression/?platform=android&app=%s&version=%s&lib=%s&network=%s";
        doRequest(url, network, "impression");
    }

    private void doRequestRequest(Adnetwork network) {
        String url = "http://opt.adstats.example/sdk/request/?platform=android&app=%s&version=%s&lib=%s&network=%s";
        doRequest(url, network, "request");
    }

    private void doClickRequest(Adnetwork network) {
        String url = "http://opt.adstats.example/sdk/click/?platform=android&app=%s&version=%s&lib=%s&network=%s";
        doRequest(url, network, "click");
    }

    /**
     * Each of the three statistic kinds goes through here and gets its own thread.
     */
    private void doRequest(String url, Adnetwork network, String typeUrl) {
        new Thread(new StatisticRequestThread(url, network, typeUrl)).start();
    }

    /**
     * Adds the view alongside the current ad without removing anything, sized to the banner height
     * from AdHandlerData.
     */
    @Override
    public void prePushSubView(ViewGroup adView, Adnetwork network) {
        RelativeLayout superView = superViewReference.get();

        if (superView != null) {
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, AdHandlerData.getBannerHeight(activityReference.get(), true));
            layoutParams.addRule(BELOW);
            superView.addView(adView, layoutParams);

        }
    }

    /**
     * Takes effect at the next showThreadedDelayed or handleAd check; turning it off ends the
     * chain there and clears isInSchedule.
     */
    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    public void setFirstAdDelayed(boolean firstAdDelayed) {
        this.isFirstAdDelay = firstAdDelayed;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public AdHandlerManager getAdManager() {
        return adManager;
    }

    /**
     * Takes effect only if set before InitRunnable runs, since init builds a manager only while
     * this field is null.
     */
    public void setAdManager(AdHandlerManager adManager) {
        this.adManager = adManager;
    }

    @Override
    public Activity getActivity() {
        return activityReference.get();
    }

    /**
     * A successful load resets the rollover so the next failure starts from its first network,
     * then schedules the next rotation.
     */
    @Override
    public void addViewToLayout(ViewGroup subView) {
        if (getAdManager() != null) {
            getAdManager().resetRollover();
        }
        handler.post(new ViewAdRunnable(this, subView));
        showThreadedDelayed();
    }

    /**
     * Does nothing until a manager exists.
     */
    @Override
    public void resetRollover() {
        if (getAdManager() != null) {
            getAdManager().resetRollover();
        }
    }

}
