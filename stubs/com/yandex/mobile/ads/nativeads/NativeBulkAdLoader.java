// Stand-in for Yandex Mobile Ads (not served): called members only; no network (see adstubs.AdStubs).
package com.yandex.mobile.ads.nativeads;

import android.content.Context;

import com.yandex.mobile.ads.common.AdRequestError;

import java.util.ArrayList;
import java.util.List;

import adstubs.AdStubs;

/**
 * Ignores the configuration and, with AdStubs.fill on, returns exactly count fresh ads without any
 * request.
 */
public class NativeBulkAdLoader {
    private NativeBulkAdLoadListener mListener;

    public NativeBulkAdLoader(Context context) {
    }

    public void setNativeBulkAdLoadListener(NativeBulkAdLoadListener listener) {
        mListener = listener;
    }

    public void loadAds(NativeAdRequestConfiguration configuration, int count) {
        AdStubs.post(() -> {
            NativeBulkAdLoadListener listener = mListener;
            if (listener == null) {
                return;
            }
            if (!AdStubs.fill) {
                listener.onAdsFailedToLoad(new AdRequestError(AdStubs.NO_FILL, AdStubs.NO_FILL_MESSAGE));
                return;
            }
            List<NativeAd> ads = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                ads.add(new NativeAd());
            }
            listener.onAdsLoaded(ads);
        });
    }
}
