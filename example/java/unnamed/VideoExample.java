package unnamed;

import com.ideaworks3d.marmalade.LoaderActivity;

/** The example's part for the AdColony and Chartboost extensions. */
class VideoExample {
    static void run(LoaderActivity loader) {
    }
}
