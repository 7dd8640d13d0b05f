/*
 * Connects a myTarget rewarded ad to the mediation SDK's NativeAdAdapter contract. loadNativeAd
 * checks the extras and context, keeps an optional RewardedVideoAdCallback weakly, applies
 * consent, stores an optional bid payload, then builds an inner MyTargetRewardedVideo and starts
 * its load. That inner object is the RewardedAd's listener: it forwards load, failure, display,
 * click, dismiss and reward events to the weak callback and to the adapter's notify methods.
 * Showing goes through registerViewForInteraction, which proceeds only after onLoad has set the
 * loaded flag. mPayLoad is written by the adapter and read by the inner loadAd, so it must be set
 * before loadAd runs.
 */
package com.xiaomi.mobileads.mytarget;

import com.xiaomi.utils.Logger;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.my.target.ads.Reward;
import com.my.target.ads.RewardedAd;
import com.my.target.common.MyTargetPrivacy;
import com.my.target.common.models.IAdLoadingError;
import com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter;
import com.xiaomi.miglobaladsdk.rewardedvideoad.RewardedVideoAdCallback;
import com.xiaomi.utils.ThreadHelper;

import java.lang.ref.WeakReference;
import java.util.Map;

public class MyTargetRewardedVideoAdapter extends NativeAdAdapter {
    private static final String TAG = "MyTargetRewardedVideoAdapter";
    /**
     * Held weakly so this adapter does not keep the caller's callback reachable; every use checks
     * get() for null. A load whose extras carry no callback leaves the earlier reference in place.
     */
    private WeakReference<RewardedVideoAdCallback> mWeakCallback;
    /**
     * Bid payload for the current load. The inner loadAd uses it to choose between loadFromBid and
     * a plain load.
     */
    private String mPayLoad;

    @Override
    public String getReportPkgName(String pkgType) {
        return "mtr";
    }

    @Override
    public int getReportRes(String pkgType) {
        return 0;
    }

    @Override
    public String getAdKeyType() {
        return "mtr";
    }

    @Override
    public long getDefaultCacheTime() {
        // 30 * 60 * 1000 = 1,800,000 ms, which is thirty minutes.
        return 30 * 60 * 1000;
    }

    @Override
    public void loadNativeAd(Context context, Map<String, Object> extras) {
        Logger.d(TAG, "MyTarget RewardedVideo");
        // This and every later failure path in this method report the same code, 10009, passed as
        // a string.
        if (!extrasAreValid(extras)) {
            Logger.d(TAG, "load MyTarget RewardedVideo failed: extras are not valid");
            notifyNativeAdFailed(String.valueOf(10009));
            return;
        }

        if (context == null) {
            Logger.d(TAG, "context is null");
            notifyNativeAdFailed(String.valueOf(10009));
            return;
        }

        try {
            // The callback is optional; a value of any other type is ignored.
            Object extraCallback = extras.get("extra_object");
            if (extraCallback instanceof RewardedVideoAdCallback) {
                mWeakCallback = new WeakReference<>((RewardedVideoAdCallback) extraCallback);
            }

            String pid = (String) extras.get("placementid");
            if (extras.containsKey("is_non_personalized_ad")) {
                // The cast throws if the value is null or not a Boolean; the catch below then
                // fails the load with 10009. Consent is the inverse of the flag, so true here sets
                // consent to false.
                boolean isNonPersonalizedAd = (boolean) extras.get("is_non_personalized_ad");
                Logger.d(TAG, "isNonPersonalizedAd: " + isNonPersonalizedAd);
                MyTargetPrivacy.setUserConsent(!isNonPersonalizedAd);
            }


            // Reset first so a payload from an earlier load is never reused for this one.
            this.mPayLoad = null;
            if (extras.containsKey("payLoad")) {
                Object payLoadObject = extras.get("payLoad");
                if (payLoadObject instanceof String) {
                    // Kept only when it is a String. Otherwise the load goes without one.
                    this.mPayLoad = (String) payLoadObject;
                }
            }

            // For example, "12345" becomes 12345. A null or non-numeric id throws
            // NumberFormatException, which the catch turns into a 10009 failure.
            int mPid = Integer.parseInt(pid);

            MyTargetRewardedVideo rewardedVideo = new MyTargetRewardedVideo(context, mPid, isTestMode(extras));
            rewardedVideo.loadAd();
        } catch (Exception e) {
            Logger.d(TAG, "had exception", e);
            notifyNativeAdFailed(String.valueOf(10009));
        }
    }

    @Override
    public void removeAdapterListener() {
        Logger.d(TAG, "removeAdapterListener");
        setNativeAdAdapterListener(null);
    }

    /**
     * An inner, non-static class, so it can read the adapter's mPayLoad and mWeakCallback and call
     * the adapter's notify methods.
     */
    public class MyTargetRewardedVideo extends BaseNativeAd implements RewardedAd.RewardedAdListener {

        /**
         * True only from onLoad until a show attempt, unregisterView or a new loadAd clears it;
         * registerViewForInteraction refuses to show while it is false.
         */
        private boolean isAdLoaded = false;
        private RewardedAd mRewardedVideoAd;
        private Context mContext;
        private MyTargetRewardedVideo(Context context, int pid, boolean isTestMode) {
            setIsTestAd(isTestMode);
            // The application context is used so the RewardedAd does not hold on to a
            // shorter-lived context such as an Activity.
            mContext = context.getApplicationContext();
            mRewardedVideoAd = new RewardedAd(pid, mContext);
            mRewardedVideoAd.setListener(this);
        }

