/*
 * Loads an AdMob full-screen interstitial for the mediation layer and wraps it as a non-native
 * BaseNativeAd. loadNativeAd checks the extras and context, stores the context, a weak caller
 * callback and the consent flag. Then, on the UI thread, it reads the floor price and starts
 * AdmobInterstitialAd.load. The inner ad builds its request from the adapter's shared fields. Once
 * loaded, it attaches paid and full-screen callbacks that forward clicks, dismissals and
 * impressions to the adapter's notify methods and to the caller's InterstitialAdCallback. Showing
 * goes through registerViewForInteraction(Activity), which needs a loaded ad.
 */
package com.xiaomi.mobileads.admob;

import com.xiaomi.utils.Logger;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.xiaomi.miglobaladsdk.interstitialad.InterstitialAdCallback;
import com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter;
import com.xiaomi.utils.ThreadHelper;

import java.lang.ref.WeakReference;
import java.util.Map;

public class AdmobInterstitialAdapter extends NativeAdAdapter {
    private static final String TAG = "AdmobInterstitialAdapter";
    private static final String TEST_INTERSTITIAL_UNIT = "ca-app-pub-3940256099942544/1033173712";

    /**
     * Context from the last loadNativeAd, later passed to InterstitialAd.load. It is the caller's
     * context as given, not the application context.
     */
    private Context mContext;
    private boolean mIsNonPersonalizedAd;
    /**
     * Held weakly so the adapter does not keep the caller's callback alive; each use checks it for
     * null.
     */
    private WeakReference<InterstitialAdCallback> mWeakCallback;
    private String mPriceFloor;

    @Override
    public String getAdKeyType() {
        return "abi";
    }

    @Override
    public String getReportPkgName(String pkgName) {
        return "abi";
    }

    @Override
    public int getReportRes(String scene) {
        return 0;
    }

