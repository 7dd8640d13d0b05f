// Stand-in for Yandex Mobile Ads (not served): called members only; no network (see adstubs.AdStubs).
package com.yandex.mobile.ads.nativeads;

public interface ClosableNativeAdEventListener extends NativeAdEventListener {
    void closeNativeAd();
}
