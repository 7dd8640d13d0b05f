// Stand-in for Facebook Audience Network (not served): called members only; no network (see adstubs.AdStubs).
package com.facebook.ads;

public class AdSettings {
    public enum TestAdType {
        DEFAULT
    }

    private static boolean sTestMode;

    public static void setTestMode(boolean testMode) {
        sTestMode = testMode;
    }

    public static boolean isTestMode() {
        return sTestMode;
    }

    public static void addTestDevice(String deviceHash) {
    }

    public static void setTestAdType(TestAdType type) {
    }
}
