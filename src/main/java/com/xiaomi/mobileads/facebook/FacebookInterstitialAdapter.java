/*
 * Adapts an audience-network interstitial to the native adapter API, loading it with the same
 * extras checks and bid-payload choice as the banner path but without size or webview checks. The
 * inner FacebookInterstitialAd is both the ad object given to the host and the SDK listener. Load
 * results, clicks, impressions and dismissal go through the adapter's notify methods. The ad is
 * shown when the host calls registerViewForInteraction, and the view it passes is ignored. An
 * optional InterstitialAdCallback from the extras is held weakly and told when the ad is displayed
 * and dismissed.
 */
package com.xiaomi.mobileads.facebook;

import com.xiaomi.utils.Logger;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.xiaomi.miglobaladsdk.interstitialad.InterstitialAdCallback;
import com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter;

import java.lang.ref.WeakReference;
import java.util.Map;

public class FacebookInterstitialAdapter extends NativeAdAdapter {

    private static final String TAG = "FacebookInterstitialAdapter";
    /**
     * Held weakly so the adapter does not keep the caller's callback alive. It is replaced only
     * when the extras carry a callback, so otherwise it keeps the one from an earlier load.
     */
    private WeakReference<InterstitialAdCallback> mWeakCallback;

    @Override
    public String getAdKeyType() {
        return "fbi";
    }

    @Override
    public String getReportPkgName(String countryCode) {
        return "fbi";
    }

    @Override
    public void loadNativeAd(Context context, Map<String, Object> extras) {
        // Invalid extras report 10009 without logging, and a null context reports 10009 with a log
        // line.
        if (!extrasAreValid(extras)) {
            notifyNativeAdFailed(String.valueOf(10009));
            return;
        }

        if (context == null) {
            Logger.i(TAG, "context is null");
            notifyNativeAdFailed(String.valueOf(10009));
            return;
        }

        // A present true flag ends the load with 10016, while a present false flag lets it
        // continue.
        if (extras.containsKey("is_non_personalized_ad")) {
            boolean isNonPersonalizedAd = (Boolean) extras.get("is_non_personalized_ad");
            Logger.d(TAG, "isNonPersonalizedAd: " + isNonPersonalizedAd);
            if (isNonPersonalizedAd) {
                Logger.d(TAG, "Facebook no request by isNonPersonalizedAd");
                notifyNativeAdFailed(String.valueOf(10016));
                return;
            }
        }

        String payLoad = null;
        if (extras.containsKey("payLoad")) {
            Object payLoadObj = extras.get("payLoad");
            if (payLoadObj instanceof String) {
                payLoad = (String) payLoadObj;
            }
        }

        // Any other value, including a missing one, leaves mWeakCallback unchanged.
        Object resObj = extras.get("extra_object");
        if (resObj instanceof InterstitialAdCallback) {
            mWeakCallback = new WeakReference<InterstitialAdCallback>((InterstitialAdCallback) resObj);
        }

        String facebookPlacementId = (String) extras.get("placementid");
        // The caller's context is passed unchanged, not its application context.
        FacebookInterstitialAd facebookInterstitialAd = new FacebookInterstitialAd(context, facebookPlacementId, payLoad, isTestMode(extras));
        facebookInterstitialAd.load();
    }

    private class FacebookInterstitialAd extends BaseNativeAd implements InterstitialAdListener {

        private final String mPayLoad;
        private InterstitialAd mInterstitialAd;

        private FacebookInterstitialAd(Context context, String adId, String payLoad, boolean isTestAd) {
            mPayLoad = payLoad;
            setIsTestAd(isTestAd);
            mInterstitialAd = new InterstitialAd(context, adId);
        }

