package com.zeus.gmc.sdk.mobileads.msa.analytics.util;

/** Stand-in for the msa analytics SDK's config: keeps the debug switch. */
public class AnalyticsSdkConfig {
    public static volatile boolean debug;

    public static void setDebug(boolean on) {
        debug = on;
    }
}
