/*
 * Stand-in for the Torroza SDK's report collector (reports are not sent anywhere): the services
 * that have something to report, each once, oldest first, in a list that tests read and clear.
 */
package com.torroza.android.reports2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdReport2 {
    public static final List<AdService2> services = Collections.synchronizedList(new ArrayList<AdService2>());

    public static void add(AdService2 service) {
        synchronized (services) {
            if (!services.contains(service)) {
                services.add(service);
            }
        }
    }
}
