/* Stand-in for the Mobgold SDK's banner view (the ad network itself is not rebuilt): a FrameLayout
 * that "loads" one text ad later on the main looper for the publisher id set in MobManager. A
 * non-empty id shows the ad text in the view and keeps it for getAdText; an empty or null id shows
 * nothing and clears the text. The SDK has no listener: MobgoldAdapter reports the view itself. */
package com.android.sdk.mobgold;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MobRequest extends FrameLayout {

    private static String adText = "";

    public MobRequest(Context context) {
        super(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                load();
            }
        });
    }

    /** The text of the last ad loaded, "" when none has loaded or the last load failed. */
    public static String getAdText() {
        return adText;
    }

    private void load() {
        String id = MobManager.pubId;
        if (id == null || id.isEmpty()) {
            adText = "";
            Log.d("Mobgold", "no ad: no publisher id");
            return;
        }
        adText = "MobGold ad for " + id;
        TextView text = new TextView(getContext());
        text.setText(adText);
        text.setGravity(Gravity.CENTER);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        Log.d("Mobgold", "ad loaded: " + adText);
    }
}
