// Stand-in for Google Mobile Ads (not served): called members only; no network (see adstubs.AdStubs).
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;

import adstubs.AdStubs;

/**
 * Unlike Google Mobile Ads, no request is sent: loadAd answers from AdStubs.fill in a posted task,
 * and the Builder stores the ad unit id in AdStubs.lastPlacement.
 */
public class AdLoader {
    private final NativeAd.OnNativeAdLoadedListener mOnLoaded;
    private final AdListener mListener;

    private AdLoader(Builder builder) {
        mOnLoaded = builder.mOnLoaded;
        mListener = builder.mListener;
    }

    /** Answers on the main looper: a filled native ad, or no fill. */
    public void loadAd(AdRequest request) {
        AdStubs.post(() -> {
            if (AdStubs.fill) {
                if (mOnLoaded != null) {
                    mOnLoaded.onNativeAdLoaded(new NativeAd(mListener));
                }
            } else if (mListener != null) {
                mListener.onAdFailedToLoad(new LoadAdError(AdStubs.NO_FILL, AdStubs.NO_FILL_MESSAGE));
            }
        });
    }

    public static class Builder {
        private NativeAd.OnNativeAdLoadedListener mOnLoaded;
        private AdListener mListener;

        public Builder(Context context, String adUnitId) {
            AdStubs.lastPlacement = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            mOnLoaded = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            mListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
