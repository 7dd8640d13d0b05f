/*
 * Loads a Pangle rewarded video and wraps it in a BaseNativeAd that shows it full screen through
 * the Activity overload of registerViewForInteraction. loadNativeAd validates its inputs, keeps a
 * weak reference to any RewardedVideoAdCallback under "extra_object", and starts the load with a
 * new PangleRewardedVideo as the listener. After loading, that object also listens to the ad.
 * Show, reward and dismiss events go both to the weak callback and to the base-class
 * notifications, while clicks go only to the base class. unregisterView releases the ad.
 */
package com.xiaomi.mobileads.pangle;

import com.xiaomi.utils.Logger;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;

import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadListener;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedRequest;
import com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter;
import com.xiaomi.miglobaladsdk.rewardedvideoad.RewardedVideoAdCallback;
import com.xiaomi.utils.ThreadHelper;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Adapter for Pangle rewarded videos ("pgr"), shown through registerViewForInteraction(Activity).
 */
public class PangleRewardedVideoAdapter extends NativeAdAdapter {
    private static final String TAG = "PangleRewardedVideoAdapter";
    /**
     * Shared by every ad this adapter loads. A load carrying a callback replaces it, and one
     * without a callback keeps the earlier one. Once the referent is collected, its events are
     * skipped.
     */
    private WeakReference<RewardedVideoAdCallback> mWeakCallback;

    @Override
    public String getAdKeyType() {
        return "pgr";
    }

    @Override
    public int getReportRes(String pkgName) {
        return 0;
    }

    @Override
    public String getReportPkgName(String pkgName) {
        return "pgr";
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
        // A Boolean TRUE non-personalized flag ends the load with 10016, before the callback is
        // read.
        if (Boolean.TRUE.equals(localExtras.get("is_non_personalized_ad"))) {
            Logger.i(TAG, "Pangle no request by isNonPersonalizedAd");
            notifyNativeAdFailed(String.valueOf(10016));
            return;
        }
        Object callback = localExtras.get("extra_object");
        // Any other value, including null, leaves an earlier callback in place.
        if (callback instanceof RewardedVideoAdCallback) {
            mWeakCallback = new WeakReference<>((RewardedVideoAdCallback) callback);
        }
        PAGRewardedRequest request = new PAGRewardedRequest();
        Object payLoad = localExtras.get("payLoad");
        // Only a non-empty String payload is set on the request.
        if (payLoad instanceof String && !TextUtils.isEmpty((String) payLoad)) {
            request.setAdString((String) payLoad);
        }
        PAGRewardedAd.loadAd((String) localExtras.get("placementid"), request,
                new PangleRewardedVideo(isTestMode(localExtras)));
    }

    private class PangleRewardedVideo extends BaseNativeAd implements PAGRewardedAdLoadListener,
            PAGRewardedAdInteractionListener {
        private PAGRewardedAd mRewardedAd;

        PangleRewardedVideo(boolean isTest) {
            setIsTestAd(isTest);
        }

        @Override
        public void onAdLoaded(PAGRewardedAd ad) {
            mRewardedAd = ad;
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
            // Rewarded videos need an Activity to show, so this overload only logs and returns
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
            final PAGRewardedAd ad = mRewardedAd;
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
            if (mRewardedAd != null) {
                // Detaching stops later reward and dismiss events, and the null field makes a
                // later show attempt return false.
                mRewardedAd.setAdInteractionListener(null);
                mRewardedAd = null;
            }
        }

        @Override
        public Object getAdObject() {
            return mRewardedAd;
        }

        @Override
        public String getAdTypeName() {
            return "pgr";
        }

        @Override
        public boolean isNativeAd() {
            return false;
        }

        @Override
        public void onAdShowed() {
            // The callback hears the show as onAdStarted, and the base class counts the impression
            // whether or not the callback is alive.
            RewardedVideoAdCallback callback = mWeakCallback != null ? mWeakCallback.get() : null;
            if (callback != null) {
                callback.onAdStarted();
            }
            notifyNativeAdImpression(this);
        }

        @Override
        public void onUserEarnedReward(PAGRewardItem item) {
            // One Pangle reward event becomes two steps on each side, completed and then rewarded,
            // in that order. The reward item's contents are not read.
            RewardedVideoAdCallback callback = mWeakCallback != null ? mWeakCallback.get() : null;
            if (callback != null) {
                callback.onAdCompleted();
                callback.onAdRewarded();
            }
            notifyRewardedAdCompleted(this);
            notifyRewardedAdRewarded(this);
        }

        @Override
        public void onAdClicked() {
            notifyNativeAdClick(this);
        }

        @Override
        public void onAdDismissed() {
            // The base class hears the dismissal in every case, after the callback if the callback
            // is still alive.
            RewardedVideoAdCallback callback = mWeakCallback != null ? mWeakCallback.get() : null;
            if (callback != null) {
                callback.onAdDismissed();
            }
            notifyFullScreenAdDismiss(this);
        }
    }
}
