// Stand-in for Google Mobile Ads (not served): called members only; no network (see adstubs.AdStubs).
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import adstubs.AdStubs;

/**
 * initialize only adds admob to AdStubs.initialized and posts completion; no SDK starts.
 */
public class MobileAds {
    private static RequestConfiguration sRequestConfiguration;

    public static VersionInfo getVersion() {
        return new VersionInfo();
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        sRequestConfiguration = configuration;
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        AdStubs.initialized.add("admob");
        AdStubs.post(() -> listener.onInitializationComplete(new InitializationStatus()));
    }
}
