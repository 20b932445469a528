/*
 * Runs the AdOptimizer banner overlay the way the loader would. Init adds an overlay to the
 * loader's content view, with an AdHandlerLayout inside a RelativeLayout container, and attribute
 * setters then change its size, position and visibility. Rotation and a click send statistics, and
 * remove detaches the overlay. Calls the loader makes from its own thread go through
 * onLoaderThread, and each effect is then awaited on the UI side. A second config whose networks
 * all fail shows the placeholder drawable and opens the store on a press.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ideaworks3d.marmalade.LoaderActivity;
import com.zaldaren.adhandler.AdHandlerData;
import com.zaldaren.adhandler.AdHandlerLayout;

import java.util.function.IntSupplier;

import org.robolectric.Shadows;

import stubserver.StubAdServer;
import testhost.Host;

/** The example's part for the banner overlay (AdOptimizer). */
class BannerExample {
    static void run(LoaderActivity loader) {
        AdHandlerData.admanager = null;
        AdHandlerData.setNetworks(null);
        AdOptimizer adOpt = new AdOptimizer();
        ViewGroup content = loader.findViewById(android.R.id.content);
        // The child count before init tells the wait when the overlay has been added; the overlay
        // is then the last child.
        int before = content.getChildCount();

        // Init: the loader calls from its own thread, the work runs on the UI thread.
        int r = onLoaderThread(() -> adOpt.s3eAdOptInitQ("adoptbanner", "1.0",
                AdOptimizer.S3E_ADOPT_ORIENTATION_PORTRAIT_DOWN));
        print("s3eAdOptInitQ(adoptbanner, 1.0, PORTRAIT_DOWN) = " + r);
        Host.await("the overlay", () -> content.getChildCount() > before);
        ViewGroup overlay = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        RelativeLayout container = (RelativeLayout) overlay.getChildAt(0);
        AdHandlerLayout banner = (AdHandlerLayout) container.getChildAt(0);
        // Both conditions are needed: a pushed ad view and exactly one impression at StubAdServer.
        Host.await("the banner", () -> banner.getChildCount() > 0 && impressions() == 1);
        // getRules is indexed by the RelativeLayout rule; a non-zero ALIGN_PARENT_BOTTOM means the
        // container sits at the bottom, which the check expects after PORTRAIT_DOWN.
        int[] rules = ((RelativeLayout.LayoutParams) container.getLayoutParams()).getRules();
        print("overlay added to the loader's content; banner shows " + banner.getChildAt(0).getClass().getSimpleName()
                + " of network " + banner.activeNetwork.id + ", container aligned to the "
                + (rules[RelativeLayout.ALIGN_PARENT_BOTTOM] != 0 ? "bottom" : "top"));
        int again = adOpt.s3eAdOptInitQ("adoptbanner", "1.0", AdOptimizer.S3E_ADOPT_ORIENTATION_PORTRAIT_DOWN);
        print("second s3eAdOptInitQ = " + again);
        check(r == 0 && again == 1 && banner.activeNetwork.id == 138 && rules[RelativeLayout.ALIGN_PARENT_BOTTOM] != 0, "init");

        // Attributes
        onLoaderThread(() -> adOpt.s3eAdOptSetInt(AdOptimizer.S3E_ADOPT_WIDTH, 240));
        onLoaderThread(() -> adOpt.s3eAdOptSetInt(AdOptimizer.S3E_ADOPT_X, 10));
        onLoaderThread(() -> adOpt.s3eAdOptSetInt(AdOptimizer.S3E_ADOPT_VISIBLE, 0));
        Host.await("the attributes", () -> banner.getVisibility() == View.INVISIBLE);
        print("set WIDTH 240, X 10, VISIBLE 0 -> WIDTH " + get(adOpt, AdOptimizer.S3E_ADOPT_WIDTH)
                + ", SCALE " + adOpt.s3eAdOptGetFloat(AdOptimizer.S3E_ADOPT_SCALE)
                + ", X " + get(adOpt, AdOptimizer.S3E_ADOPT_X) + ", HALIGN " + get(adOpt, AdOptimizer.S3E_ADOPT_HALIGN)
                + ", VISIBLE " + get(adOpt, AdOptimizer.S3E_ADOPT_VISIBLE) + " (of ORIG_WIDTH "
                + get(adOpt, AdOptimizer.S3E_ADOPT_ORIG_WIDTH) + ")");
        // After WIDTH 240 the check expects SCALE to read 0.75 and X to read back 10.
        check(get(adOpt, AdOptimizer.S3E_ADOPT_X) == 10 && adOpt.s3eAdOptGetFloat(AdOptimizer.S3E_ADOPT_SCALE) == 0.75f, "attributes");
        // The printed text expects SCALE unchanged after this set, whatever the call returns.
        print("s3eAdOptSetFloat(SCALE, 1.5) = " + adOpt.s3eAdOptSetFloat(AdOptimizer.S3E_ADOPT_SCALE, 1.5f)
                + ", SCALE stays " + adOpt.s3eAdOptGetFloat(AdOptimizer.S3E_ADOPT_SCALE));
        // RESET is awaited through the banner becoming VISIBLE again; the printout shows which
        // attributes went back.
        onLoaderThread(() -> adOpt.s3eAdOptSetInt(AdOptimizer.S3E_ADOPT_RESET, 1));
        Host.await("the reset", () -> banner.getVisibility() == View.VISIBLE);
        print("after RESET: WIDTH " + get(adOpt, AdOptimizer.S3E_ADOPT_WIDTH) + ", X " + get(adOpt, AdOptimizer.S3E_ADOPT_X)
                + ", HALIGN " + get(adOpt, AdOptimizer.S3E_ADOPT_HALIGN) + ", VALIGN " + get(adOpt, AdOptimizer.S3E_ADOPT_VALIGN));

        // Rotation: advance the clock to the next refresh, then a click
        long delay = Host.runNextScheduled(banner.scheduler);
        Host.await("the next ad", () -> impressions() == 2);
        print("after " + delay + " s the next ad was requested and shown (network " + banner.activeNetwork.id + ")");
        long now = android.os.SystemClock.uptimeMillis();
        // An ACTION_UP at (5, 5), then the window hidden; the click statistic is awaited only
        // after both.
        banner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        banner.dispatchWindowVisibilityChanged(View.GONE);
        Host.await("the click statistic", () -> !StubAdServer.requests("/sdk/click/").isEmpty());
        print("touch, then the window hidden: click statistic sent");

        // Remove
        int removed = adOpt.s3eAdOptRemove();
        int removedAgain = adOpt.s3eAdOptRemove();
        print("s3eAdOptRemove = " + removed + ", again = " + removedAgain + "; overlay still in the content: "
                + (overlay.getParent() != null) + ", banner in its container: " + (banner.getParent() != null));
        check(removed == 0 && removedAgain == 1 && overlay.getParent() == null, "remove");

        // Placeholder: every network of the config fails, so the default_banner drawable shows; a press opens the store
        adOpt.s3eAdOptInitQ("adoptnone", "1.0", AdOptimizer.S3E_ADOPT_ORIENTATION_PORTRAIT_UP);
        ViewGroup noneOverlay = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        AdHandlerLayout none = (AdHandlerLayout) ((ViewGroup) noneOverlay.getChildAt(0)).getChildAt(0);
        // Two request statistics for adoptnone mean both of its networks were tried before the
        // placeholder is read.
        Host.await("every network tried", () -> StubAdServer.requests("/sdk/request/?platform=android&app=adoptnone").size() == 2);
        // The background's resource id is turned into its name, which the check needs to end in
        // drawable/default_banner.
        String placeholder = loader.getResources().getResourceName(Shadows.shadowOf(none.getBackground()).getCreatedFromResId());
        long down = android.os.SystemClock.uptimeMillis();
        none.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        String store = Shadows.shadowOf(loader).getNextStartedActivity().getDataString();
        print("s3eAdOptInitQ(adoptnone): both networks failed, background " + placeholder + ", a press opens " + store);
        check(placeholder.endsWith("drawable/default_banner") && store.startsWith("market://search"), "placeholder");
        adOpt.s3eAdOptRemove();

        for (StubAdServer.Request req : StubAdServer.log()) {
            print("stub server got: " + req);
        }
    }

    private static int impressions() {
        return StubAdServer.requests("opt.adstats.example/sdk/impression/").size();
    }

    private static int get(AdOptimizer adOpt, int attr) {
        return adOpt.s3eAdOptGetInt(attr);
    }

    private static void print(String line) {
        ExampleHost.print("banner: " + line);
    }

    private static void check(boolean ok, String what) {
        if (!ok) throw new AssertionError(what + " did not happen");
    }

    /** Calls as the Marmalade loader does, from its own thread, and returns the call's result. */
    private static int onLoaderThread(IntSupplier call) {
        int[] result = new int[1];
        Thread loaderThread = new Thread(() -> result[0] = call.getAsInt());
        loaderThread.start();
        try {
            loaderThread.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return result[0];
    }
}
