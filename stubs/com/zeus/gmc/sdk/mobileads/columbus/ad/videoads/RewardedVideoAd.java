// Stand-in for the Columbus ad SDK (not served): called members only; no network (see adstubs.AdStubs).
package com.zeus.gmc.sdk.mobileads.columbus.ad.videoads;

import android.content.Context;

import com.zeus.gmc.sdk.mobileads.columbus.ad.nativead.NativeAdError;

import adstubs.AdStubs;

public class RewardedVideoAd {
    private RewardedVideoAdListener mListener;
    private boolean mLoaded;

    public RewardedVideoAd(Context context, String placementId) {
        AdStubs.lastPlacement = placementId;
    }

    public void setBucket(String dcid, String configBucketId) {
    }

    public void setMediaExpIds(int[] ids) {
    }

    public void setAdListener(RewardedVideoAdListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        // Unlike the real SDK, no ad is requested: AdStubs.fill alone decides between onAdLoaded
        // and onError, and only a fill lets show() act.
        AdStubs.post(() -> {
            RewardedVideoAdListener listener = mListener;
            if (listener == null) {
                return;
            }
            if (AdStubs.fill) {
                mLoaded = true;
                listener.onAdLoaded();
            } else {
                listener.onError(new NativeAdError(AdStubs.NO_FILL));
            }
        });
    }

    public boolean isAdLoaded() {
        return mLoaded;
    }

    /** Shown at once: impression, completed, closed. */
    public void show() {
        RewardedVideoAdListener listener = mListener;
        if (listener == null || !mLoaded) {
            return;
        }
        listener.onLoggingImpression();
        listener.onRewardedVideoCompleted();
        listener.onAdClosed();
    }

    public void destroy() {
        mListener = null;
        mLoaded = false;
    }
}
