/*
 * Adapts Yandex rewarded ads to the SDK's NativeAdAdapter. loadNativeAd checks the extras and
 * context, keeps an optional RewardedVideoAdCallback weakly and applies consent. It then creates a
 * YandexRewardedVideo on the UI thread, which sets up a RewardedAdLoader and requests an ad. The
 * inner class is both the load and the event listener. Once loaded it keeps the RewardedAd and
 * reports success; the ad is shown through registerViewForInteraction(Activity). Yandex events go
 * both to the weak callback and to the adapter's notify methods.
 */
package com.xiaomi.mobileads.yandex;

import com.xiaomi.utils.Logger;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter;
import com.xiaomi.miglobaladsdk.rewardedvideoad.RewardedVideoAdCallback;
import com.xiaomi.utils.ThreadHelper;
import com.yandex.mobile.ads.common.AdError;
import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.common.MobileAds;
import com.yandex.mobile.ads.rewarded.Reward;
import com.yandex.mobile.ads.rewarded.RewardedAd;
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener;
import com.yandex.mobile.ads.rewarded.RewardedAdLoadListener;
import com.yandex.mobile.ads.rewarded.RewardedAdLoader;

import java.lang.ref.WeakReference;
import java.util.Map;

public class YandexRewardedVideoAdapter extends NativeAdAdapter {
    private static final String TAG = "YandexRewardedVideoAdapter";
    /**
     * Weak so the adapter does not keep the caller's callback alive. It is shared by all ads of
     * this adapter and replaced only when a load's extras carry a callback, so a later load
     * without one keeps the earlier one.
     */
    private WeakReference<RewardedVideoAdCallback> mWeakCallback;

    /**
     * Used in place of the placement id when test mode is on.
     */
    private static final String RV_TEST_UNIT = "demo-rewarded-yandex";

    @Override
    public String getAdKeyType() {
        return "ydr";
    }

    @Override
    public long getDefaultCacheTime() {
        // 1800000 ms is 30 minutes.
        return 1800000L;
    }

    @Override
    public String getReportPkgName(String adKey) {
        return "ydr";
    }

    @Override
    public int getReportRes(String adKey) {
        return 0;
    }