        @Override
        public String getAdTypeName() {
            return "mtr";
        }

        private void loadAd() {
            isAdLoaded = false;
            if (mRewardedVideoAd != null) {
                // A non-empty payload requests the bid ad; a null or empty one falls back to a
                // regular load.
                if(!TextUtils.isEmpty(MyTargetRewardedVideoAdapter.this.mPayLoad)){
                    Logger.d(TAG, "loaded -> request mtr bid");
                    this.mRewardedVideoAd.loadFromBid(MyTargetRewardedVideoAdapter.this.mPayLoad);
                }else{
                    this.mRewardedVideoAd.load();
                }
                Logger.d(TAG, "load ad");
            }
        }

        @Override
        public Object getAdObject() {
            return mRewardedVideoAd;
        }

        @Override
        public void onLoad(RewardedAd ad) {
            Logger.d(TAG, "onLoad");
            isAdLoaded = true;
            MyTargetRewardedVideoAdapter.this.notifyNativeAdLoaded(MyTargetRewardedVideo.this);
        }

        @Override
        public void onNoAd(IAdLoadingError reason, RewardedAd ad) {
            // For example, a reason with code 3 and message "no ad" yields "code=3,message=no ad";
            // a null reason yields "unknown".
            String errorCode = reason == null ? "unknown" : ("code=" + reason.getCode() + ",message=" + reason.getMessage());
            Logger.d(TAG, "onNoAd, errorCode = " + errorCode);
            // This destroys the RewardedAd and detaches the listener before the failure is
            // reported, so this instance cannot be loaded again.
            unregisterView();
            MyTargetRewardedVideoAdapter.this.notifyNativeAdFailed(errorCode);
        }

        @Override
        public void onClick(RewardedAd ad) {
            Logger.d(TAG, "onClick");
            notifyNativeAdClick(this);
        }

        @Override
        public void onDismiss(RewardedAd ad) {
            Logger.d(TAG, "onDismiss");
            // The app callback runs before the adapter's dismiss notification.
            if (mWeakCallback != null) {
                RewardedVideoAdCallback callback = mWeakCallback.get();
                if (callback != null) {
                    callback.onAdDismissed();
                }
            }
            notifyFullScreenAdDismiss(MyTargetRewardedVideo.this);
        }

        @Override
        public void onDisplay(RewardedAd ad) {
            Logger.d(TAG, "onDisplay");
            if (mWeakCallback != null) {
                RewardedVideoAdCallback callback = mWeakCallback.get();
                if (callback != null) {
                    callback.onAdStarted();
                }
            }
            notifyNativeAdImpression(MyTargetRewardedVideo.this);
        }

        @Override
        public void onFailedToShow(RewardedAd ad) {
            Logger.d(TAG, "onFailedToShow");
            notifyAdImpressionFailed(MyTargetRewardedVideo.this, 1, "unknown");
        }

        @Override
        public void onReward(Reward reward, RewardedAd ad) {
            Logger.d(TAG, "onReward");
            if (mWeakCallback != null) {
                RewardedVideoAdCallback callback = mWeakCallback.get();
                if (callback != null) {
                    // Completion is reported before the reward, and the adapter notifications
                    // below keep the same order.
                    callback.onAdCompleted();
                    callback.onAdRewarded();
                }
            }

            notifyRewardedAdCompleted(MyTargetRewardedVideo.this);
            notifyRewardedAdRewarded(MyTargetRewardedVideo.this);
        }

        private boolean showRv(RewardedAd rewardedVideoAd) {
            try {
                Logger.d(TAG, "show is rv");
                // Cleared before show() so the flag is false even if show throws, and a second
                // call cannot show the same load again.
                isAdLoaded = false;
                rewardedVideoAd.show();
                return true;
            } catch (Exception e) {
                Logger.e(TAG, "show is rv failed: " + e.getMessage());
                return false;
            }
        }

        @Override
        public boolean registerViewForInteraction(View view) {
            Logger.d(TAG, "registerViewForInteraction(view)");
            if (!isAdLoaded) {
                Logger.e(TAG, "registerViewForInteraction failed, ad is not loaded");
                return false;
            }

            final RewardedAd rewardedVideoAd = mRewardedVideoAd;
            if (rewardedVideoAd == null) {
                Logger.e(TAG, "registerViewForInteraction failed, ad is null");
                return false;
            }

            // On the main thread the show runs at once and its result is returned. From any other
            // thread it is posted and true is returned straight away, so a failed show on that
            // path is only logged.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                return showRv(rewardedVideoAd);
            } else {
                ThreadHelper.postOnUiThread(() -> showRv(rewardedVideoAd));
                return true;
            }
        }

        @Override
        public void unregisterView() {
            super.unregisterView();
            isAdLoaded = false;
            if (mRewardedVideoAd != null) {
                Logger.d(TAG, "unregisterView");
                // The listener is detached before destroy so no callbacks reach this object for a
                // destroyed ad.
                mRewardedVideoAd.setListener(null);
                mRewardedVideoAd.destroy();
            }
        }
    }
}
