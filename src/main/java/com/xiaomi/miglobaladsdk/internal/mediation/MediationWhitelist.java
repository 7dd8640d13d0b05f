/*
 * Keeps a static list of allowed package names and initializes the shared logger under the
 * "MEDIATION" tag for a given context.
 */
package com.xiaomi.miglobaladsdk.internal.mediation;

import android.content.Context;

import com.xiaomi.utils.Version;

import com.xiaomi.utils.Logger;

import java.util.Arrays;
import java.util.List;

public final class MediationWhitelist {
    public static boolean initialized;

    public static final List<String> allowedPackages;

    static {
        new Version(5, 4, 4, 0);

        // Arrays.asList yields a fixed-size list, so adding or removing entries at runtime throws
        // UnsupportedOperationException.
        allowedPackages = Arrays
                .asList("com.google.android.gms.ads", "com.facebook.ads", "com.miui.zeus.columbus.ad",
                        "com.xiaomi.miglobaladsdk", "com.xiaomi.ad.mediationconfig", "com.xiaomi.analytics");
    }

    public static void initMediation(Context context) {
        Logger.init(context, "MEDIATION");
    }
}
