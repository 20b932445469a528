/* Stand-in for the Jumptap SDK's settings factory (the ad network itself is not rebuilt): hands out
 * a new, empty JtAdWidgetSettings. */
package com.jumptap.adtag;

public class JtAdWidgetSettingsFactory {

    public static JtAdWidgetSettings createWidgetSettings() {
        return new JtAdWidgetSettings();
    }
}
