// Stand-in for the Pangle SDK (not served): called members only; no network (see adstubs.AdStubs).
package com.bytedance.sdk.openadsdk.api.nativeAd;

import android.view.View;

public class PAGNativeAdData {
    private final View mMediaView;
    private final View mAdLogoView;

    PAGNativeAdData(View mediaView, View adLogoView) {
        mMediaView = mediaView;
        mAdLogoView = adLogoView;
    }

    public View getMediaView() {
        return mMediaView;
    }

    public View getAdLogoView() {
        return mAdLogoView;
    }
}
