package com.xiaomi.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The SDK's shared background executor and its posts to the UI thread. */
public class ThreadHelper {
    public static final ExecutorService CACHED_EXECUTOR = Executors.newCachedThreadPool();

    private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());

    private ThreadHelper() {
    }

    public static void postOnUiThread(Runnable r) {
        UI_HANDLER.post(r);
    }

    public static void postOnUiThread(Runnable r, long delayMillis) {
        UI_HANDLER.postDelayed(r, delayMillis);
    }

    public static void postOnUiThreadDelayed(Runnable r, long delayMillis) {
        UI_HANDLER.postDelayed(r, delayMillis);
    }

    public static void revokeOnUiThread(Runnable r) {
        UI_HANDLER.removeCallbacks(r);
    }

    /** Runs at once when already on the UI thread, else posts. */
    public static void runOnUiThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            UI_HANDLER.post(r);
        }
    }
}
