// Stand-in for Yandex Mobile Ads (not served): called members only; no network (see adstubs.AdStubs).
package com.yandex.mobile.ads.nativeads;

import adstubs.AdStubs;

public class NativeAdAssets {
    private final String mTitle = AdStubs.nextTitle();

    public String getTitle() {
        return mTitle;
    }

    public String getBody() {
        return "Stub body";
    }

    public String getCallToAction() {
        return "Install";
    }
}
