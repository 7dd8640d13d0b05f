package com.xiaomi.miglobaladsdk.internal.remote;

import android.content.Context;
import android.provider.Settings;

/**
 * The system's ad switch, read at most once a day: state 1 when the user turned personalised ads
 * off on the device (the "ad_switch_off" global setting), else 0.
 */
public class RemoteQueryState {
    private static final long EXPIRY = 24L * 60 * 60 * 1000;
    private static volatile int state;
    private static volatile long queryTime;

    private RemoteQueryState() {
    }

    public static int getState() {
        return state;
    }

    public static boolean isQueryRequired() {
        return queryTime == 0 || System.currentTimeMillis() - queryTime > EXPIRY;
    }

    public static void queryFromRemote(Context context) {
        queryTime = System.currentTimeMillis();
        state = Settings.Global.getInt(context.getContentResolver(), "ad_switch_off", 0) == 1 ? 1 : 0;
    }

    public static boolean hasNetworkError() {
        return state == 1;
    }
}