        private void load() {
            // A null or empty payload sends a plain request, and anything else sends a bid request
            // through withBid.
            if (TextUtils.isEmpty(mPayLoad)) {
                Logger.d(TAG, "loadad->request fb interstitial ad");
                mInterstitialAd.loadAd(mInterstitialAd.buildLoadAdConfig().withAdListener(this).build());
            } else {
                Logger.d(TAG, "loadad->request facebook bid Interstitial ad");
                mInterstitialAd.loadAd(mInterstitialAd.buildLoadAdConfig().withAdListener(this).withBid(mPayLoad).build());
            }
        }

        /**
         * Any exception from show() is logged and turned into false, so the caller only sees a
         * boolean.
         */
        private boolean showIsAd(InterstitialAd interstitialAd) {
            try {
                Logger.d(TAG, "show is");
                interstitialAd.show();
            } catch (Exception e) {
                Logger.w(TAG, "show is ad failed: " + e.getMessage());
                return false;
            }
            return true;
        }

        @Override
        public Object getAdObject() {
            return mInterstitialAd;
        }

        @Override
        public boolean isNativeAd() {
            return false;
        }

        @Override
        public String getAdTypeName() {
            return "fbi";
        }

        @Override
        public void onAdClicked(Ad ad) {
            notifyNativeAdClick(this);
        }

        @Override
        public void onAdLoaded(Ad ad) {
            Logger.d(TAG, "onAdLoaded");
            // A load counts only if the reported ad equals the one this object created. Otherwise,
            // including after unregisterView has nulled it, the load is reported as failed with a
            // text message.
            if (mInterstitialAd != null && mInterstitialAd.equals(ad)) {
                FacebookInterstitialAdapter.this.notifyNativeAdLoaded(this);
            } else {
                FacebookInterstitialAdapter.this.notifyNativeAdFailed("fb interstitial fail to load");
            }
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            Logger.d(TAG, "fbi" + "," + "ErrorCode: " + adError.getErrorCode() + " ," +
                    "ErrorMessage: " + adError.getErrorMessage());
            FacebookInterstitialAdapter.this.notifyNativeAdFailed(String.valueOf(adError.getErrorCode()));
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            // If the callback has been garbage-collected, only notifyFullScreenAdDismiss runs.
            if (mWeakCallback != null) {
                InterstitialAdCallback callback = mWeakCallback.get();
                if (callback != null) {
                    callback.onAdDismissed();
                }
            }
            notifyFullScreenAdDismiss(this);
        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {
            if (mWeakCallback != null) {
                InterstitialAdCallback callback = mWeakCallback.get();
                if (callback != null) {
                    callback.onAdDisplayed();
                }
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            notifyNativeAdImpression(this);
        }

        @Override
        public boolean registerViewForInteraction(View interactiveView) {
            Logger.d(TAG, "registerViewForInteraction(view)");

            if (mInterstitialAd == null) {
                Logger.w(TAG, "registerViewForInteraction(view) ad is null");
                return false;
            }

            if (!mInterstitialAd.isAdLoaded()) {
                Logger.w(TAG, "registerViewForInteraction(view) ad is not loaded");
                return false;
            }

            if (!showIsAd(mInterstitialAd)) {
                return false;
            } else {
                return true;
            }
        }

        @Override
        public void unregisterView() {
            // Destroys the interstitial and nulls it, so a second call does nothing and later
            // registerViewForInteraction calls return false. Exceptions from destroy are
            // swallowed.
            super.unregisterView();
            try {
                if (mInterstitialAd != null) {
                    Logger.d(TAG, "unregisterView");
                    mInterstitialAd.destroy();
                    mInterstitialAd = null;
                }
            } catch (Exception ignore) {

            }
        }
    }

    @Override
    public void removeAdapterListener() {
        Logger.d(TAG, "removeAdapterListener");
        // There is no container to clear here, and the interstitial is not destroyed.
        setNativeAdAdapterListener(null);
    }

    @Override
    public long getDefaultCacheTime() {
        // 1000 * 60 * 30L = 1,800,000 ms, computed as a long.
        return 1000 * 60 * 30L; // 30 minutes
    }

    @Override
    public int getReportRes(String contryCode) {
        // Returns 0 for every country code.
        return 0;
    }
}
