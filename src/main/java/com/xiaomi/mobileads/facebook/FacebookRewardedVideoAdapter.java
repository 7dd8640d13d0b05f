/*
 * Loads a Facebook rewarded video and relays its lifecycle events to the host SDK. loadNativeAd
 * checks the extras, the context and the non-personalized flag, and fails early with an error code
 * if any check fails. Otherwise it keeps the caller's RewardedVideoAdCallback weakly and builds an
 * inner FacebookRewardedVideoAd, which starts its own request, as a plain request or a bid.
 * Facebook listener events then reach both the weak callback, while it is still alive, and the
 * adapter's notify methods. registerViewForInteraction shows the loaded video, and unregisterView
 * destroys it.
 */
package com.xiaomi.mobileads.facebook;

import com.xiaomi.utils.Logger;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter;
import com.xiaomi.miglobaladsdk.rewardedvideoad.RewardedVideoAdCallback;

import java.lang.ref.WeakReference;
import java.util.Map;

public class FacebookRewardedVideoAdapter extends NativeAdAdapter {
    private static final String TAG = "FacebookRewardedVideoAdapter";
    /**
     * Held weakly so this adapter does not keep the caller's callback alive, and each event
     * handler checks get() for null before calling it.
     */
    private WeakReference<RewardedVideoAdCallback> mWeakCallback;

    @Override
    public void loadNativeAd(Context context, Map<String, Object> mapExtras) {
        Logger.d(TAG, "loadFacebook");
        // Validation comes before any use of mapExtras, so the later lookups can assume a usable
        // map.
        if (!extrasAreValid(mapExtras)){
            Logger.d(TAG, "loadFacebook failed: extras are not valid");
            notifyNativeAdFailed(String.valueOf(10009));
            return;
        }

        if (context == null) {
            Logger.d(TAG, "context is null");
            notifyNativeAdFailed(String.valueOf(10009));
            return;
        }

        // A true value stops the request here with its own failure code; no Facebook request is
        // made for non-personalized traffic.
        if (mapExtras.containsKey("is_non_personalized_ad")) {
            final boolean isNonPersonalized =
                    (Boolean) mapExtras.get("is_non_personalized_ad");
            Logger.i(TAG, "isNonPersonalizedAd: " + isNonPersonalized);
            if (isNonPersonalized) {
                Logger.i(TAG, "Facebook no request by isNonPersonalizedAd");
                notifyNativeAdFailed(String.valueOf(10016));
                return;
            }
        }

        // A non-String payload is ignored, which leaves payLoad null and gives a plain, non-bid
        // request.
        String payLoad = null;
        if (mapExtras.containsKey("payLoad")){
            final Object payObj = mapExtras.get("payLoad");
            if (payObj instanceof String) {
                payLoad = (String) payObj;
            }
        }

        // Only set when the extras carry a RewardedVideoAdCallback, and the lifecycle events below
        // are the only readers.
        final Object extraObj = mapExtras.get("extra_object");
        if (extraObj instanceof RewardedVideoAdCallback) {
            mWeakCallback = new WeakReference<>((RewardedVideoAdCallback) extraObj);
        }
        final String placementid = (String) mapExtras.get("placementid");
        // The instance is not stored by the adapter; it stays reachable through the Facebook
        // listener and is handed back to the host through notifyNativeAdLoaded.
        new FacebookRewardedVideoAd(context, placementid, payLoad, isTestMode(mapExtras)).load();
    }

    @Override
    public void removeAdapterListener() {
        Logger.i(TAG, "removeAdapterListener");
        setNativeAdAdapterListener(null);
    }

    @Override
    public long getDefaultCacheTime() {
        return 3600000;
    }

    @Override
    public int getReportRes(String loadType) {
        return 0;
    }

    @Override
    public String getReportPkgName(String loadType) {
        return "fbr";
    }

    @Override
    public String getAdKeyType() {
        return "fbr";
    }

    /**
     * Wraps one RewardedVideoAd and registers itself as that ad's listener, so all Facebook
     * callbacks for this request arrive here.
     */
    public class FacebookRewardedVideoAd extends BaseNativeAd implements RewardedVideoAdListener {
        private RewardedVideoAd mRewardedVideoAd;
        private final String mPayLoad;

        private FacebookRewardedVideoAd(final Context context, final String placementid,
                                        final String payLoad, final boolean isTestAd) {
            this.mPayLoad = payLoad;
            setIsTestAd(isTestAd);
            mRewardedVideoAd = new RewardedVideoAd(context, placementid);
        }

