/*
 * Loads and shows full-screen interstitial ads from the Yandex ads SDK through the native adapter
 * framework. loadNativeAd checks the extras, reads consent, bid payload and placement, and then
 * builds a YandexInterstitialAd on the UI thread, which prepares the loader and starts the
 * request. That inner object is the load listener. After onAdLoaded it is also the ad's event
 * listener, and it passes click, impression, dismiss and failure events on to the adapter and to
 * an optional InterstitialAdCallback. The host shows the ad by calling
 * registerViewForInteraction(Activity) after the load has been notified.
 */
package com.xiaomi.mobileads.yandex;

import com.xiaomi.utils.Logger;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.xiaomi.miglobaladsdk.interstitialad.InterstitialAdCallback;
import com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter;
import com.xiaomi.utils.ThreadHelper;
import com.yandex.mobile.ads.common.AdError;
import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.common.MobileAds;
import com.yandex.mobile.ads.interstitial.InterstitialAd;
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoader;

import java.lang.ref.WeakReference;
import java.util.Map;

public class YandexInterstitialAdapter extends NativeAdAdapter {
    private static final String TAG = "YandexInterstitialAdapter";
    /**
     * Ad unit used in place of the placement id when isTestMode(extras) is true.
     */
    private static final String IS_TEST_UNIT = "demo-interstitial-yandex";
    /**
     * Held weakly so this adapter does not keep the host's InterstitialAdCallback reachable.
     * Events reach it only while the host still holds it.
     */
    private WeakReference<InterstitialAdCallback> mWeakCallback;

    @Override
    public String getAdKeyType() {
        return "ydi";
    }

    @Override
    public String getReportPkgName(String pkgName) {
        return "ydi";
    }

    @Override
    public long getDefaultCacheTime() {
        return 1800000;
    }

    @Override
    public int getReportRes(String pkgName) {
        return 0;
    }

