package com.miui.global.packageinstaller.compat;

import android.content.BroadcastReceiver;
import android.content.Context;

/**
 * Context calls that may fail without harm.
 */
public final class ContextCompat {
    private ContextCompat() {
    }

    /** Unregisters the receiver; one that is not registered (IllegalArgumentException) is ignored. */
    public static void unregisterReceiverSafely(Context context, BroadcastReceiver receiver) {
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException ignored) {
        }
    }
}