        /**
         * An empty or null payload gives a normal loadAd, and any other payload is passed with
         * withBid as a bidding response; both register this object as the listener.
         */
        private void load() {
            if (TextUtils.isEmpty(mPayLoad)) {
                Logger.i(TAG, "loadad->request fb rewardedVideo ad");
                mRewardedVideoAd.loadAd(mRewardedVideoAd.buildLoadAdConfig()
                        .withAdListener(this)
                        .build());
            } else {
                Logger.i(TAG, "loadad->request facebook bid rewardedVideo ad");
                mRewardedVideoAd.loadAd(mRewardedVideoAd.buildLoadAdConfig()
                        .withAdListener(this)
                        .withBid(mPayLoad)
                        .build());
            }
        }

        @Override
        public Object getAdObject() {
            return mRewardedVideoAd;
        }

        @Override
        public String getAdTypeName() {
            return "fbr";
        }

        // Ad callback
        @Override
        public void onAdClicked(Ad ad) {
            Logger.d(TAG, "onAdClicked_fbr");
            notifyNativeAdClick(this);
        }

        @Override
        public void onAdLoaded(Ad ad) {
            Logger.d(TAG, "onAdLoaded_fbr");
            // A loaded event for any ad other than the one this wrapper created is reported as a
            // failure rather than a success.
            if (!mRewardedVideoAd.equals(ad)) {
                FacebookRewardedVideoAdapter.this.notifyNativeAdFailed("fb rewarded video fail to load");
                return;
            }
            FacebookRewardedVideoAdapter.this.notifyNativeAdLoaded(this);
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            Logger.i(TAG, "onAdFailedToLoad_fbr, ErrorCode: " + adError.getErrorCode() +
                    " ,ErrorMessage: " + adError.getErrorMessage());
            FacebookRewardedVideoAdapter.this.notifyNativeAdFailed(String.valueOf(adError.getErrorCode()));
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            Logger.d(TAG, "onLoggingImpression_fbr");
            // The impression is treated as the start of playback, so the caller's onAdStarted
            // fires before the host impression notification.
            if (mWeakCallback != null){
                RewardedVideoAdCallback callback = mWeakCallback.get();
                if (callback != null) {
                    callback.onAdStarted();
                }
            }
            notifyNativeAdImpression(this);
        }

        @Override
        public void onRewardedVideoClosed() {
            Logger.d(TAG, "onAdClosed_fbr");
            if (mWeakCallback != null){
                RewardedVideoAdCallback callback = mWeakCallback.get();
                if (callback != null) {
                    Logger.d(TAG, "onAdDismissed()");
                    callback.onAdDismissed();
                }
            }
            notifyFullScreenAdDismiss(this);
        }

        @Override
        public void onRewardedVideoCompleted() {
            // Completion and reward are sent together, in that order, to both the caller's
            // callback and the host listener.
            Logger.d(TAG, "onAdCompleted_fbr");
            if (mWeakCallback != null){
                RewardedVideoAdCallback callback = mWeakCallback.get();
                if (callback != null){
                    callback.onAdCompleted();
                    callback.onAdRewarded();
                }
            }
            notifyRewardedAdCompleted(this);
            notifyRewardedAdRewarded(this);
        }

        @Override
        public boolean registerViewForInteraction(final View view) {
            Logger.i(TAG, "registerViewForInteraction(view)");
            // The passed view is not used; Facebook shows the rewarded video full screen itself,
            // so registering means showing.
            final RewardedVideoAd rewardedVideoAd = mRewardedVideoAd;
            if (rewardedVideoAd == null) {
                Logger.e(TAG, "registerViewForInteraction failed, ad is null");
                return false;
            }

            if (!rewardedVideoAd.isAdLoaded()) {
                Logger.e(TAG, "registerViewForInteraction failed, ad is not loaded");
                return false;
            }

            return showRvAd(rewardedVideoAd);
        }

        @Override
        public void unregisterView() {
            super.unregisterView();
            // Destroying releases the Facebook ad, so the ad cannot be shown again after
            // unregisterView.
            if (mRewardedVideoAd != null) {
                Logger.d(TAG, "unregisterView");
                mRewardedVideoAd.destroy();
            }
        }

        /**
         * Any exception from show() is logged and turned into false, so registerViewForInteraction
         * reports failure instead of throwing.
         */
        private boolean showRvAd(final RewardedVideoAd rewardedVideoAd) {
            try {
                Logger.i(TAG, "show rv");
                rewardedVideoAd.show();
                return true;
            } catch (Exception e) {
                Logger.e(TAG, "show rv failed:" + e);
                return false;
            }
        }
    }
}
