/*
 * Loads a Pangle interstitial and wraps it in a BaseNativeAd whose Activity overload of
 * registerViewForInteraction shows it full screen. loadNativeAd checks the extras, keeps a weak
 * reference to any InterstitialAdCallback found under "extra_object", and starts the load with a
 * new PangleInterstitialAd as the listener. Once loaded, that object is also the ad's interaction
 * listener. Show and dismiss events go both to the weak callback and to the base-class
 * notifications, while clicks go only to the base class. The View overload always refuses.
 */
package com.xiaomi.mobileads.pangle;

import com.xiaomi.utils.Logger;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;

import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadListener;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialRequest;
import com.xiaomi.miglobaladsdk.interstitialad.InterstitialAdCallback;
import com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter;
import com.xiaomi.utils.ThreadHelper;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Adapter for Pangle interstitials ("pgi"), shown through registerViewForInteraction(Activity).
 */
public class PangleInterstitialAdapter extends NativeAdAdapter {
    private static final String TAG = "PangleInterstitialAdapter";
    /**
     * Shared by every ad this adapter loads. A load that carries a callback replaces it, and one
     * without a callback keeps the earlier one. Once the referent is collected, its events are
     * skipped.
     */
    private WeakReference<InterstitialAdCallback> mWeakCallback;

    @Override
    public String getAdKeyType() {
        return "pgi";
    }

    @Override
    public int getReportRes(String pkgName) {
        return 0;
    }

    @Override
    public String getReportPkgName(String pkgName) {
        return "pgi";
    }

    @Override
    public long getDefaultCacheTime() {
        // 48 hours, or 172,800,000 ms.
        return DateUtils.HOUR_IN_MILLIS * 48;
    }

    @Override
    public void loadNativeAd(Context context, Map<String, Object> localExtras) {
        // Bad extras or a null context end the load with 10009 before anything is stored.
        if (!extrasAreValid(localExtras) || context == null) {
            notifyNativeAdFailed(String.valueOf(10009));
            return;
        }
        // A Boolean TRUE non-personalized flag ends the load with 10016 before any callback is
        // stored, so an earlier callback stays in place.
        if (Boolean.TRUE.equals(localExtras.get("is_non_personalized_ad"))) {
            Logger.i(TAG, "Pangle no request by isNonPersonalizedAd");
            notifyNativeAdFailed(String.valueOf(10016));
            return;
        }
        Object callback = localExtras.get("extra_object");
        if (callback instanceof InterstitialAdCallback) {
            mWeakCallback = new WeakReference<>((InterstitialAdCallback) callback);
        }
        PAGInterstitialRequest request = new PAGInterstitialRequest();
        Object payLoad = localExtras.get("payLoad");
        // Only a non-empty String payload is set on the request.
        if (payLoad instanceof String && !TextUtils.isEmpty((String) payLoad)) {
            request.setAdString((String) payLoad);
        }
        PAGInterstitialAd.loadAd((String) localExtras.get("placementid"), request,
                new PangleInterstitialAd(isTestMode(localExtras)));
    }

    private class PangleInterstitialAd extends BaseNativeAd implements PAGInterstitialAdLoadListener,
            PAGInterstitialAdInteractionListener {
        private PAGInterstitialAd mInterstitialAd;

        PangleInterstitialAd(boolean isTest) {
            setIsTestAd(isTest);
        }

        @Override
        public void onAdLoaded(PAGInterstitialAd ad) {
            mInterstitialAd = ad;
            ad.setAdInteractionListener(this);
            notifyNativeAdLoaded(this);
        }

        @Override
        public void onError(int code, String message) {
            Logger.e(TAG, "onError code: " + code + ", message: " + message);
            notifyNativeAdFailed(String.valueOf(code));
        }

        @Override
        public boolean registerViewForInteraction(View view) {
            // Interstitials need an Activity to show, so this overload only logs and returns
            // false.
            Logger.e(TAG, "this registerViewForInteraction should not be used!");
            return false;
        }

        @Override
        public boolean registerViewForInteraction(Activity activity) {
            // Showing into a null, finishing or destroyed Activity is refused with false.
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                Logger.e(TAG, "registerViewForInteraction failed, activity is null, finishing or destroyed");
                return false;
            }
            // Copied to a final local so the posted lambda shows this ad even if unregisterView
            // clears the field before the lambda runs.
            final PAGInterstitialAd ad = mInterstitialAd;
            if (ad == null) {
                Logger.e(TAG, "registerViewForInteraction failed, ad is null");
                return false;
            }
            // On the main thread the ad is shown at once. From any other thread the show is posted
            // to the UI thread, and true is returned before the ad has appeared.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                ad.show(activity);
            } else {
                ThreadHelper.postOnUiThread(() -> ad.show(activity));
            }
            return true;
        }

        @Override
        public void unregisterView() {
            super.unregisterView();
            if (mInterstitialAd != null) {
                // Detaching the listener stops later show, click and dismiss events, and the null
                // field makes a new show attempt return false.
                mInterstitialAd.setAdInteractionListener(null);
                mInterstitialAd = null;
            }
        }

        @Override
        public Object getAdObject() {
            return mInterstitialAd;
        }

        @Override
        public String getAdTypeName() {
            return "pgi";
        }

        @Override
        public boolean isNativeAd() {
            return false;
        }

        @Override
        public void onAdShowed() {
            // The callback is told first. notifyNativeAdImpression runs even when no callback was
            // given or it has been collected.
            InterstitialAdCallback callback = mWeakCallback != null ? mWeakCallback.get() : null;
            if (callback != null) {
                callback.onAdDisplayed();
            }
            notifyNativeAdImpression(this);
        }

        @Override
        public void onAdClicked() {
            notifyNativeAdClick(this);
        }

        @Override
        public void onAdDismissed() {
            InterstitialAdCallback callback = mWeakCallback != null ? mWeakCallback.get() : null;
            if (callback != null) {
                callback.onAdDismissed();
            }
            // The base class hears the dismissal in every case, after the callback if the callback
            // is still alive.
            notifyFullScreenAdDismiss(this);
        }
    }
}
