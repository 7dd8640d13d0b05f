/*
 * Loads and shows Google Mobile Ads rewarded video ads through the SDK's NativeAdAdapter contract.
 * loadNativeAd checks the extras and context, keeps the optional caller callback and the
 * non-personalized flag in adapter fields, then on the UI thread reads the floor price and creates
 * an inner AdmobRewardedVideoAd that calls RewardedAd.load. The inner ad reads those adapter
 * fields while building its request, so each load overwrites what the previous one set. Once
 * loaded it attaches paid-event and full-screen listeners before reporting success, and it is
 * shown later through registerViewForInteraction(Activity) on the main thread.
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
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter;
import com.xiaomi.miglobaladsdk.rewardedvideoad.RewardedVideoAdCallback;
import com.xiaomi.utils.ThreadHelper;

import java.lang.ref.WeakReference;
import java.util.Map;

public class AdmobRewardedVideoAdapter extends NativeAdAdapter {
    private static final String TAG = "AdmobRewardedVideoAdapter";
    private boolean mIsNonPersonalizedAd;
    private String mPriceFloor;
    /**
     * Held weakly so the adapter does not keep the caller's callback alive; if it has been
     * collected, dismiss and reward calls to it are skipped, but the SDK-level notifications still
     * fire.
     */
    private WeakReference<RewardedVideoAdCallback> mWeakCallback;
    private static final String TEST_RV_UNIT = "ca-app-pub-3940256099942544/5224354917";

    @Override
    public String getReportPkgName(String pkgName) {
        return "abr";
    }

    @Override
    public int getReportRes(String pkgName) {
        return 0;
    }

    @Override
    public void loadNativeAd(final Context context, final Map<String, Object> extras) {
        Logger.i(TAG, "loadAdmob");
        // Invalid extras and a null context both fail with the same code 10009 and stop before any
        // state is changed.
        if (!extrasAreValid(extras)) {
            Logger.i(TAG, "loadAdmob failed: extras are not valid");
            notifyNativeAdFailed(String.valueOf(10009));
            return;
        }
        if (context == null) {
            Logger.i(TAG, "context is null");
            notifyNativeAdFailed(String.valueOf(10009));
            return;
        }
        Object object = extras.get("extra_object");
        // Only replaced when the extra holds a RewardedVideoAdCallback, so a callback stored by an
        // earlier load stays in place when this one supplies none.
        if (object instanceof RewardedVideoAdCallback) {
            mWeakCallback = new WeakReference<>((RewardedVideoAdCallback) object);
        }

        final String mid = (String) extras.get("placementid");
        if (extras.containsKey("is_non_personalized_ad")) {
            // The value is unboxed straight from the map, so a null or non-Boolean entry under
            // this key throws here instead of defaulting to false.
            mIsNonPersonalizedAd = (Boolean) extras.get("is_non_personalized_ad");
            Logger.d(TAG, "isNonPersonalizedAd: " + mIsNonPersonalizedAd);
        }

        // The floor price is read and the ad is created on the UI thread, and the load result
        // reaches the listener asynchronously rather than from this method.
        ThreadHelper.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reset on every load so a floor from an earlier request is not reused; a floor
                // given as a non-String value is ignored and none is sent.
                mPriceFloor = null;
                if (extras.containsKey("floorPrice")) {
                    Object priceFloor = extras.get("floorPrice");
                    if (priceFloor instanceof String) {
                        mPriceFloor = (String) priceFloor;
                    }
                }
                AdmobRewardedVideoAd ad = new AdmobRewardedVideoAd(context, isTestMode(extras));
                ad.load(mid);
            }
        });
    }

    @Override
    public String getAdKeyType() {
        return "abr";
    }

    public class AdmobRewardedVideoAd extends BaseNativeAd {

        private RewardedAd mRewardedVideoAd;
        private boolean mIsAdImpress = false;
        private Context mContext;
        /**
         * Stays -1 until a paid event arrives, then holds the value in micros, so 1.5 units is
         * stored as 1500000.
         */
        private long mAdValue = -1;
        private String mAdCurrencyCode = "USD";

        private AdmobRewardedVideoAd(Context context, boolean isTestAd) {
            setIsTestAd(isTestAd);
            // Keeps the application context rather than the one passed in, so an Activity given to
            // the adapter is not held by the ad.
            mContext = context.getApplicationContext();
        }

        private void load(String placementId) {
            try {
                Bundle bundle = new Bundle();
                // AdMob network extra requesting non-personalized ads
                if (mIsNonPersonalizedAd) {
                    Logger.d(TAG, "Admob set isNonPersonalizedAd");
                    bundle.putString("npa", "1");
                }
                if (!TextUtils.isEmpty(mPriceFloor)) {
                    bundle.putString("rusd", mPriceFloor);
                    Logger.d(TAG, "rusd: " + mPriceFloor);
                }

                // In test mode the placement is swapped for the test unit unless the system
                // property test flag is set, and ft_ctype is added only when it is non-empty.
                if (isTestAd()) {
                    if (!AdmobAdapterConfiguration.isSystemPropTest()) {
                        placementId = TEST_RV_UNIT;
                        Logger.d(TAG, "Admob load reward test ad unit");
                    }
                    String ftCType = AdmobAdapterConfiguration.getFtCType();
                    if (!TextUtils.isEmpty(ftCType)) {
                        Logger.d(TAG, "test ad type:" + ftCType);
                        bundle.putString("ft_ctype", ftCType);
                    }
                }
                RewardedAd.load(mContext, placementId, new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, bundle).build(),
                        new RewardedAdLoadCallback() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError adError) {
                                // mRewardedVideoAd is still null for a first failed load, so only
                                // the base unregisterView runs and no listeners are detached.
                                unregisterView();
                                Logger.w(TAG, "onAdFailedToLoad: " + adError.getCode());
                                AdmobRewardedVideoAdapter.this.notifyNativeAdFailed(String.valueOf(adError.getCode()));
                            }

                            @Override
                            public void onAdLoaded(RewardedAd rewardedAd) {
                                Logger.i(TAG, "onAdLoaded");
                                // A null ad returns without reporting either success or failure,
                                // so the adapter listener hears nothing for this request.
                                if (rewardedAd == null) {
                                    return;
                                }
                                mRewardedVideoAd = rewardedAd;

                                if (mRewardedVideoAd.getResponseInfo() != null) {
                                    setAdmobRespnseId(mRewardedVideoAd.getResponseInfo().getResponseId());
                                }
                                // A paid event records value and currency and counts as the
                                // impression at once, ahead of the delayed onAdImpression path.
                                mRewardedVideoAd.setOnPaidEventListener(new OnPaidEventListener() {
                                    @Override
                                    public void onPaidEvent(AdValue adValue) {
                                        mAdValue = adValue.getValueMicros();
                                        mAdCurrencyCode = adValue.getCurrencyCode();
                                        notifyAdImpression();
                                    }
                                });
                                mRewardedVideoAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        Logger.i(TAG, "onAdClosed_abr");
                                        if (null != mWeakCallback) {
                                            RewardedVideoAdCallback callback = mWeakCallback.get();
                                            if (null != callback) {
                                                callback.onAdDismissed();
                                            }
                                        }

                                        // The caller's callback hears about the dismissal before
                                        // the SDK notification is sent.
                                        notifyFullScreenAdDismiss(AdmobRewardedVideoAd.this);
                                    }

                                    @Override
                                    public void onAdClicked() {
                                        Logger.d(TAG, "onClick");
                                        notifyNativeAdClick(AdmobRewardedVideoAd.this);
                                    }

                                    @Override
                                    public void onAdImpression() {
                                        Logger.i(TAG, "onAdImpression");
                                        // The impression is reported 1000 ms later; if a paid
                                        // event already reported it, the flag in
                                        // notifyAdImpression stops a second report.
                                        postNotifyAdImpression();
                                    }
                                });
                                // Reported only after both listeners are attached, so a show
                                // started from the loaded notification already has its callbacks
                                // wired.
                                AdmobRewardedVideoAdapter.this.notifyNativeAdLoaded(AdmobRewardedVideoAd.this);
                            }
                        });
            } catch (Exception e) {
                Logger.e(TAG, "onAdFailedToLoad error: ", e);
                AdmobRewardedVideoAdapter.this.notifyNativeAdFailed("");
            }
        }

        @Override
        public boolean registerViewForInteraction(View view) {
            // Showing into a View is not supported; rewarded ads are shown only through the
            // Activity overload.
            return false;
        }

        @Override
        public boolean registerViewForInteraction(final Activity activity) {
            Logger.d(TAG, "registerViewForInteraction(activity)");
            if (activity == null) {
                Logger.w(TAG, "registerViewForInteraction failed, activity is null");
                return false;
            }

            if (activity.isFinishing() || activity.isDestroyed()) {
                Logger.w(TAG, "registerViewForInteraction failed, activity is finishing or destroyed");
                return false;
            }

            // Copied to a local so the posted show uses this exact ad even if the field changes
            // before the UI thread runs it.
            final RewardedAd ad = mRewardedVideoAd;
            if (ad == null) {
                Logger.w(TAG, "registerViewForInteraction failed, ad is null");
                return false;
            }

            // On the main thread the result of the show is returned directly; otherwise the show
            // is posted and true is returned before it runs, so a later failure is only logged,
            // and a collected Activity means nothing is shown.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                return showRvAd(activity, ad);
            } else {
                final WeakReference<Activity> activityWeakReference = new WeakReference<>(activity);
                ThreadHelper.postOnUiThread(() -> {
                    Activity moduleActivity = activityWeakReference.get();
                    if (moduleActivity != null) {
                        showRvAd(moduleActivity, ad);
                    }
                });
                return true;
            }
        }

        /**
         * Guards against double counting, since both the paid event and the delayed impression
         * callback end here.
         */
        private void notifyAdImpression() {
            if (!mIsAdImpress) {
                mIsAdImpress = true;
                notifyNativeAdImpression(AdmobRewardedVideoAd.this);
            }
        }

        private void postNotifyAdImpression() {
            try {
                ThreadHelper.postOnUiThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notifyAdImpression();
                    }
                }, 1000);
            } catch (Exception e) {
                // Errors from posting are only printed, so in that case the impression from this
                // path is never reported.
                e.printStackTrace();
            }
        }

        private boolean showRvAd(Activity activity, RewardedAd rewardedAd) {
            try {
                Logger.d(TAG, "show rv ad");
                // On reward the caller gets onAdCompleted then onAdRewarded, followed by the SDK
                // notifications; inside this lambda this is the AdmobRewardedVideoAd.
                rewardedAd.show(activity, it -> {
                    Logger.i(TAG, "onAdRewarded_abr");
                    if (mWeakCallback != null) {
                        RewardedVideoAdCallback callback = mWeakCallback.get();
                        if (callback != null) {
                            callback.onAdCompleted();
                            callback.onAdRewarded();
                        }
                    }
                    notifyRewardedAdCompleted(this);
                    notifyRewardedAdRewarded(this);
                });
                // True means only that show did not throw, not that the ad was displayed or
                // rewarded.
                return true;
            } catch (Exception e) {
                Logger.e(TAG, "show rv failed", e);
                return false;
            }
        }

        @Override
        public Object getAdObject() {
            return mRewardedVideoAd;
        }

        @Override
        public String getAdTypeName() {
            return "abr";
        }

        @Override
        public double getAdValue() {
            return mAdValue;
        }

        @Override
        public String getAdCurrencyCode() {
            return mAdCurrencyCode;
        }

        @Override
        public void unregisterView() {
            super.unregisterView();
            if (mRewardedVideoAd != null) {
                Logger.i(TAG, "unregisterView");
                // Detaching both listeners stops any further dismiss, click, impression and
                // paid-event reports from this ad.
                mRewardedVideoAd.setFullScreenContentCallback(null);
                mRewardedVideoAd.setOnPaidEventListener(null);
            }
        }
    }

    @Override
    public long getDefaultCacheTime() {
        // Cached ads are treated as valid for 3600000 ms, which is one hour.
        return 3600000L;
    }

    @Override
    public void removeAdapterListener() {
        Logger.d(TAG, "removeAdapterListener");
        // Clears the listener so load results that arrive after this are not passed on through it.
        setNativeAdAdapterListener(null);
    }
}
