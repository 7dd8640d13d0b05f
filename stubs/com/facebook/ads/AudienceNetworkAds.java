// Stand-in for Facebook Audience Network (not served): called members only; no network (see adstubs.AdStubs).
package com.facebook.ads;

import android.content.Context;

import adstubs.AdStubs;

public class AudienceNetworkAds {
    public static boolean isInitialized(Context context) {
        return AdStubs.initialized.contains("facebook");
    }

    public static void initialize(Context context) {
        AdStubs.initialized.add("facebook");
    }
}
