/*
 * Robolectric shadow that swaps the native callbacks of unnamed.AdColony for methods that add one
 * line each to the static calls list. For example, success 1, currency "gold" and amount 5 give
 * "v4vc 1 gold 5".
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Plays the Marmalade native side of unnamed.AdColony: records the two native callbacks. */
@Implements(className = "unnamed.AdColony")
public class ShadowAdColony {
    /**
     * Static and never cleared in this class, so a test that counts entries must clear it first.
     */
    public static final List<String> calls = new ArrayList<String>();

    @Implementation
    protected void AdColonyV4VCListenerCallback(int success, String currencyName, int amount) {
        calls.add("v4vc " + success + " " + currencyName + " " + amount);
    }

    @Implementation
    protected void AdColonyVideoStopCallback() {
        calls.add("stop");
    }
}
