/*
 * Stand-in for the Transpera video SDK's contextual info (the ad network itself is not rebuilt):
 * keeps the publisher number, the id and the ad server URL the adapter passes, plus a category list.
 */
package com.transpera.sdk.android.videoad;

import java.util.ArrayList;
import java.util.List;

public class ContextualInfo {
    public List<String> category = new ArrayList<String>();

    final int pid;
    final String id;
    final String serverUrl;

    public ContextualInfo(int pid, String id, String serverUrl) {
        this.pid = pid;
        this.id = id;
        this.serverUrl = serverUrl;
    }
}