    @Override
    public void loadNativeAd(final Context context, Map<String, Object> adObject) {
        Logger.i(TAG, "load Yandex RewardedVideo");
        if (!extrasAreValid(adObject)) {
            Logger.i(TAG, "load Yandex RewardedVideo failed: extras are not valid");
            // The same code, 10009, is reported for invalid extras and for a null context.
            notifyNativeAdFailed(String.valueOf(10009));
            return;
        }
        if (context == null) {
            Logger.i(TAG, "context is null");
            notifyNativeAdFailed(String.valueOf(10009));
            return;
        }
        try {
            Object object = adObject.get("extra_object");
            if (object instanceof RewardedVideoAdCallback) {
                mWeakCallback = new WeakReference<>((RewardedVideoAdCallback) object);
            }
            if (adObject.containsKey("is_non_personalized_ad")) {
                // A missing or non-Boolean value throws during unboxing; that is caught below and
                // only logged, and no failure is reported.
                boolean isNonPersonalizedAd = (boolean) adObject.get("is_non_personalized_ad");
                // Consent is the inverse of the non-personalized flag and is set through the
                // static MobileAds call.
                MobileAds.setUserConsent(!isNonPersonalizedAd);
                Logger.d(TAG, "isNonPersonalizedAd: " + isNonPersonalizedAd);
            }
            String payLoad = null;
            if (adObject.containsKey("payLoad")) {
                object = adObject.get("payLoad");
                if (object instanceof String) {
                    payLoad = (String) object;
                }
            }
            final String placementId = (String) adObject.get("placementid");
            final boolean isTestMode = isTestMode(adObject);
            // Copied into a final local so the Runnable can capture it.
            final String payload = payLoad;
            ThreadHelper.postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new YandexRewardedVideo(context, placementId, payload, isTestMode).loadAd();
                }
            });
        } catch (Exception e) {
            Logger.e(TAG, "had exception", e);
        }
    }

    public class YandexRewardedVideo extends BaseNativeAd implements RewardedAdLoadListener, RewardedAdEventListener {
        private AdRequestConfiguration mAdRequestConfiguration;
        private Context mContext;
        private RewardedAd mRewardedAd;
        private RewardedAdLoader mRewardedAdLoader;

        /**
         * Does nothing if the loader or the configuration is gone, e.g. after unregisterView.
         */
        private void loadAd() {
            if (mRewardedAdLoader != null && mAdRequestConfiguration != null) {
                mRewardedAdLoader.loadAd(mAdRequestConfiguration);
                Logger.i(TAG, "load rewardAd");
            }
        }

        @Override
        public boolean registerViewForInteraction(Activity activity) {
            Logger.d(TAG, "registerViewForInteraction(activity)");
            if (activity == null) {
                Logger.w(TAG, "registerViewForInteraction failed, activity is null");
                return false;
            }
            if (activity.isFinishing() || activity.isDestroyed()) {
                Logger.w(TAG, "registerViewForInteraction failed, activity is finishing or destroyed");
                return false;
            }
            final RewardedAd rewardedAd = mRewardedAd;
            if (rewardedAd == null) {
                Logger.w(TAG, "registerViewForInteraction failed, ad is null");
                return false;
            }
            // On the main thread the real show result is returned. Off it, true is returned before
            // showing, and a show failure is only logged.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                return showRv(activity, rewardedAd);
            } else {
                ThreadHelper.postOnUiThread(() -> {
                    showRv(activity, rewardedAd);
                });
                return true;
            }
        }

        /**
         * Any exception from show becomes false rather than propagating.
         */
        private boolean showRv(final Activity activity, final RewardedAd rewardedAd) {
            boolean show = true;
            try {
                Logger.d(TAG, "show rv");
                rewardedAd.show(activity);
            } catch (Exception e) {
                show = false;
                Logger.w(TAG, "show rv failed: " + e.getMessage());
            }
            return show;
        }

        @Override
        public boolean registerViewForInteraction(View view) {
            Logger.w(TAG, "this registerViewForInteraction should not be used!");
            return false;
        }

        @Override
        public String getAdTypeName() {
            return "ydr";
        }

        @Override
        public Object getAdObject() {
            // Null before loading finishes and after unregisterView.
            return mRewardedAd;
        }

        @Override
        public void unregisterView() {
            super.unregisterView();
            if (mRewardedAdLoader != null) {
                mRewardedAdLoader.setAdLoadListener(null);
                mRewardedAdLoader = null;
            }
            if (mRewardedAd != null) {
                Logger.i(TAG, "unregisterView");
                mRewardedAd.setAdEventListener(null);
                mRewardedAd = null;
            }
        }

        @Override
        public void onAdLoaded(RewardedAd rewardedAd) {
            Logger.i(TAG, "onAdLoaded");
            // Stored and given this listener before notifying, so listeners see the ad through
            // getAdObject.
            mRewardedAd = rewardedAd;
            mRewardedAd.setAdEventListener(this);
            YandexRewardedVideoAdapter.this.notifyNativeAdLoaded(this);
        }

        @Override
        public void onAdFailedToLoad(AdRequestError adRequestError) {
            // Releases the loader before the error code is reported.
            unregisterView();
            Logger.w(TAG, "onAdFailedToLoad, onError: " + adRequestError.getDescription());
            YandexRewardedVideoAdapter.this.notifyNativeAdFailed(String.valueOf(adRequestError.getCode()));
        }

        @Override
        public void onAdShown() {
            Logger.i(TAG, "onAdShown");
        }

        @Override
        public void onAdFailedToShow(AdError adError) {
            String error = adError.getDescription();
            Logger.w(TAG, "onAdFailedToShow:" + error);
            // Show failures are reported with code -1 and the SDK's description.
            notifyAdImpressionFailed(this, -1, error);
        }

        @Override
        public void onAdDismissed() {
            Logger.i(TAG, "onAdDismissed");
            if (mWeakCallback != null) {
                RewardedVideoAdCallback callback = mWeakCallback.get();
                if (callback != null) {
                    callback.onAdDismissed();
                }
            }
            // The direct callback hears of the dismissal before the adapter's listener.
            notifyFullScreenAdDismiss(this);
        }

        @Override
        public void onAdClicked() {
            Logger.i(TAG, "onAdClicked");
            notifyNativeAdClick(this);
        }

        @Override
        public void onRewarded(Reward reward) {
            Logger.i(TAG, "onRewarded");
            if (mWeakCallback != null) {
                RewardedVideoAdCallback callback = mWeakCallback.get();
                if (callback != null) {
                    // Completion is always followed by reward, both on the callback and through
                    // the adapter.
                    callback.onAdCompleted();
                    callback.onAdRewarded();
                }
            }
            notifyRewardedAdCompleted(this);
            notifyRewardedAdRewarded(this);
        }

        @Override
        public void onAdImpression(ImpressionData impressionData) {
            Logger.d(TAG, "onImpression");
            if (mWeakCallback != null) {
                RewardedVideoAdCallback callback = mWeakCallback.get();
                if (callback != null) {
                    // An impression is reported to the callback as the ad starting.
                    callback.onAdStarted();
                }
            }
            notifyNativeAdImpression(this);
        }

        /**
         * Test mode overrides the placement id. Bidding data is added only for a non-empty
         * payload, and the listener is set last, after the configuration is built.
         */
        private YandexRewardedVideo(Context context, String placementId, String payload, boolean isTestMode) {
            setIsTestAd(isTestMode);
            if (isTestMode) {
                Logger.d(TAG, "Yandex load reward test ad unit");
                placementId = RV_TEST_UNIT;
            }
            // The loader gets the application context rather than the caller's, which may be an
            // Activity.
            mContext = context.getApplicationContext();
            mRewardedAdLoader = new RewardedAdLoader(mContext);
            AdRequestConfiguration.Builder builder = new AdRequestConfiguration.Builder(placementId);
            if (!TextUtils.isEmpty(payload)) {
                builder.setBiddingData(payload);
            }
            mAdRequestConfiguration = builder.build();
            mRewardedAdLoader.setAdLoadListener(this);
        }
    }

    @Override
    public void removeAdapterListener() {
        Logger.d(TAG, "removeAdapterListener");
        setNativeAdAdapterListener(null);
    }
}
