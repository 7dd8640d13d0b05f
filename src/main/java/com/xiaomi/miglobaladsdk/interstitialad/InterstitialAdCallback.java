package com.xiaomi.miglobaladsdk.interstitialad;

/** What an interstitial ad tells the app while it is on screen. */
public interface InterstitialAdCallback {
    void onAdDisplayed();

    void onAdDismissed();
}
