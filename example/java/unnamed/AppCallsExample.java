package unnamed;

import com.ideaworks3d.marmalade.LoaderActivity;

/** The example's part for the app's interstitial, popup, social and statistics calls. */
class AppCallsExample {
    static void run(LoaderActivity loader) {
    }
}
