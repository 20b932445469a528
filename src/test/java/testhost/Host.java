/*
 * Helpers shared by the tests. start prepares StubAdServer and the permissions before it builds
 * LoaderActivity. await polls a condition while draining the main looper. runNextScheduled runs a
 * scheduler's first task at once, so a test need not wait out its real delay.
 */
package testhost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ideaworks3d.marmalade.LoaderActivity;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubAdServer;

/** What the tests and the example host do as the Marmalade loader and the phone would. */
public class Host {

    /** Starts the stub server, grants the manifest's permissions and creates the loader activity. */
    public static LoaderActivity start() {
        StubAdServer.start();
        // The log is cleared on every start, so a test's request lists and counts begin empty.
        StubAdServer.clearLog();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.READ_PHONE_STATE", "android.permission.ACCESS_WIFI_STATE",
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.READ_CONTACTS");
        // Robolectric's setup() takes the activity through create, start and resume before
        // returning it.
        return Robolectric.buildActivity(LoaderActivity.class).setup().get();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first runs the UI work that background threads posted, so conditions set by
            // those callbacks can become true.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("Timed out waiting for " + what);
            try {
                // The short sleep lets background threads make progress between polls; the
                // ten-second deadline counts wall-clock time, not looper time.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Advances a scheduler's clock to its next task: takes the task that is due first,
     * runs it now on this thread and returns the delay in seconds it was scheduled with.
     */
    public static long runNextScheduled(ScheduledExecutorService scheduler) {
        BlockingQueue<Runnable> queue = ((ScheduledThreadPoolExecutor) scheduler).getQueue();
        @SuppressWarnings("unchecked")
        RunnableScheduledFuture<Object> next = (RunnableScheduledFuture<Object>) queue.peek();
        // Removing the task keeps the executor from also running it later; a failed remove means
        // it was no longer queued.
        if (next == null || !queue.remove(next)) throw new AssertionError("Nothing scheduled");
        // This is the delay still remaining, rounded to whole seconds: 14 600 ms gives 15.
        long delay = Math.round(next.getDelay(TimeUnit.MILLISECONDS) / 1000.0);
        // The task runs on the calling thread, so any UI work it posts still needs the main looper
        // idled.
        next.run();
        return delay;
    }
}
