package unnamed;

import com.ideaworks3d.marmalade.LoaderActivity;

/** The example's part for the banner overlay (AdOptimizer). */
class BannerExample {
    static void run(LoaderActivity loader) {
    }
}
