// Stand-in for the Columbus ad SDK (not served): called members only; no network (see adstubs.AdStubs).
package com.zeus.gmc.sdk.mobileads.columbus.ad.videoads;

import com.zeus.gmc.sdk.mobileads.columbus.ad.nativead.NativeAdError;

public interface RewardedVideoAdListener {
    void onError(NativeAdError error);

    void onAdLoaded();

    void onAdClicked();

    void onAdClosed();

    void onRewardedVideoCompleted();

    void onLoggingImpression();
}
