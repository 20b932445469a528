/*
 * Stand-in for the AdColony SDK's V4VC dialogs (the ad network itself is not rebuilt): a real
 * AlertDialog over AdColony's activity, shown as soon as it is made. pre_popup offers the reward
 * ("Yes" plays the video for V4VC, "No" ends the attempt through the ad's onFinished(false));
 * maxed_out says the day's rewards are used up ("OK" only closes it); result_popup says what was
 * earned and "OK" tells the ad's listener the video finished.
 */
package com.jirbo.adcolony;

import android.app.AlertDialog;
import android.content.DialogInterface;

class AdColonyDialog {
    static final int pre_popup = 0;
    static final int maxed_out = 1;
    static final int result_popup = 2;

    AdColonyDialog(String text, int type, final AdColonyVideoAd ad) {
        AlertDialog.Builder builder = new AlertDialog.Builder(AdColony.activity()).setCancelable(false);
        if (type == pre_popup) {
            builder.setTitle("Free reward")
                    .setMessage("Watch a short video to earn " + text)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ad.show(ad.listener, true);
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ad.onFinished(false);
                        }
                    });
        } else if (type == maxed_out) {
            builder.setTitle("Come back later")
                    .setMessage("You have earned every video reward for today.")
                    .setPositiveButton("OK", null);
        } else {
            builder.setTitle("Reward earned")
                    .setMessage("You earned " + text)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (ad.listener != null) ad.listener.onAdColonyVideoFinished();
                        }
                    });
        }
        builder.show();
    }
}
