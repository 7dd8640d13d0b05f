/*
 * Loads a single AdMob app-open ad on request and shows it later, passing the SDK's load, paid,
 * click, impression, dismiss and show-failure events to one optional AppOpenAdListener. fetchAd
 * builds the request extras and starts an asynchronous load. The load callback stores the ad in
 * mAppOpenAd and attaches the paid and full-screen callbacks before it reports onAdLoaded.
 * showAppOpenAd reads that shared field, so it shows something only after a successful load, and
 * the field is cleared again once the ad is dismissed or fails to show. Each listener call is
 * skipped while no listener is set.
 */
package com.xiaomi.mobileads.admob.AppOpen;

import com.xiaomi.utils.Logger;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * Loads one AdMob app-open ad and shows it, handing its events to an {@link AppOpenAdListener}.
 * The request is built as the other AdMob adapters build theirs: "npa" for non-personalized ads,
 * "rusd" for the floor, and in test mode the test unit (unless the system-property test switch is
 * on) plus "ft_ctype".
 */
public class AdPrefetcher {
    private static final String TAG = "AdPrefetcher";
    /**
     * Used in test mode in place of the caller's unit, unless the system-property test switch is
     * on; in that case the caller's unit is kept.
     */
    private static final String TEST_APP_OPEN_UNIT = "ca-app-pub-3940256099942544/9257395921";

    private final Context mContext;
    private final boolean mIsTest;
    private final boolean mIsSysPropTest;
    private final String mFtCType;
    /**
     * Read at each callback, so a listener set or replaced after fetchAd still gets that load's
     * events; while it is null, events are dropped.
     */
    private AppOpenAdListener mListener;
    /**
     * Set only by a successful load and cleared on dismiss or show failure; showAppOpenAd and
     * removeListener act on whatever it holds.
     */
    private AppOpenAd mAppOpenAd;

    public AdPrefetcher(Context context, boolean isTest, boolean isSysPropTest, String ftCType) {
        mContext = context;
        mIsTest = isTest;
        mIsSysPropTest = isSysPropTest;
        mFtCType = ftCType;
    }

    public void setAppOpenAdListener(AppOpenAdListener listener) {
        mListener = listener;
    }

    /**
     * Detaches the loaded ad's callbacks, so it reports nothing more.
     */
    public void removeListener() {
        // Does nothing before a load completes; mListener itself is kept, so a later fetchAd still
        // reports to it.
        if (mAppOpenAd != null) {
            mAppOpenAd.setFullScreenContentCallback(null);
            mAppOpenAd.setOnPaidEventListener(null);
        }
    }

    /**
     * An empty or null priceFloor adds no "rusd" key, and a non-empty one is passed on unchanged.
     * Example: non-personalized, floor "0.5", not test mode gives extras {npa=1, rusd=0.5} and the
     * caller's unit id.
     */
    public void fetchAd(String adUnitId, boolean isNonPersonalizedAd, String priceFloor) {
        Bundle extras = new Bundle();
        if (isNonPersonalizedAd) {
            extras.putString("npa", "1");
        }
        if (!TextUtils.isEmpty(priceFloor)) {
            extras.putString("rusd", priceFloor);
        }
        // With the switch off, the unit is swapped for the test unit; with it on, the caller's
        // unit stays. In both cases "ft_ctype" is added when it is non-empty.
        if (mIsTest) {
            if (!mIsSysPropTest) {
                Logger.d(TAG, "Admob load app open test ad unit");
                adUnitId = TEST_APP_OPEN_UNIT;
            }
            if (!TextUtils.isEmpty(mFtCType)) {
                extras.putString("ft_ctype", mFtCType);
            }
        }
        AdRequest request = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        // The result arrives later through this callback; if fetchAd is called again before then,
        // whichever load finishes last leaves its ad in mAppOpenAd.
        AppOpenAd.load(mContext, adUnitId, request, new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                mAppOpenAd = ad;
                // Both callbacks are attached before onAdLoaded is reported, so a listener that
                // shows the ad at once still receives its events.
                ad.setOnPaidEventListener(adValue -> {
                    if (mListener != null) {
                        mListener.onAdPaidEvent(adValue.getValueMicros(), adValue.getCurrencyCode());
                    }
                });
                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdClicked() {
                        if (mListener != null) {
                            mListener.onAdClicked();
                        }
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Clearing the field makes a later showAppOpenAd report a show error
                        // instead of showing this ad again.
                        mAppOpenAd = null;
                        if (mListener != null) {
                            mListener.onAdClosed();
                        }
                    }

                    @Override
                    public void onAdImpression() {
                        if (mListener != null) {
                            mListener.onAdImpression();
                        }
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError error) {
                        mAppOpenAd = null;
                        if (mListener != null) {
                            mListener.onAdShowError(error.getMessage());
                        }
                    }
                });
                if (mListener != null) {
                    mListener.onAdLoaded();
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                Logger.d(TAG, "onAdFailedToLoad: " + error.getCode());
                if (mListener != null) {
                    mListener.onAdFailedToLoad(error.getCode());
                }
            }
        });
    }

    /**
     * Shows the loaded ad; without one, reports a show error.
     */
    public void showAppOpenAd(Activity activity) {
        // Covers a load not yet finished, a failed load, and an ad already dismissed or failed to
        // show.
        if (mAppOpenAd == null) {
            if (mListener != null) {
                mListener.onAdShowError("app open ad is not loaded");
            }
            return;
        }
        mAppOpenAd.show(activity);
    }
}
