/*
 * One shared instance runs the mediation set-up, then raises a static flag on MediationWhitelist.
 */
package com.xiaomi.miglobaladsdk.internal.module;

import android.content.Context;

import com.xiaomi.miglobaladsdk.internal.mediation.MediationWhitelist;

/** Starts the mediation module once the SDK is set up. */
public class ModuleInitializer {
    private static final ModuleInitializer INSTANCE = new ModuleInitializer();

    public static ModuleInitializer getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        MediationWhitelist.initMediation(context);
        // The flag is set only after initMediation returns, so an exception there leaves it unset.
        MediationWhitelist.initialized = true;
    }
}
