package unnamed;

import com.ideaworks3d.marmalade.LoaderActivity;

/** The example's part for the install report, EvdaVex and Ralbetia. */
class TrackingExample {
    static void run(LoaderActivity loader) {
    }
}
