// Stand-in for Google Mobile Ads (not served): called members only; no network (see adstubs.AdStubs).
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

import adstubs.AdStubs;

public class AdView extends FrameLayout {
    private AdSize mAdSize;
    private String mAdUnitId;
    private AdListener mAdListener;
    private OnPaidEventListener mPaidListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize size) {
        mAdSize = size;
    }

    public void setAdUnitId(String id) {
        mAdUnitId = id;
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        mPaidListener = listener;
    }

    /** Answers on the main looper; with fill on the banner loads and then counts an impression. */
    public void loadAd(AdRequest request) {
        AdStubs.post(() -> {
            AdListener listener = mAdListener;
            if (listener == null) {
                return;
            }
            if (!AdStubs.fill) {
                listener.onAdFailedToLoad(new LoadAdError(AdStubs.NO_FILL, AdStubs.NO_FILL_MESSAGE));
                return;
            }
            listener.onAdLoaded();
            listener.onAdImpression();
            if (mPaidListener != null) {
                mPaidListener.onPaidEvent(new AdValue(1000, "USD"));
            }
        });
    }

    public void resume() {
    }

    public void destroy() {
        mAdListener = null;
    }
}
