package unnamed;

import com.ideaworks3d.marmalade.LoaderActivity;

/** The example's part for the direct ad and the Torroza HTML ad. */
class DirectAdExample {
    static void run(LoaderActivity loader) {
    }
}
