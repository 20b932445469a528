/*
 * JUnit test class run by Robolectric: before each test, startHost has Host.start create the
 * LoaderActivity, and each test hands it to one example's run method. print gives all the
 * examples' output a common "[example] " prefix on standard out.
 */
package unnamed;

import com.ideaworks3d.marmalade.LoaderActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testhost.Host;

/**
 * The example host: plays the Marmalade loader and the app. It starts the stub ad server, creates
 * the LoaderActivity, calls the extensions as the native side would and the library as an app
 * would, and prints what each call did. The native side of unnamed.AdColony is ShadowAdColony, set
 * with the package instrumentation in robolectric.properties.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    private LoaderActivity loader;

    @Before
    public void startHost() {
        loader = Host.start();
    }

    @Test
    public void bannerOverlay() {
        BannerExample.run(loader);
    }

    @Test
    public void appCalls() {
        AppCallsExample.run(loader);
    }

    @Test
    public void directAdAndTorroza() {
        DirectAdExample.run(loader);
    }

    @Test
    public void networkAdapters() {
        AdaptersExample.run(loader);
    }

    @Test
    public void adColonyAndChartboost() {
        VideoExample.run(loader);
    }

    @Test
    public void trackingAndOffers() {
        TrackingExample.run(loader);
    }

    /** What the example prints. */
    static void print(String line) {
        System.out.println("[example] " + line);
    }
}
