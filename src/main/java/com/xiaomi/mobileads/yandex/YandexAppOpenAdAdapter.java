/*
 * Loads and shows Yandex app-open ads through the mediation native-ad adapter interface.
 * loadNativeAd checks the extras and context and reads an optional callback, consent flag and
 * bidding payload. It then creates a YandexAppOpenAd on the UI thread, which builds the request
 * and starts loading. The inner ad is its own load and event listener: on load it keeps the
 * AppOpenAd and notifies the adapter, and registerViewForInteraction(Activity) shows it.
 * Impression and dismiss events go both to the weakly held callback and to the base-class notify
 * methods, and a failed load clears the listeners through unregisterView.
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
import com.yandex.mobile.ads.appopenad.AppOpenAd;
import com.yandex.mobile.ads.appopenad.AppOpenAdEventListener;
import com.yandex.mobile.ads.appopenad.AppOpenAdLoadListener;
import com.yandex.mobile.ads.appopenad.AppOpenAdLoader;
import com.yandex.mobile.ads.common.AdError;
import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.common.MobileAds;

import java.lang.ref.WeakReference;
import java.util.Map;

public class YandexAppOpenAdAdapter extends NativeAdAdapter {
    private static final String TAG = "YandexAppOpenAdAdapter";
    private static final String APPOPEN_TEST_UNIT = "demo-appopenad-yandex";
    /**
     * Held weakly, so the adapter does not keep the caller's callback alive. Inner ads read this
     * outer field, so a later load that passes a new callback replaces it for earlier ads too.
     */
    private WeakReference<InterstitialAdCallback> mWeakCallback;

    @Override
    public String getAdKeyType() {
        return "ydo";
    }

    @Override
    public String getReportPkgName(String adKeyType) {
        return "ydo";
    }

    @Override
    public int getReportRes(String adKeyType) {
        return 0;
    }

    @Override
    public void loadNativeAd(Context context, Map<String, Object> extras) {
        Logger.i(TAG, "load Yandex OpenAd");
        if (!extrasAreValid(extras)) {
            Logger.i(TAG, "load Yandex OpenAd failed: extras are not valid");
            notifyNativeAdFailed(String.valueOf(10009));
            return;
        }
        if (context == null) {
            Logger.i(TAG, "context is null");
            notifyNativeAdFailed(String.valueOf(10009));
            return;
        }

        try {
            if (extras.containsKey("extra_object")) {
                Object object = extras.get("extra_object");
                if (object instanceof InterstitialAdCallback) {
                    mWeakCallback = new WeakReference<>((InterstitialAdCallback) object);
                }
            }
            if (extras.containsKey("is_non_personalized_ad")) {
                Object object = extras.get("is_non_personalized_ad");
                if (object instanceof Boolean) {
                    boolean isNonPersonalizedAd = (boolean) object;
                    // Consent is the inverse of the flag: true (non-personalized) sets user
                    // consent to false. This is a global SDK setting that applies to every Yandex
                    // request.
                    MobileAds.setUserConsent(!isNonPersonalizedAd);
                    Logger.d(TAG, "isNonPersonalizedAd: " + isNonPersonalizedAd);
                }
            }
            String payLoad = null;
            if (extras.containsKey("payLoad")) {
                Object object = extras.get("payLoad");
                if (object instanceof String) {
                    payLoad = (String) object;
                }
            }
            // A value that is not a String makes this cast throw; the catch below logs it.
            String placementId = (String) extras.get("placementid");
            // An effectively final copy, so the anonymous Runnable can capture it.
            String finalPayLoad = payLoad;
            ThreadHelper.postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // isTestMode is read when the Runnable runs on the UI thread, not at the time
                    // of posting.
                    new YandexAppOpenAd(context, placementId, finalPayLoad, isTestMode(extras)).load();
                }
            });
        } catch (Exception e) {
            Logger.e(TAG, "had exception", e);
        }
    }

    @Override
    public long getDefaultCacheTime() {
        return 86400000L;
    }

    private class YandexAppOpenAd extends BaseNativeAd implements AppOpenAdLoadListener,
            AppOpenAdEventListener {
        private final AdRequestConfiguration mAdRequestConfiguration;
        private AppOpenAdLoader mAppOpenAdLoader;
        private AppOpenAd mAppOpenAd;

        public YandexAppOpenAd(Context context, String placementId,
                               String payLoad, boolean isTestMode) {
            // Test mode marks the ad as a test ad and swaps in the demo unit id. Any bidding
            // payload is still attached.
            setIsTestAd(isTestMode);
            if (isTestMode) {
                Logger.d(TAG, "Yandex load app open test ad unit");
                placementId = APPOPEN_TEST_UNIT;
            }
            mAppOpenAdLoader = new AppOpenAdLoader(context);
            AdRequestConfiguration.Builder builder = new AdRequestConfiguration.Builder(placementId);
            if (!TextUtils.isEmpty(payLoad)) {
                builder.setBiddingData(payLoad);
            }
            mAdRequestConfiguration = builder.build();
            // The listener is registered in the constructor, before load is ever called, so no
            // load result arrives without a receiver.
            mAppOpenAdLoader.setAdLoadListener(this);
        }

        private void load() {
            // After unregisterView has cleared the loader, this check makes load do nothing.
            if (mAppOpenAdLoader != null && mAdRequestConfiguration != null) {
                mAppOpenAdLoader.loadAd(mAdRequestConfiguration);
                Logger.i(TAG, "load openAd");
            }
        }

        @Override
        public Object getAdObject() {
            return mAppOpenAd;
        }

        @Override
        public String getAdTypeName() {
            return "ydo";
        }

        /**
         * Always refuses, because showing an app-open ad needs an Activity.
         */
        @Override
        public boolean registerViewForInteraction(View view) {
            Logger.w(TAG, "this registerViewForInteraction should not be used!");
            return false;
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
            AppOpenAd ad = mAppOpenAd;
            if (ad == null) {
                Logger.w(TAG, "registerViewForInteraction failed, ad is null");
                return false;
            }
            // On the main thread it shows at once and returns the show result. From any other
            // thread it posts the show and returns true, meaning only that the show was scheduled.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                return showOpenAd(ad, activity);
            } else {
                // Captures the local ad, so a later unregisterView that nulls mAppOpenAd does not
                // affect the posted show.
                ThreadHelper.postOnUiThread(() -> showOpenAd(ad, activity));
                return true;
            }
        }

        private boolean showOpenAd(AppOpenAd ad, Activity activity) {
            try {
                Logger.d(TAG, "show open ad");
                ad.show(activity);
                return true;
            } catch (Exception e) {
                Logger.e(TAG, "show open ad failed", e);
                return false;
            }
        }

        /**
         * Detaches both listeners so the SDK sends no further events here. Afterwards getAdObject
         * returns null and load does nothing.
         */
        @Override
        public void unregisterView() {
            super.unregisterView();
            if (mAppOpenAdLoader != null) {
                mAppOpenAdLoader.setAdLoadListener(null);
                mAppOpenAdLoader = null;
            }
            if (mAppOpenAd != null) {
                mAppOpenAd.setAdEventListener(null);
                mAppOpenAd = null;
            }
        }

        @Override
        public void onAdLoaded(AppOpenAd appOpenAd) {
            Logger.d(TAG, "onAdLoaded");
            // Stored before notifying, so listeners that call getAdObject get the ad. The event
            // listener can only be attached now, because the ad object exists only after loading.
            mAppOpenAd = appOpenAd;
            mAppOpenAd.setAdEventListener(this);
            YandexAppOpenAdAdapter.this.notifyNativeAdLoaded(this);
        }

        @Override
        public void onAdFailedToLoad(AdRequestError adRequestError) {
            // Clears the listeners first, then reports the SDK's error code as a string.
            unregisterView();
            Logger.d(TAG, "onAdFailedToLoad: " + adRequestError.getCode());
            YandexAppOpenAdAdapter.this.notifyNativeAdFailed(String.valueOf(adRequestError.getCode()));
        }

        @Override
        public void onAdClicked() {
            Logger.d(TAG, "onAdClicked");
            notifyNativeAdClick(this);
        }

        @Override
        public void onAdImpression(ImpressionData impressionData) {
            Logger.d(TAG, "onImpression");
            if (mWeakCallback != null) {
                // The caller's callback runs before the base-class impression notification.
                InterstitialAdCallback impCallback = mWeakCallback.get();
                if (impCallback != null) {
                    impCallback.onAdDisplayed();
                }
            }
            notifyNativeAdImpression(this);
        }

        @Override
        public void onAdDismissed() {
            Logger.d(TAG, "onAdDismissed");
            if (mWeakCallback != null) {
                InterstitialAdCallback callback = mWeakCallback.get();
                if (callback != null) {
                    callback.onAdDismissed();
                }
            }
            notifyFullScreenAdDismiss(this);
        }

        @Override
        public void onAdShown() {
            Logger.d(TAG, "onAdShown");
        }

        @Override
        public void onAdFailedToShow(AdError adError) {
            String error = adError.getDescription();
            Logger.w(TAG, "onAdFailedToShow:" + error);
            // Reported with code -1 and the SDK's description of the error.
            notifyAdImpressionFailed(this, -1, error);
        }
    }
}
