// Stand-in for the Pangle SDK (not served): called members only; no network (see adstubs.AdStubs).
package com.bytedance.sdk.openadsdk.api.nativeAd;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import adstubs.AdStubs;

public class PAGNativeAdData {
    private final View mMediaView;
    private final View mAdLogoView;
    /**
     * Titles come from a shared counter here, not from a served ad.
     */
    private final String mTitle = AdStubs.nextTitle();

    PAGNativeAdData(Context context) {
        mMediaView = new FrameLayout(context);
        mAdLogoView = new View(context);
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return "Stub body";
    }

    public String getButtonText() {
        return "Install";
    }

    public String getIconUrl() {
        return "http://127.0.0.1/stub/icon.png";
    }

    public View getMediaView() {
        return mMediaView;
    }

    public View getAdLogoView() {
        return mAdLogoView;
    }
}
