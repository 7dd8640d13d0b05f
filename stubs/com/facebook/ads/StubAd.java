// Stand-in for Facebook Audience Network (not served): called members only; no network (see adstubs.AdStubs).
package com.facebook.ads;

import adstubs.AdStubs;

/** Shared load behaviour of the stand-in ads: no fill unless a test switched fill on. */
abstract class StubAd implements Ad {
    AdListener mListener;
    boolean mLoaded;

    public LoadConfigBuilder buildLoadAdConfig() {
        return new LoadConfigBuilder();
    }

    public void loadAd(LoadAdConfig config) {
        mListener = config.mListener;
        AdStubs.post(() -> {
            AdListener listener = mListener;
            if (listener == null) {
                return;
            }
            if (AdStubs.fill) {
                mLoaded = true;
                listener.onAdLoaded(this);
            } else {
                listener.onError(this, new AdError(AdStubs.NO_FILL, AdStubs.NO_FILL_MESSAGE));
            }
        });
    }

    public boolean isAdLoaded() {
        return mLoaded;
    }

    public void destroy() {
        mListener = null;
        mLoaded = false;
    }
}
