// Stand-in for the Pangle SDK (not served): called members only; no network (see adstubs.AdStubs).
package com.bytedance.sdk.openadsdk.api.nativeAd;

public class PAGNativeAd {
    private PAGNativeAdData mData;

    public PAGNativeAdData getNativeAdData() {
        return mData;
    }
}
