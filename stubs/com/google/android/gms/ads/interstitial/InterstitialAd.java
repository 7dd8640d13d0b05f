// Stand-in for Google Mobile Ads (not served): called members only; no network (see adstubs.AdStubs).
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

import adstubs.AdStubs;

/**
 * As with the other full-screen ads here, load answers from AdStubs.fill in a posted task and
 * stores the ad unit id in AdStubs.lastPlacement.
 */
public class InterstitialAd {
    private FullScreenContentCallback mCallback;
    private OnPaidEventListener mPaidListener;

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        AdStubs.lastPlacement = adUnitId;
        AdStubs.post(() -> {
            if (AdStubs.fill) {
                callback.onAdLoaded(new InterstitialAd());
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

    /** Shown at once: displayed, impression, paid event, dismissed. */
    public void show(Activity activity) {
        FullScreenContentCallback callback = mCallback;
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
            callback.onAdImpression();
        }
        if (mPaidListener != null) {
            // Each show pays a fixed 1000 micros in USD.
            mPaidListener.onPaidEvent(new AdValue(1000, "USD"));
        }
        if (callback != null) {
            callback.onAdDismissedFullScreenContent();
        }
    }
}
