package com.xiaomi.utils;

/** Runs file and preference work off the UI thread, on the shared executor. */
public class BackgroundThread {
    private BackgroundThread() {
    }

    public static void postOnIOThread(Runnable r) {
        ThreadHelper.CACHED_EXECUTOR.execute(r);
    }
}
