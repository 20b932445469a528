/*
 * Stand-in for the Torroza SDK's ad request report entry (reports are not sent anywhere): the HTTP
 * status of one ad request (-1 when no answer came), when it was made and for which tag.
 */
package com.torroza.android.reports2;

public class AdNetRequest {
    public final int httpStatus;
    public final long timestamp;
    public final String tagId;

    public AdNetRequest(int httpStatus, long timestamp, String tagId) {
        this.httpStatus = httpStatus;
        this.timestamp = timestamp;
        this.tagId = tagId;
    }
}
