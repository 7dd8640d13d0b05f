/*
 * Reads the config refresh interval in seconds from MIUI cloud settings and returns it in
 * milliseconds, falling back to two hours.
 */
package com.xiaomi.miglobaladsdk.config;

import android.content.Context;
import android.provider.MiuiSettings;

import com.xiaomi.utils.Logger;

public class CloudConfigUtil {
    private static final String TAG = "CloudConfigUtil";
    private static final String CONFIG_MODULE_KEY = "miglobaladsdk_config";
    private static final String CONFIG_INTERVAL_SECOND_KEY = "configIntervalSecond";
    private static final long KEY_DEFAULT_VALUE = 2 * 60 * 60;//2个小时

    public static long getConfigIntervalMillis(Context context) {
        long configMillis = MiuiSettings.SettingsCloudData.getCloudDataInt(
                context.getContentResolver(), CONFIG_MODULE_KEY, CONFIG_INTERVAL_SECOND_KEY,
                (int) KEY_DEFAULT_VALUE) * 1000L;

        Logger.i(TAG, "get cloud config millis from cloud jar: " + configMillis);
        // Multiplying by 1000L widens the int to long, so it cannot overflow. Values below zero or
        // above 24 hours (7200 s × 12, i.e. 86,400,000 ms) become 7,200,000 ms. For example,
        // 100,000 s gives 100,000,000 ms and is replaced, while zero passes through.
        if (configMillis < 0 || configMillis > KEY_DEFAULT_VALUE * 1000L * 12) {//最大24小时
            Logger.i(TAG, "set default cloud config millis");
            configMillis = KEY_DEFAULT_VALUE * 1000L;
        }
        Logger.i(TAG, "return cloud config millis: " + configMillis);
        return configMillis;
    }
}
