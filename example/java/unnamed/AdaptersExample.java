package unnamed;

import com.ideaworks3d.marmalade.LoaderActivity;

/** The example's part for every network adapter. */
class AdaptersExample {
    static void run(LoaderActivity loader) {
    }
}
