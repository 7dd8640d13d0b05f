// Stand-in for the myTarget SDK (not served): called members only; no network (see adstubs.AdStubs).
package com.my.target.common;

import adstubs.AdStubs;

public class MyTargetManager {
    private static MyTargetConfig sConfig;

    public static void setDebugMode(boolean debugMode) {
        AdStubs.initialized.add("mytarget");
    }

    public static void setSdkConfig(MyTargetConfig config) {
        sConfig = config;
    }
}
