/*
 * The setters store their values on one shared instance, and start ignores its arguments.
 */
package crash;

import android.content.Context;

/** Stand-in for the crash monitor: keeps its settings; it collects and sends nothing. */
public class CrashMonitor {
    private static final CrashMonitor INSTANCE = new CrashMonitor();

    private String crashKey;
    private boolean enabled;
    private boolean debug;

    public static CrashMonitor getInstance() {
        return INSTANCE;
    }

    public CrashMonitor setCrashKey(String key) {
        crashKey = key;
        return this;
    }

    public CrashMonitor setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public CrashMonitor setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public void start(Context context, String tag) {
    }
}
