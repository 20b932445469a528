/*
 * Stand-in for the Torroza SDK's display report entry (reports are not sent anywhere): one ad shown
 * at a position for a tag, with the RTB ad when it was one.
 */
package com.torroza.android.reports2;

import com.torroza.android.rtb.RTBAd;

public class AdDisplay {
    public final String position;
    public final String tagId;
    public RTBAd rtb;

    public AdDisplay(String position, String tagId) {
        this.position = position;
        this.tagId = tagId;
    }

    public void setRTB(RTBAd rtb) {
        this.rtb = rtb;
    }
}
