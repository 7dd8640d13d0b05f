// Stand-in for the myTarget SDK (not served): called members only; no network (see adstubs.AdStubs).
package com.my.target.ads;

import android.content.Context;

import com.my.target.common.StubLoad;
import com.my.target.common.models.IAdLoadingError;

/**
 * Loads answer through StubLoad.answer; the slot id and bid are ignored, so loadFromBid is a plain
 * load.
 */
public class RewardedAd {
    private RewardedAdListener mListener;
    private boolean mLoaded;

    public RewardedAd(int slotId, Context context) {
    }

    public void setListener(RewardedAdListener listener) {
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

    /** Shown at once: displayed, rewarded, dismissed. */
    public void show() {
        RewardedAdListener listener = mListener;
        if (listener == null) {
            return;
        }
        if (!mLoaded) {
            listener.onFailedToShow(this);
            return;
        }
        listener.onDisplay(this);
        // The reward is an empty Reward.
        listener.onReward(new Reward(), this);
        listener.onDismiss(this);
    }

    public void destroy() {
        mListener = null;
        mLoaded = false;
    }

    public interface RewardedAdListener {
        void onLoad(RewardedAd ad);

        void onNoAd(IAdLoadingError error, RewardedAd ad);

        void onClick(RewardedAd ad);

        void onDismiss(RewardedAd ad);

        void onDisplay(RewardedAd ad);

        void onFailedToShow(RewardedAd ad);

        void onReward(Reward reward, RewardedAd ad);
    }
}
