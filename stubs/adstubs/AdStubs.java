// Stand-in switch shared by the ad network stand-ins in stubs/ (no network SDK has it); no network.
package adstubs;

import android.os.Handler;
import android.os.Looper;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in switchboard shared by the ad network stand-ins in stubs/ (Google Mobile Ads, Audience
 * Network, myTarget, Pangle, Yandex, Columbus); no network SDK has it. Loads answer "no fill" on the
 * main looper unless a test's own call sets {@link #fill}; shows fire displayed, impression and
 * dismissed. Nothing goes to a network.
 */
public final class AdStubs {
    public static final int NO_FILL = 3;
    public static final String NO_FILL_MESSAGE = "No fill";
    /** Off by default; only a test's own call switches it on. */
    public static volatile boolean fill;
    /** The placement (ad unit) the latest load asked for. */
    public static volatile String lastPlacement;
    /** Names of the network stand-ins whose initialisation ran. */
    public static final Set<String> initialized = ConcurrentHashMap.newKeySet();

    private static final AtomicInteger ads = new AtomicInteger();

    private AdStubs() {
    }

    /** Each stand-in ad's own title ("Stub title 1", "Stub title 2", ...), so a batch keeps its ads apart. */
    public static String nextTitle() {
        return "Stub title " + ads.incrementAndGet();
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
