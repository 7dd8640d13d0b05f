/*
 * Keeps one Context in a volatile static so every thread sees the latest one set; get and
 * getContext return the same value, which is null until set receives a non-null context.
 */
package com.xiaomi.miglobaladsdk.internal.util;

import android.content.Context;

/** The application context the SDK keeps from applicationInit. */
public class AppContext {
    private static volatile Context context;

    private AppContext() {
    }

    public static void set(Context ctx) {
        if (ctx != null) {
            context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        }
    }

    public static Context get() {
        return context;
    }

    public static Context getContext() {
        return context;
    }
}
