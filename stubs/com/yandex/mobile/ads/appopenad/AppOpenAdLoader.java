// Stand-in for Yandex Mobile Ads (not served): called members only; no network (see adstubs.AdStubs).
package com.yandex.mobile.ads.appopenad;

import android.content.Context;

import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.AdRequestError;

import adstubs.AdStubs;

/**
 * loadAd ignores its configuration and answers only from AdStubs.fill, with no request.
 */
public class AppOpenAdLoader {
    private AppOpenAdLoadListener mListener;

    public AppOpenAdLoader(Context context) {
    }

    public void setAdLoadListener(AppOpenAdLoadListener listener) {
        mListener = listener;
    }

    public void loadAd(AdRequestConfiguration configuration) {
        AdStubs.post(() -> {
            AppOpenAdLoadListener listener = mListener;
            if (listener == null) {
                return;
            }
            if (AdStubs.fill) {
                listener.onAdLoaded(new AppOpenAd());
            } else {
                listener.onAdFailedToLoad(new AdRequestError(AdStubs.NO_FILL, AdStubs.NO_FILL_MESSAGE));
            }
        });
    }
}
