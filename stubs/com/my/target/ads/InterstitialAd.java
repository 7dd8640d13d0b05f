// Stand-in for the myTarget SDK (not served): called members only; no network (see adstubs.AdStubs).
package com.my.target.ads;

import android.content.Context;

import com.my.target.common.StubLoad;
import com.my.target.common.models.IAdLoadingError;

/**
 * Loads answer through StubLoad.answer; the slot id and bid are ignored, so loadFromBid is a plain
 * load.
 */
public class InterstitialAd {
    private InterstitialAdListener mListener;
    private boolean mLoaded;

    public InterstitialAd(int slotId, Context context) {
    }

    public void setListener(InterstitialAdListener listener) {
        mListener = listener;
    }

    public void load() {
        StubLoad.answer(() -> {
            mLoaded = true;
            if (mListener != null) {
                mListener.onLoad(this);
            }
        }, error -> {
            if (mListener != null) {
                mListener.onNoAd(error, this);
            }
        });
    }

    public void loadFromBid(String bid) {
        load();
    }

    /** Shown at once: displayed, then dismissed. */
    public void show() {
        InterstitialAdListener listener = mListener;
        if (listener == null) {
            return;
        }
        if (!mLoaded) {
            listener.onFailedToShow(this);
            return;
        }
        listener.onDisplay(this);
        listener.onDismiss(this);
    }

    public void destroy() {
        mListener = null;
        mLoaded = false;
    }

    public interface InterstitialAdListener {
        void onLoad(InterstitialAd ad);

        void onNoAd(IAdLoadingError error, InterstitialAd ad);

        void onClick(InterstitialAd ad);

        void onDisplay(InterstitialAd ad);

        void onDismiss(InterstitialAd ad);

        void onVideoCompleted(InterstitialAd ad);

        void onFailedToShow(InterstitialAd ad);
    }
}
