// Stand-in for the Pangle SDK (not served): called members only; no network (see adstubs.AdStubs).
package com.bytedance.sdk.openadsdk.api.reward;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.api.PAGStubLoad;

public class PAGRewardedAd {
    private PAGRewardedAdInteractionListener mListener;

    public static void loadAd(String placementId, PAGRewardedRequest request, PAGRewardedAdLoadListener listener) {
        PAGStubLoad.answer(listener, PAGRewardedAd::new);
    }

    public void setAdInteractionListener(PAGRewardedAdInteractionListener listener) {
        mListener = listener;
    }

    /** Shown at once: showed, reward, dismissed. */
    public void show(Activity activity) {
        if (mListener != null) {
            mListener.onAdShowed();
            mListener.onUserEarnedReward(new PAGRewardItem());
            mListener.onAdDismissed();
        }
    }
}
