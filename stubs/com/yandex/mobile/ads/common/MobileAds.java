// Stand-in for Yandex Mobile Ads (not served): called members only; no network (see adstubs.AdStubs).
package com.yandex.mobile.ads.common;

import android.content.Context;

import adstubs.AdStubs;

public class MobileAds {
    private static Boolean sUserConsent;

    public static String getLibraryVersion() {
        return "0.0.0";
    }

    public static void enableLogging(boolean enable) {
    }

    public static void enableDebugErrorIndicator(boolean enable) {
    }

    public static void initialize(Context context, InitializationListener listener) {
        AdStubs.initialized.add("yandex");
        AdStubs.post(listener::onInitializationCompleted);
    }

    public static void setUserConsent(boolean consent) {
        sUserConsent = consent;
    }
}
