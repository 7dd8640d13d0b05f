// Stand-in for the Pangle SDK (not served): called members only; no network (see adstubs.AdStubs).
package com.bytedance.sdk.openadsdk.api.interstitial;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.api.PAGStubLoad;

public class PAGInterstitialAd {
    private PAGInterstitialAdInteractionListener mListener;

    public static void loadAd(String placementId, PAGInterstitialRequest request, PAGInterstitialAdLoadListener listener) {
        PAGStubLoad.answer(listener, PAGInterstitialAd::new);
    }

    public void setAdInteractionListener(PAGInterstitialAdInteractionListener listener) {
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
