package app.analytics2;

/**
 * Debug switches: DEBUG is fixed at build time, debugEnabled turns on the verbose request and
 * event logs at run time.
 */
public abstract class DebugFlags {
    public static final boolean DEBUG = false;
    public static boolean debugEnabled = DEBUG;
}
