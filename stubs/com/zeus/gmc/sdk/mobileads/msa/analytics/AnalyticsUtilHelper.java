package com.zeus.gmc.sdk.mobileads.msa.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the msa analytics SDK's upload helper. Nothing is sent: each tracked action is
 * logged and kept in memory (getTracked) with its source package and config key.
 */
public class AnalyticsUtilHelper {
    private static final AnalyticsUtilHelper INSTANCE = new AnalyticsUtilHelper();

    public static final class Tracked {
        public final String packageName;
        public final String configKey;
        public final Map<String, Object> params;

        Tracked(String packageName, String configKey, Map<String, Object> params) {
            this.packageName = packageName;
            this.configKey = configKey;
            this.params = params;
        }
    }

    private final List<Tracked> tracked = Collections.synchronizedList(new ArrayList<Tracked>());

    public static AnalyticsUtilHelper getInstance(Context context) {
        return INSTANCE;
    }

    public void trackAction(String packageName, String configKey, Map<String, Object> params) {
        Log.i("AnalyticsUtilHelper", configKey + " " + params);
        tracked.add(new Tracked(packageName, configKey, params));
    }

    public List<Tracked> getTracked() {
        synchronized (tracked) {
            return new ArrayList<>(tracked);
        }
    }
}
