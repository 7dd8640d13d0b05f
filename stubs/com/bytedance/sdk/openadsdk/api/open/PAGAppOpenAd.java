// Stand-in for the Pangle SDK (not served): called members only; no network (see adstubs.AdStubs).
package com.bytedance.sdk.openadsdk.api.open;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.api.PAGStubLoad;

public class PAGAppOpenAd {
    private PAGAppOpenAdInteractionListener mListener;

    public static void loadAd(String placementId, PAGAppOpenRequest request, PAGAppOpenAdLoadListener listener) {
        PAGStubLoad.answer(listener, PAGAppOpenAd::new);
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
