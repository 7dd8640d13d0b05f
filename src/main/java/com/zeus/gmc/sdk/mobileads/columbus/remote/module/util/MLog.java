/*
 * Forwards info and error lines to android.util.Log, passing a null message on as the text "null".
 */
package com.zeus.gmc.sdk.mobileads.columbus.remote.module.util;

import android.util.Log;

/**
 * Log wrapper of the Columbus helpers.
 */
public class MLog {
    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }
}