    /**
     * Returns at once; the outcome arrives later through notifyNativeAdLoaded or
     * notifyNativeAdFailed from the load callback. An "extra_object" that is not an
     * InterstitialAdCallback leaves any earlier callback in place.
     */
    @Override
    public void loadNativeAd(final Context context, final Map<String, Object> extras) {
        if (!extrasAreValid(extras)) {
            notifyNativeAdFailed(String.valueOf(10009));
            return;
        }
        if (context == null) {
            Logger.d(TAG, "Context is null");
            notifyNativeAdFailed(String.valueOf(10009));
            return;
        }
        mContext = context;
        Object callbackObject = extras.get("extra_object");
        if (callbackObject instanceof InterstitialAdCallback) {
            mWeakCallback = new WeakReference<>((InterstitialAdCallback) callbackObject);
        }
        final String placementId = (String) extras.get("placementid");
        // Only read when the key is present; otherwise the value from an earlier load stays.
        if (extras.containsKey("is_non_personalized_ad")) {
            mIsNonPersonalizedAd = (boolean) extras.get("is_non_personalized_ad");
            Logger.d(TAG, "isNonPersonalizedAd: " + mIsNonPersonalizedAd);
        }
        ThreadHelper.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The floor price is reset and read inside the UI task, right before load reads it
                // from the shared field.
                mPriceFloor = null;
                if (extras.containsKey("floorPrice")) {
                    Object floorPriceObj = extras.get("floorPrice");
                    if (floorPriceObj instanceof String) {
                        mPriceFloor = (String) floorPriceObj;
                    }
                }
                (new AdmobInterstitialAd(isTestMode(extras))).load(placementId);
            }
        });
    }

    @Override
    public long getDefaultCacheTime() {
        // 3600000 ms is one hour.
        return 3600000L;
    }

    @Override
    public void removeAdapterListener() {
        Logger.d(TAG, "removeAdapterListener");
        setNativeAdAdapterListener(null);
    }

    private class AdmobInterstitialAd extends BaseNativeAd {
        private InterstitialAd mInterstitialAd;
        private boolean mIsAdImpress = false;
        /**
         * Paid value in micros from the latest OnPaidEvent; it stays -1 until one arrives.
         */
        private long mAdValue = -1;
        private String mAdCurrencyCode = "USD";

        AdmobInterstitialAd(boolean isTestAd) {
            setIsTestAd(isTestAd);
        }

        private void load(String adUnitId) {
            Bundle extras = new Bundle();

            if (mIsNonPersonalizedAd) {
                Logger.d(TAG, "Admob set isNonPersonalizedAd");
                extras.putString("npa", "1");
            }

            if (!TextUtils.isEmpty(mPriceFloor)) {
                extras.putString("rusd", mPriceFloor);
                Logger.d(TAG, "rusd: " + mPriceFloor);
            }

            // The two test-mode steps are independent. The unit id is swapped for
            // TEST_INTERSTITIAL_UNIT unless isSystemPropTest() is true, while "ft_ctype" is added
            // whenever a type is configured.
            if (isTestAd()) {
                if (!AdmobAdapterConfiguration.isSystemPropTest()) {
                    Logger.d(TAG, "Admob load interstitial test ad unit");
                    adUnitId = TEST_INTERSTITIAL_UNIT;
                }
                String testAdType = AdmobAdapterConfiguration.getFtCType();
                if (!TextUtils.isEmpty(testAdType)) {
                    Logger.d(TAG, "test ad type:" + testAdType);
                    extras.putString("ft_ctype", testAdType);
                }
            }
            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
            // Loading is asynchronous; the outcome arrives in one of the callbacks below.
            InterstitialAd.load(AdmobInterstitialAdapter.this.mContext, adUnitId, adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    Logger.d(TAG, "onAdFailedToLoad: " + loadAdError.getCode());
                    mInterstitialAd = null;
                    AdmobInterstitialAdapter.this.notifyNativeAdFailed(String.valueOf(loadAdError.getCode()));
                }

                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    Logger.d(TAG, "onAdLoaded");
                    if (interstitialAd == null) {
                        return;
                    }
                    mInterstitialAd = interstitialAd;
                    if (mInterstitialAd.getResponseInfo()!=null){
                        setAdmobRespnseId(mInterstitialAd.getResponseInfo().getResponseId());
                    }
                    mInterstitialAd.setOnPaidEventListener(new OnPaidEventListener() {
                        @Override
                        public void onPaidEvent(AdValue adValue) {
                            mAdValue = adValue.getValueMicros();
                            mAdCurrencyCode = adValue.getCurrencyCode();
                            notifyAdImpression();
                        }
                    });

                    mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdClicked() {
                            Logger.d(TAG, "onClick");
                            notifyNativeAdClick(AdmobInterstitialAd.this);
                        }

                        // Tells the caller first, then the adapter's listener, that the
                        // full-screen ad was closed.
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            Logger.d(TAG, "onAdDismissedFullScreenContent");
                            if (mWeakCallback != null) {
                                InterstitialAdCallback interstitialAdCallback = mWeakCallback.get();
                                if (interstitialAdCallback != null) {
                                    interstitialAdCallback.onAdDismissed();
                                }
                            }
                            notifyFullScreenAdDismiss(AdmobInterstitialAd.this);
                        }

                        @Override
                        public void onAdImpression() {
                            Logger.d(TAG, "onAdImpression");
                            if (mWeakCallback != null) {
                                InterstitialAdCallback interstitialAdCallback = mWeakCallback.get();
                                if (interstitialAdCallback != null) {
                                    interstitialAdCallback.onAdDisplayed();
                                }
                            }
                            postNotifyAdImpression();
                        }
                    });

                    AdmobInterstitialAdapter.this.notifyNativeAdLoaded(AdmobInterstitialAd.this);
                }
            });
        }

        /**
         * Guard so the paid event and the delayed post from onAdImpression together report one
         * impression per ad.
         */
        private void notifyAdImpression() {
            if (!mIsAdImpress) {
                mIsAdImpress = true;
                notifyNativeAdImpression(this);
            }
        }


        @Override
        public String getAdCurrencyCode() {
            return mAdCurrencyCode;
        }

        @Override
        public Object getAdObject() {
            return mInterstitialAd;
        }

        @Override
        public String getAdTypeName() {
            return "abi";
        }

        @Override
        public double getAdValue() {
            return mAdValue;
        }

        @Override
        public boolean registerViewForInteraction(View container) {
            Logger.e(TAG, "this registerViewForInteraction should not be used!");
            return false;
        }

        @Override
        public boolean registerViewForInteraction(Activity activity) {
            Logger.d(TAG, "registerViewForInteraction(activity)");
            if (activity == null) {
                Logger.e(TAG, "registerViewForInteraction failed, activity is null");
                return false;
            }
            if (activity.isFinishing() || activity.isDestroyed()) {
                Logger.e(TAG, "registerViewForInteraction failed, activity is finishing or destroyed");
                return false;
            }
            if (mInterstitialAd == null) {
                Logger.e(TAG, "registerViewForInteraction failed, ad is null");
                return false;
            }
            if (Looper.getMainLooper() == Looper.myLooper()) {
                return showIsAd(activity, mInterstitialAd);
            } else {
                final InterstitialAd interstitialAd = mInterstitialAd;
                WeakReference weakReference = new WeakReference(activity);
                ThreadHelper.postOnUiThread(() -> {
                    Activity activity1 = (Activity) weakReference.get();
                    if (activity1 != null) {
                        showIsAd(activity1, interstitialAd);
                    }
                });

            }
            return true;
        }

        @Override
        public void unregisterView() {
            super.unregisterView();
            Logger.d(TAG, "unregisterView");
            if (mInterstitialAd != null) {
                mInterstitialAd.setFullScreenContentCallback(null);
                mInterstitialAd.setOnPaidEventListener(null);
            }
        }

        @Override
        public boolean isNativeAd() {
            return false;
        }


        /**
         * Any exception from show is logged and turned into false.
         */
        private boolean showIsAd(Activity activity, InterstitialAd ad) {
            try {
                Logger.d(TAG, "show is ad");
                ad.show(activity);
                return true;
            } catch (Exception e) {
               Logger.e(TAG, "show is ad failed: " + e.getMessage());
               return false;
            }
        }

        /**
         * Runs notifyAdImpression after 1000 ms on the UI thread; a failure to post is only
         * printed.
         */
        private void postNotifyAdImpression() {
            try {
                ThreadHelper.postOnUiThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notifyAdImpression();
                    }
                }, 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

}
