/* Stand-in for the Inneractive SDK's ad view (the ad network itself is not rebuilt): a
 * RelativeLayout (it takes setGravity) that "loads" one ad later on the main looper. The app id
 * decides: non-empty gives onIaAdReceived (with a text child naming the app id and keywords), empty
 * or null gives onIaAdFailed. The answer goes to whatever listener is set when the load runs. */
package com.inneractive.api.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Hashtable;

public class InneractiveAd extends RelativeLayout {

    public enum IaAdType {
        Banner
    }

    public enum IaAdAlignment {
        CENTER
    }

    public enum IaOptionalParams {
        Key_Keywords,
        Key_Alignment
    }

    private final String appId;
    private final IaAdType adType;
    private final Hashtable<IaOptionalParams, String> params;
    private InneractiveAdListener listener;

    /**
     * refreshRate is ignored in this stub, so the view loads once and never reloads, where the SDK
     * refreshes its ad at that rate.
     */
    public InneractiveAd(Context context, String appId, IaAdType adType, int refreshRate,
            Hashtable<IaOptionalParams, String> params) {
        super(context);
        this.appId = appId;
        this.adType = adType;
        this.params = params;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                load();
            }
        });
    }

    public void setInneractiveListener(InneractiveAdListener listener) {
        this.listener = listener;
    }

    private void load() {
        InneractiveAdListener l = listener;
        if (appId == null || appId.isEmpty()) {
            Log.d("Inneractive", "no " + adType + " ad: no app id");
            if (l != null) {
                l.onIaAdFailed();
            }
            return;
        }
        String keywords = params == null ? null : params.get(IaOptionalParams.Key_Keywords);
        TextView text = new TextView(getContext());
        text.setText("Inneractive ad " + appId + (keywords == null ? "" : " (" + keywords + ")"));
        text.setGravity(Gravity.CENTER);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        Log.d("Inneractive", adType + " ad loaded for " + appId);
        if (l != null) {
            l.onIaAdReceived();
        }
    }
}
