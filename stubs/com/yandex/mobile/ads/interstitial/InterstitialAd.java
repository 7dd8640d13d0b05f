// Stand-in for Yandex Mobile Ads (not served): called members only; no network (see adstubs.AdStubs).
package com.yandex.mobile.ads.interstitial;

import android.app.Activity;

import com.yandex.mobile.ads.common.ImpressionData;

public class InterstitialAd {
    private InterstitialAdEventListener mListener;

    public void setAdEventListener(InterstitialAdEventListener listener) {
        mListener = listener;
    }

    /** Shown at once: shown, impression, dismissed. */
    public void show(Activity activity) {
        InterstitialAdEventListener listener = mListener;
        if (listener == null) {
            return;
        }
        listener.onAdShown();
        listener.onAdImpression(new ImpressionData());
        listener.onAdDismissed();
    }
}
