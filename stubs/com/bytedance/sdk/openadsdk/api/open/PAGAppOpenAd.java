// Stand-in for the Pangle SDK (not served): called members only; no network (see adstubs.AdStubs).
package com.bytedance.sdk.openadsdk.api.open;

import android.app.Activity;

import adstubs.AdStubs;

public class PAGAppOpenAd {
    private PAGAppOpenAdInteractionListener mListener;

    public static void loadAd(String placementId, PAGAppOpenRequest request, PAGAppOpenAdLoadListener listener) {
        AdStubs.post(() -> {
            if (AdStubs.fill) {
                listener.onAdLoaded(new PAGAppOpenAd());
            } else {
                listener.onError(AdStubs.NO_FILL, AdStubs.NO_FILL_MESSAGE);
            }
        });
    }

    public void setAdInteractionListener(PAGAppOpenAdInteractionListener listener) {
        mListener = listener;
    }

    /** Shown at once: showed, then dismissed. */
    public void show(Activity activity) {
        if (mListener != null) {
            mListener.onAdShowed();
            mListener.onAdDismissed();
        }
    }
}
