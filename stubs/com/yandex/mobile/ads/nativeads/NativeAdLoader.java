// Stand-in for Yandex Mobile Ads (not served): called members only; no network (see adstubs.AdStubs).
package com.yandex.mobile.ads.nativeads;

import android.content.Context;

import com.yandex.mobile.ads.common.AdRequestError;

import adstubs.AdStubs;

/**
 * Ignores the configuration and answers from AdStubs.fill; cancelLoading clears the listener,
 * dropping a posted answer.
 */
public class NativeAdLoader {
    private NativeAdLoadListener mListener;

    public NativeAdLoader(Context context) {
    }

    public void setNativeAdLoadListener(NativeAdLoadListener listener) {
        mListener = listener;
    }

    public void loadAd(NativeAdRequestConfiguration configuration) {
        AdStubs.post(() -> {
            NativeAdLoadListener listener = mListener;
            if (listener == null) {
                return;
            }
            if (AdStubs.fill) {
                listener.onAdLoaded(new NativeAd());
            } else {
                listener.onAdFailedToLoad(new AdRequestError(AdStubs.NO_FILL, AdStubs.NO_FILL_MESSAGE));
            }
        });
    }

    public void cancelLoading() {
        mListener = null;
    }
}
