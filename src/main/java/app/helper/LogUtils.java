/*
 * Logs debug messages under a "PI-"-prefixed tag, only while the debug flag is on.
 */
package app.helper;

import android.util.Log;

import app.analytics2.DebugFlags;

public abstract class LogUtils {
    public static void logDebug(String tag, String message) {
        tag = "PI-" + tag;
        if (DebugFlags.debugEnabled) {
            Log.d(tag, message);
        }
    }
}
