// Stand-in for Facebook Audience Network (not served): called members only; no network (see adstubs.AdStubs).
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd extends StubAd {
    public RewardedVideoAd(Context context, String placementId) {
    }

    /** Shown at once: impression, completed, closed. */
    public boolean show() {
        if (!mLoaded || !(mListener instanceof RewardedVideoAdListener)) {
            return false;
        }
        RewardedVideoAdListener listener = (RewardedVideoAdListener) mListener;
        listener.onLoggingImpression(this);
        listener.onRewardedVideoCompleted();
        listener.onRewardedVideoClosed();
        return true;
    }
}
