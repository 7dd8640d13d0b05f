// Stand-in for Facebook Audience Network (not served): called members only; no network (see adstubs.AdStubs).
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends StubAd {
    public InterstitialAd(Context context, String placementId) {
    }

    /** Shown at once: displayed, impression, dismissed. */
    public boolean show() {
        if (!mLoaded || !(mListener instanceof InterstitialAdListener)) {
            return false;
        }
        InterstitialAdListener listener = (InterstitialAdListener) mListener;
        listener.onInterstitialDisplayed(this);
        listener.onLoggingImpression(this);
        listener.onInterstitialDismissed(this);
        return true;
    }
}
