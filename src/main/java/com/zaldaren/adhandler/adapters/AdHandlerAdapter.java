/*
 * Base for the per-network ad adapters, plus a factory that picks one from an Adnetwork's id.
 * getAdapter checks that the network's SDK class can be loaded, or for one case the Android API
 * level, and builds the matching subclass; otherwise it returns null through unknownAdNetwork. A
 * subclass's handle loads a banner and reports through onReceiveNextAd or onFailedToReceiveNextAd,
 * which hand the view to the layout or ask it to roll over. Interstitial results go to the Handler
 * as messages. Layout and activity are held weakly, so each use re-reads them and skips work once
 * they are gone.
 */
package com.zaldaren.adhandler.adapters;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.zaldaren.adhandler.AdHandlerData;
import com.zaldaren.adhandler.IAdHandlerLayout;
import com.zaldaren.adhandler.obj.Adnetwork;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public abstract class AdHandlerAdapter {
    /**
     * Weak so a pending ad request does not keep the activity or layout alive; get() can return
     * null once they are collected, which is why every use checks it.
     */
    protected final WeakReference<Activity> activityReference;
    protected final WeakReference<IAdHandlerLayout> adHandlerLayoutReference;
    protected View adView;
    /**
     * Receives interstitial status messages; it is null for adapters built through the layout-only
     * getAdapter overload, and sendMessage then does nothing.
     */
    protected Handler handler;
    protected Adnetwork network;
    protected boolean test = false;

    public AdHandlerAdapter(IAdHandlerLayout adHandlerLayout, Adnetwork network, Activity activity, Handler h) {
        adHandlerLayoutReference = new WeakReference<IAdHandlerLayout>(adHandlerLayout);
        // With a layout, the layout's activity wins over the activity argument; the Activity-based
        // getAdapter overload passes a null layout, so the given activity is used.
        if (adHandlerLayout != null) {
            activityReference = new WeakReference<Activity>(adHandlerLayout.getActivity());
        } else {
            activityReference = new WeakReference<Activity>(activity);
        }
        this.network = network;
        this.handler = h;
        test = false;
    }

    protected void sendMessage() {
        if (handler != null) {
            // what is INTER_AD_RECEIVED and arg1 is the network id, so the receiver can tell which
            // network is ready; sendToTarget queues the message on the handler's thread.
            Message msg = Message.obtain(handler, AdHandlerData.INTER_AD_RECEIVED, network.id, 0);
            msg.sendToTarget();
        }
    }
    
    /**
     * Banner path: no activity or handler is passed, so the adapter takes its activity from the
     * layout and cannot send messages.
     */
    public static AdHandlerAdapter getAdapter(IAdHandlerLayout adHandlerLayout, Adnetwork network) {
        return getAdapter(adHandlerLayout, network, null, null);
    }
    
    /**
     * Interstitial path: no layout is passed, so the callbacks that need one (rollover,
     * addViewToLayout, removePrePushView) do nothing for this adapter.
     */
    public static AdHandlerAdapter getAdapter(Activity activity, Adnetwork network, Handler h) {
        return getAdapter(null, network, activity, h);
    }
    
    public static AdHandlerAdapter getAdapter(IAdHandlerLayout adHandlerLayout, Adnetwork network,
            Activity activity, Handler h) {
        try {
            AdHandlerAdapter adapter;

            // Each case builds its adapter only after Class.forName loads the SDK class; a missing
            // class makes forName throw ClassNotFoundException, which the catch below turns into
            // unknownAdNetwork's null. Ids without a case also get null.
            switch (network.id) {
                case 101:
                    if (Class.forName("com.google.ads.AdView") != null) {
                        adapter = new AdMobAdapter(adHandlerLayout, network, activity, h);
                    } else {
                        adapter = unknownAdNetwork(network);
                    }
                    break;
                case 138:
                    if (Class.forName("com.mopub.mobileads.MoPubActivity") != null) {
                        adapter = new MoPubAdapter(adHandlerLayout, network, activity, h);
                    } else {
                        adapter = unknownAdNetwork(network);
                    }
                    break;
                case 128:
                    // This case checks the platform instead of a class: with SDK_INT below FROYO
                    // (API 8) it logs a warning and yields null.
                    if (isSdkApiMoreOrEquals(Build.VERSION_CODES.FROYO)) {
                        adapter = new YuMeAdapter(adHandlerLayout, network, activity, h);
                    } else {
                        Log.w("main", "YuMe is not supported. API level less than 8");
                        adapter = unknownAdNetwork(network);
                    }
                    break;
                case 104:
                    if (Class.forName("com.smaato.soma.BannerView") != null) {
                        adapter = new SmaatoAdapter(adHandlerLayout, network, activity, h);
                    } else {
                        adapter = unknownAdNetwork(network);
                    }
                    break;
                case 113:
                    if (Class.forName("com.torroza.android.TorrozaAdView") != null) {
                        adapter = new TorrozaAdapter(adHandlerLayout, network, activity, h);
                    } else {
                        adapter = unknownAdNetwork(network);
                    }
                    break;
                case 111:
                    if (Class.forName("com.transpera.sdk.android.videoad.TransperaAd") != null) {
                        adapter = new TransperaAdapter(adHandlerLayout, network, activity, h);
                    } else {
                        adapter = unknownAdNetwork(network);
                    }
                    break;
                case 107:
                    if (Class.forName("com.zaldaren.ad.AdLayout") != null) {
                        adapter = new ZaldarenAdapter(adHandlerLayout, network, activity, h);
                    } else {
                        adapter = unknownAdNetwork(network);
                    }
                    break;
                case 103:
                    if (Class.forName("com.inmobi.androidsdk.IMBrowserActivity") != null) {
                        adapter = new InmobiAdapter(adHandlerLayout, network, activity, h);
                    } else {
                        adapter = unknownAdNetwork(network);
                    }
                    break;
                case 102:
                    if (Class.forName("com.millennialmedia.android.MMAdView") != null) {
                        adapter = new MMediaAdapter(adHandlerLayout, network, activity, h);
                    } else {
                        adapter = unknownAdNetwork(network);
                    }
                    break;
                case 105:
                    if (Class.forName("com.pontiflex.mobile.webview.sdk.AdManager") != null) {
                        adapter = new PontiflexAdapter(adHandlerLayout, network, activity, h);
                    } else {
                        Log.w("main", "Class not found " + network.id);
                        adapter = unknownAdNetwork(network);
                    }
                    break;
                case 206:
                    if (Class.forName("com.applovin.adview.AppLovinAdView") != null) {
                        adapter = new ApplovinAdapter(adHandlerLayout, network, activity, h);
                    } else {
                        adapter = unknownAdNetwork(network);
                    }
                    break;
                case 200:
                    if (Class.forName("com.Leadbolt.AdController") != null) {
                        adapter = new LeadboltAdapter(adHandlerLayout, network, activity, h);
                    } else {
                        adapter = unknownAdNetwork(network);
                    }
                    break;
                case 118:
                    if (Class.forName("com.greystripe.android.sdk.BannerView") != null) {
                        adapter = new GreystripeAdapter(adHandlerLayout, network, activity, h);
                    } else {
                        adapter = unknownAdNetwork(network);
                    }
                    break;
                case 422:
                    if (Class.forName("com.tapit.adview.AdView") != null) {
                        adapter = new TapItAdapter(adHandlerLayout, network, activity, h);
                    } else {
                        adapter = unknownAdNetwork(network);
                    }
                    break;
                case 120:
                    if (Class.forName("com.jumptap.adtag.JtAdView") != null) {
                        adapter = new JumptapAdapter(adHandlerLayout, network, activity, h);
                    } else {
                        adapter = unknownAdNetwork(network);
                    }
                    break;
                case 207:
                    if (Class.forName("com.inneractive.api.ads.InneractiveAd") != null) {
                        adapter = new InneractiveAdapter(adHandlerLayout, network, activity, h);
                    } else {
                        adapter = unknownAdNetwork(network);
                    }
                    break;
                default:
                    adapter = unknownAdNetwork(network);
                    break;
            }

            return adapter;
        } catch (ClassNotFoundException e) {
            return unknownAdNetwork(network);
        }
    }

    /**
     * Reads Build.VERSION.SDK_INT through reflection and compares it with apiLevel; any reflection
     * failure is logged and counts as unsupported. For example, a device at 7 asked for 8 gives
     * false.
     */
    private static boolean isSdkApiMoreOrEquals(int apiLevel) {
        boolean suitable = false;
        try {
            Field SDK_INT = android.os.Build.VERSION.class.getDeclaredField("SDK_INT");
            int SDK_INT_value = SDK_INT.getInt(null);
            if (SDK_INT_value >= apiLevel) {
                suitable = true;
            }
        } catch (NoSuchFieldException e) {
            Log.e("main", e.toString());
        } catch (SecurityException e) {
            Log.e("main", e.toString());
        } catch (IllegalAccessException e) {
            Log.e("main", e.toString());
        }

        return suitable;
    }

    /**
     * Logs the id and returns null, so callers of getAdapter must treat null as no adapter.
     */
    public static AdHandlerAdapter unknownAdNetwork(Adnetwork network) {
        Log.w("main", "Unsupported network type: " + network.id);
        return null;
    }

    /**
     * Builds a layout-bound adapter and starts its banner load; a null adapter, from an unknown id
     * or a missing SDK, is thrown as an Exception instead of being returned.
     */
    public static void handle(IAdHandlerLayout adhandlerLayout, Adnetwork network) throws Throwable {
        AdHandlerAdapter adapter = AdHandlerAdapter.getAdapter(adhandlerLayout, network);
        if (adapter != null) {
            adapter.handle();
        } else {
            throw new Exception("Invalid adapter");
        }
    }

    public View getAdView() {
        return adView;
    }

    /**
     * Failure path for banners: the entry is appended to AdHandlerData's text log, then the
     * layout, if still alive, is told to roll over.
     */
    protected void onFailedToReceiveNextAd() {
        String logText = "Network: " + network.id + " failure " + "\n\n";
        AdHandlerData.addText(logText);

        Log.d("main", logText);

        IAdHandlerLayout adHandlerLayout = adHandlerLayoutReference.get();
        if (adHandlerLayout != null) {
            adHandlerLayout.rollover();
        }
    }

    /**
     * Success path for banners: after logging, the received view is handed to the layout with
     * addViewToLayout; nothing happens with it if the layout has been collected.
     */
    protected void onReceiveNextAd(ViewGroup nextView) {
        String logText = "Network: " + network.id + " success " + "\n";
        AdHandlerData.addText(logText);
        Log.d("main", logText);

        IAdHandlerLayout iAdHandlerLayout = adHandlerLayoutReference.get();

        if (iAdHandlerLayout != null) {
            iAdHandlerLayout.addViewToLayout(nextView);
        }
    }
    
    /**
     * Lets a subclass withdraw a view it pre-pushed into the layout; a no-op once the layout is
     * gone.
     */
    protected void removePrePushView(View adView) {
        IAdHandlerLayout iAdHandlerLayout = adHandlerLayoutReference.get();
        if (iAdHandlerLayout != null) {
            iAdHandlerLayout.removePrePushView(adView);
        }
    }

    /**
     * The shown implementations report through onReceiveNextAd or onFailedToReceiveNextAd, or call
     * rollover directly when setup throws.
     */
    public abstract void handle();
    
    /**
     * The shown implementations report readiness to the Handler with INTER_AD_RECEIVED or
     * INTER_AD_FAILED messages, or do nothing.
     */
    public abstract void prepareInterstitialAd();
    
    public abstract void showInterstitialAd();
}
