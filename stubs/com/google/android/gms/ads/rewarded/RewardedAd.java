// Stand-in for Google Mobile Ads (not served): called members only; no network (see adstubs.AdStubs).
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;

import adstubs.AdStubs;

/**
 * Unlike Google Mobile Ads, load sends no request: it answers from AdStubs.fill in a posted task
 * and stores the ad unit id in AdStubs.lastPlacement.
 */
public class RewardedAd {
    private FullScreenContentCallback mCallback;
    private OnPaidEventListener mPaidListener;

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        AdStubs.lastPlacement = adUnitId;
        AdStubs.post(() -> {
            if (AdStubs.fill) {
                callback.onAdLoaded(new RewardedAd());
            } else {
                callback.onAdFailedToLoad(new LoadAdError(AdStubs.NO_FILL, AdStubs.NO_FILL_MESSAGE));
            }
        });
    }

    public ResponseInfo getResponseInfo() {
        return new ResponseInfo();
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        mPaidListener = listener;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        mCallback = callback;
    }

    /** Shown at once: displayed, impression, paid event, reward, dismissed. */
    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        FullScreenContentCallback callback = mCallback;
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
            callback.onAdImpression();
        }
        if (mPaidListener != null) {
            mPaidListener.onPaidEvent(new AdValue(1000, "USD"));
        }
        if (rewardListener != null) {
            // The reward is an empty RewardItem and comes before dismissal.
            rewardListener.onUserEarnedReward(new RewardItem());
        }
        if (callback != null) {
            callback.onAdDismissedFullScreenContent();
        }
    }
}
