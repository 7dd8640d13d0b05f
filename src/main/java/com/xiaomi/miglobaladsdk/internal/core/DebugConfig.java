package com.xiaomi.miglobaladsdk.internal.core;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/** The SDK's debug switch, the crash monitor's key and the times init stages started. */
public class DebugConfig {
    public static volatile boolean debugEnabled;
    public static String crashKey = "MEDIATION";
    private static final Map<Integer, Long> STAGES = new LinkedHashMap<>();

    private DebugConfig() {
    }

    public static synchronized void record(long time, int stage) {
        STAGES.put(stage, time);
    }

    public static synchronized Long getStageTime(int stage) {
        return STAGES.get(stage);
    }

    /** Keys the crash monitor by the host app. */
    public static void init(Context context) {
        if (context != null) {
            crashKey = "MEDIATION_" + context.getPackageName();
        }
    }
}
