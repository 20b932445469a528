/*
 * Stand-in for the Torroza SDK's click report entry (reports are not sent anywhere): one click on
 * the ad at a position for a tag.
 */
package com.torroza.android.reports2;

public class AdClick {
    public final String position;
    public final String tagId;

    public AdClick(String position, String tagId) {
        this.position = position;
        this.tagId = tagId;
    }
}
