/*
 * Lets the tests point the upload URL meta-data at the platform and wait for asynchronous results
 * by pumping the main looper.
 */
package pushplatform;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.function.BooleanSupplier;

/** What the tests do in place of the host app: point it at the platform and let its main thread run. */
public final class TestHost {

    private TestHost() {
    }

    /** Points the app's manifest meta-data ngpush_upload_url at the platform's /event. */
    public static void uploadTo(Context context, PushPlatformServer platform) {
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData.putString("ngpush_upload_url", platform.url() + "/event");
    }

    /** Runs the main looper until the condition holds; fails after 5 seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before the deadline, so a condition that already holds returns
        // at once without idling the looper.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep gives threads off the main looper, such as the HTTP server's, time
            // to answer before the next check.
            Thread.sleep(10);
        }
    }
}
