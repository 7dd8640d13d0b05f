// Stand-in for Facebook Audience Network (not served): called members only; no network (see adstubs.AdStubs).
package com.facebook.ads;

public interface RewardedVideoAdListener extends AdListener {
    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();
}