    /**
     * Early failures report code 10009 through notifyNativeAdFailed. SDK load failures arrive
     * later through onAdFailedToLoad.
     */
    @Override
    public void loadNativeAd(Context context, Map<String, Object> extras) {
        if (!extrasAreValid(extras)) {
            notifyNativeAdFailed(String.valueOf(10009));
            return;
        }
        if (context == null) {
            Logger.i(TAG, "context is null");
            notifyNativeAdFailed(String.valueOf(10009));
            return;
        }
        try {
            Object callback = extras.get("extra_object");
            if (callback instanceof InterstitialAdCallback) {
                mWeakCallback = new WeakReference<>((InterstitialAdCallback) callback);
            }

            // A true flag gives setUserConsent(false). Any exception in this try block, including
            // a failed Boolean cast, is only logged and no load failure is notified.
            if (extras.containsKey("is_non_personalized_ad")) {
                boolean isNonPersonalizedAd = (Boolean) extras.get("is_non_personalized_ad");
                MobileAds.setUserConsent(!isNonPersonalizedAd);
                Logger.d(TAG, "isNonPersonalizedAd: " + isNonPersonalizedAd);
            }
            String payLoad = null;
            if (extras.containsKey("payLoad")) {
                Object payLoadObj = extras.get("payLoad");
                if (payLoadObj instanceof String) {
                    payLoad = (String) payLoadObj;
                }
            }
            // Copied into an effectively final local so the Runnable can capture it.
            String finalPayLoad = payLoad;
            String placementId = (String) extras.get("placementid");
            // The ad object is constructed and loaded on the UI thread. isTestMode is evaluated
            // there, when the Runnable runs.
            ThreadHelper.postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new YandexInterstitialAd(context, placementId, finalPayLoad, isTestMode((extras))).load();
                }
            });

        } catch (Exception e) {
            Logger.e(TAG, "had exception", e);
        }
    }

    @Override
    public void removeAdapterListener() {
        Logger.d(TAG, "removeAdapterListener");
        setNativeAdAdapterListener(null);
    }


    /**
     * Handles a single interstitial load. It acts as the loader's load listener and, from
     * onAdLoaded on, as the ad's event listener, turning SDK callbacks into adapter notifications.
     */
    private class YandexInterstitialAd extends BaseNativeAd implements InterstitialAdLoadListener, InterstitialAdEventListener {
        private InterstitialAdLoader mInterstitialAdLoader;
        private AdRequestConfiguration mAdRequestConfiguration;
        private InterstitialAd mInterstitialAd;

        /**
         * Does nothing once unregisterView has cleared the loader, so a released object cannot
         * start a new request.
         */
        private void load() {
            if (mInterstitialAdLoader != null && mAdRequestConfiguration != null) {
                mInterstitialAdLoader.loadAd(mAdRequestConfiguration);
                Logger.i(TAG, "load interstitialAd");
            }
        }

        /**
         * Exceptions from show are caught and logged, and false goes back to the caller instead.
         */
        private boolean showIs(Activity activity, InterstitialAd interstitialAd) {
            try {
                Logger.d(TAG, "show is");
                interstitialAd.show(activity);
                return true;
            } catch (Exception e) {
                Logger.e(TAG, "show is failed: " + e.getMessage());
            }
            return false;
        }

        @Override
        public Object getAdObject() {
            return mInterstitialAd;
        }

        @Override
        public String getAdTypeName() {
            return "ydi";
        }

        @Override
        public void onAdClicked() {
            Logger.d(TAG, "onAdClicked");
            notifyNativeAdClick(YandexInterstitialAd.this);
        }

        /**
         * The host callback is told first, then the adapter-level dismissal is sent.
         */
        @Override
        public void onAdDismissed() {
            Logger.d(TAG, "onAdDismissed");
            if (mWeakCallback != null) {
                InterstitialAdCallback callback = mWeakCallback.get();
                if (callback != null) {
                    callback.onAdDismissed();
                }
            }
            notifyFullScreenAdDismiss(YandexInterstitialAd.this);
        }

        /**
         * Detaches the load listener and drops the loader before reporting the SDK error code as
         * the failure reason.
         */
        @Override
        public void onAdFailedToLoad(AdRequestError adRequestError) {
            unregisterView();
            Logger.d(TAG, "onAdFailedToLoad: " + adRequestError.getCode());
            YandexInterstitialAdapter.this.notifyNativeAdFailed(String.valueOf(adRequestError.getCode()));
        }

        @Override
        public void onAdFailedToShow(AdError adError) {
            String description = adError.getDescription();
            Logger.d(TAG, "onAdFailedToShow:" + description);
            // The SDK show error gives no numeric code here, so -1 is reported together with the
            // description.
            int code = -1;
            notifyAdImpressionFailed(YandexInterstitialAd.this, code, description);
        }

        @Override
        public void onAdImpression(ImpressionData impressionData) {
            Logger.d(TAG, "onImpression");
            if (mWeakCallback != null) {
                InterstitialAdCallback callback = mWeakCallback.get();
                if (callback != null) {
                    callback.onAdDisplayed();
                }
            }
            notifyNativeAdImpression(this);
        }

        /**
         * Storing the ad makes it available to getAdObject and registerViewForInteraction. Setting
         * the event listener before the load is notified ensures impression, click and dismiss
         * events reach this object.
         */
        @Override
        public void onAdLoaded(InterstitialAd interstitialAd) {
            Logger.d(TAG, "onAdLoaded");
            mInterstitialAd = interstitialAd;
            interstitialAd.setAdEventListener(this);
            YandexInterstitialAdapter.this.notifyNativeAdLoaded(this);
        }

        @Override
        public void onAdShown() {
            Logger.d(TAG, "onAdShown");
        }

        /**
         * Shows the loaded ad rather than binding a view. It returns false for a null, finishing
         * or destroyed activity, or when no ad is stored. On the main thread it returns showIs's
         * result. Otherwise it posts the show to the UI thread and returns true before the outcome
         * is known.
         */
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
            // Read once into a local, so a later unregisterView that clears the field does not
            // affect the posted show.
            InterstitialAd interstitialAd = mInterstitialAd;
            if (interstitialAd == null) {
                Logger.e(TAG, "registerViewForInteraction failed, ad is null");
                return false;
            }
            if (Looper.getMainLooper() == Looper.myLooper()) {
                return showIs(activity, interstitialAd);
            } else {
                ThreadHelper.postOnUiThread(() -> {
                    showIs(activity, interstitialAd);
                });
                return true;
            }
        }

        @Override
        public boolean registerViewForInteraction(View mediaView) {
            Logger.e(TAG, "this registerViewForInteraction should not be used!");
            return false;
        }

        /**
         * Clears both SDK listeners and both references so no further callbacks reach this object,
         * and load() becomes a no-op.
         */
        @Override
        public void unregisterView() {
            super.unregisterView();
            InterstitialAdLoader interstitialAdLoader = mInterstitialAdLoader;
            if (interstitialAdLoader != null) {
                interstitialAdLoader.setAdLoadListener(null);
                mInterstitialAdLoader = null;
            }
            InterstitialAd interstitialAd = mInterstitialAd;
            if (interstitialAd != null) {
                interstitialAd.setAdEventListener(null);
                mInterstitialAd = null;
            }
            Logger.d(TAG, "unregisterView");
        }

        /**
         * Prepares everything load() needs. The test unit replaces the placement id when isTest is
         * set, and a non-empty payload is added as bidding data. This object is registered as the
         * load listener before any request starts.
         */
        private YandexInterstitialAd(Context context, String mPlacementId, String payLoad, boolean isTest) {
            setIsTestAd(isTest);
            if (isTest) {
                Logger.d(TAG, "Yandex load interstitial test ad unit");
                mPlacementId = IS_TEST_UNIT;
            }

            mInterstitialAdLoader = new InterstitialAdLoader(context);
            AdRequestConfiguration.Builder mAdRequestConfigurationBuilder = new AdRequestConfiguration.Builder(mPlacementId);
            if (!TextUtils.isEmpty(payLoad)) {
                mAdRequestConfigurationBuilder.setBiddingData(payLoad);
            }
            mAdRequestConfiguration = mAdRequestConfigurationBuilder.build();
            mInterstitialAdLoader.setAdLoadListener(YandexInterstitialAd.this);
        }
    }

}
