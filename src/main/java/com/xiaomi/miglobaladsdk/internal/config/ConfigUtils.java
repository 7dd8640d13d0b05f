package com.xiaomi.miglobaladsdk.internal.config;

import com.xiaomi.miglobaladsdk.Const;
import com.xiaomi.utils.PreferenceHelper;

/** Whether init runs on the caller's thread, and whether stored config is from this SDK version. */
public class ConfigUtils {
    private static final String KEY_CONFIG_VERSION = "miadsdk_config_sdk_version";

    private ConfigUtils() {
    }

    /** Init runs in the background. */
    public static boolean isSyncInit() {
        return false;
    }

    /** Stored config is valid when it was stored by this SDK version, or nothing was stored. */
    public static boolean isConfigValid() {
        long stored = new PreferenceHelper(PreferenceHelper.getMIADSDK()).getLong(KEY_CONFIG_VERSION, Const.VERSION);
        return stored == Const.VERSION;
    }

    public static void resetConfig() {
        new PreferenceHelper(PreferenceHelper.getMIADSDK()).putLong(KEY_CONFIG_VERSION, Const.VERSION);
    }
}
