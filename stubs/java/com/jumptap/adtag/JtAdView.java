/* Stand-in for the Jumptap SDK's banner view (the ad network itself is not rebuilt): a FrameLayout
 * that "loads" one ad later on the main looper. The spot id from the settings decides: non-empty
 * gives onNewAd (with a text child naming the site and spot), empty or null gives onNoAdFound. The
 * answer goes to whatever listener is set when the load runs. */
package com.jumptap.adtag;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jumptap.adtag.utils.JtException;

public class JtAdView extends FrameLayout {

    private static final int NO_AD = 1;

    private final JtAdWidgetSettings settings;
    private JtAdViewListener listener;

    public JtAdView(Context context, JtAdWidgetSettings settings) throws JtException {
        super(context);
        if (settings == null || settings.publisherId == null || settings.publisherId.isEmpty()) {
            throw new JtException("Jumptap: no publisher id");
        }
        this.settings = settings;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                load();
            }
        });
    }

    public void setAdViewListener(JtAdViewListener listener) {
        this.listener = listener;
    }

    private void load() {
        JtAdViewListener l = listener;
        String spot = settings.spotId;
        if (spot == null || spot.isEmpty()) {
            Log.d("Jumptap", "no ad for site " + settings.siteId + " (no spot id)");
            if (l != null) {
                l.onNoAdFound(this, NO_AD);
            }
            return;
        }
        TextView text = new TextView(getContext());
        text.setText("Jumptap ad " + settings.siteId + "/" + spot);
        text.setGravity(Gravity.CENTER);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        Log.d("Jumptap", "ad loaded for site " + settings.siteId + ", spot " + spot);
        if (l != null) {
            l.onNewAd(this, 320, "50");
        }
    }
}
