// Stand-in for Yandex Mobile Ads (not served): called members only; no network (see adstubs.AdStubs).
package com.yandex.mobile.ads.nativeads;

public class NativeAdAssets {
    public String getTitle() {
        return "Stub title";
    }

    public String getBody() {
        return "Stub body";
    }

    public String getCallToAction() {
        return "Install";
    }
}
