/*
 * Gates Android log output by one static level and prefixes every tag with sPrefix. Each method
 * logs only when sLogLevel is at or above its own level. The level starts at WARN, so error and
 * warn lines pass while info and debug lines are dropped until setDebugOn raises it. The varargs
 * overloads check the level before joining, so no string is built for a line that is suppressed.
 */
package com.xiaomi.utils;

import android.content.Context;
import android.util.Log;

public class Logger {

    private Logger() {

    }

    /**
     * Lower numbers are more severe; a call passes when sLogLevel is at least its constant.
     */
    private static final int ERROR = 0;
    private static final int WARN = 1;
    private static final int INFO = 2;
    private static final int DEBUG = 3;
    private static final int VERBOSE = 4;

    private static int sLogLevel = WARN;

    private static String sPrefix = "MIADSDK-";

    public static String addAdPrefix(String tag) {
        return sPrefix + tag;
    }

    /** Sets the tag prefix (the SDK's and the adapters' start calls give their own). */
    public static void init(Context context, String prefix) {
        if (prefix != null) {
            // A prefix of "SDK" makes tag "Foo" log as "SDK-Foo"; null keeps the current prefix.
            sPrefix = prefix + "-";
        }
    }

    public static void d(String tag, String content) {
        if (sLogLevel >= DEBUG) {
            // Debug lines are written at Android's info priority.
            Log.i(addAdPrefix(tag), content);
        }
    }

    public static void d(String tag, String content, Throwable t) {
        if (sLogLevel >= DEBUG) {
            Log.i(addAdPrefix(tag), content, t);
        }
    }

    /** Joins the parts only when the level lets the line out. */
    public static void d(String tag, Object... parts) {
        if (sLogLevel >= DEBUG) {
            d(tag, join(parts));
        }
    }

    public static void e(String tag, String content) {
        // ERROR is 0 and no setter puts the level below WARN, so this check always passes.
        if (sLogLevel >= ERROR) {
            Log.e(addAdPrefix(tag), content);
        }
    }

    public static void e(String tag, String content, Throwable t) {
        if (sLogLevel >= ERROR) {
            Log.e(addAdPrefix(tag), content, t);
        }
    }

    public static void e(String tag, Object... parts) {
        if (sLogLevel >= ERROR) {
            e(tag, join(parts));
        }
    }

    public static void i(String tag, String content) {
        if (sLogLevel >= INFO) {
            Log.i(addAdPrefix(tag), content);
        }
    }

    public static void i(String tag, Object... parts) {
        if (sLogLevel >= INFO) {
            i(tag, join(parts));
        }
    }

    public static void w(String tag, String content) {
        if (sLogLevel >= WARN) {
            Log.w(addAdPrefix(tag), content);
        }
    }

    public static void w(String tag, Object... parts) {
        if (sLogLevel >= WARN) {
            w(tag, join(parts));
        }
    }

    public static boolean isDebugEnabled() {
        return sLogLevel >= DEBUG;
    }

    public static void setDebug(boolean on) {
        if (on) {
            setDebugOn();
        } else {
            setDebugOff();
        }
    }

    public static void setDebugOn() {
        // 1000 is above VERBOSE, so every level passes.
        sLogLevel = 1000;
    }

    public static void setDebugOff() {
        sLogLevel = WARN;
    }

    private static String join(Object... parts) {
        StringBuilder sb = new StringBuilder();
        // Each part goes through StringBuilder.append, so null parts print as "null" and parts are
        // joined with no separator: ("a", 1, null) gives "a1null".
        for (Object p : parts) {
            sb.append(p);
        }
        return sb.toString();
    }
}
