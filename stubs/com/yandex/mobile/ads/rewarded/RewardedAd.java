// Stand-in for Yandex Mobile Ads (not served): called members only; no network (see adstubs.AdStubs).
package com.yandex.mobile.ads.rewarded;

import android.app.Activity;

import com.yandex.mobile.ads.common.ImpressionData;

public class RewardedAd {
    private RewardedAdEventListener mListener;

    public void setAdEventListener(RewardedAdEventListener listener) {
        mListener = listener;
    }

    /** Shown at once: shown, impression, reward, dismissed. */
    public void show(Activity activity) {
        RewardedAdEventListener listener = mListener;
        if (listener == null) {
            return;
        }
        listener.onAdShown();
        listener.onAdImpression(new ImpressionData());
        listener.onRewarded(new Reward());
        listener.onAdDismissed();
    }
}
