// Stand-in for Yandex Mobile Ads (not served): called members only; no network (see adstubs.AdStubs).
package com.yandex.mobile.ads.rewarded;

import android.content.Context;

import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.AdRequestError;

import adstubs.AdStubs;

public class RewardedAdLoader {
    private RewardedAdLoadListener mListener;

    public RewardedAdLoader(Context context) {
    }

    public void setAdLoadListener(RewardedAdLoadListener listener) {
        mListener = listener;
    }

    public void loadAd(AdRequestConfiguration configuration) {
        // Unlike the real SDK, no ad is requested over the network: AdStubs.fill alone decides
        // between onAdLoaded and onAdFailedToLoad.
        AdStubs.post(() -> {
            RewardedAdLoadListener listener = mListener;
            if (listener == null) {
                return;
            }
            if (AdStubs.fill) {
                listener.onAdLoaded(new RewardedAd());
            } else {
                listener.onAdFailedToLoad(new AdRequestError(AdStubs.NO_FILL, AdStubs.NO_FILL_MESSAGE));
            }
        });
    }
}
