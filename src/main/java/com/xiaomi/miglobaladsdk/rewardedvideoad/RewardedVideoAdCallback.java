package com.xiaomi.miglobaladsdk.rewardedvideoad;

/** What a rewarded video tells the app: started, rewarded, completed, dismissed. */
public interface RewardedVideoAdCallback {
    void onAdStarted();

    void onAdRewarded();

    void onAdCompleted();

    void onAdDismissed();
}
