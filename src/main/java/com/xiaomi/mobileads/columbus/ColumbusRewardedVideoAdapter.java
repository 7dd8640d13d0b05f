/*
 * Loads a Columbus rewarded video ad for the mediation layer and relays its lifecycle back.
 * loadNativeAd checks the extras, picks the context, parses experiment ids and stores the caller's
 * callback, dcid and bucket id in adapter fields. It then builds the inner
 * ColumbusRewardedVideoAd, whose constructor and loadAd read those fields, so they must be set
 * first. The inner class listens to the SDK ad and forwards load, error, click, impression, close
 * and completion events to the adapter's notify methods; close and completion also go to the
 * caller's RewardedVideoAdCallback. The ad is shown through registerViewForInteraction and
 * destroyed in unregisterView.
 */
package com.xiaomi.mobileads.columbus;

import com.xiaomi.utils.Logger;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.LoadConfigBean;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter;
import com.xiaomi.miglobaladsdk.rewardedvideoad.RewardedVideoAdCallback;
import com.zeus.gmc.sdk.mobileads.columbus.ad.nativead.NativeAdError;
import com.zeus.gmc.sdk.mobileads.columbus.ad.videoads.RewardedVideoAd;
import com.zeus.gmc.sdk.mobileads.columbus.ad.videoads.RewardedVideoAdListener;

import java.lang.ref.WeakReference;
import java.util.Map;

public class ColumbusRewardedVideoAdapter extends NativeAdAdapter {
    private final String TAG = "ColumbusRewardedVideoAdapter";
    /**
     * Replaces the requested placement id whenever the load runs in test mode.
     */
    private static final String TEST_REWARD_AD_UNIT = "1.305.29.1";
    /**
     * Held weakly so the adapter does not keep the caller alive; once the referent is collected,
     * caller callbacks are skipped and only the adapter notifications fire.
     */
    private WeakReference<RewardedVideoAdCallback> mWeakCallback;
    /**
     * Parsed experiment ids for the next load; null when the extra is absent or empty, or when any
     * entry fails to parse.
     */
    private int[] mMediaExplds;
    /**
     * dcid and bucket id are handed to setBucket when the inner ad is constructed.
     */
    private String mDcid, mConfigBucketId, mPayLoad;

    @Override
    public String getAdKeyType() {
        return "mir";
    }

    @Override
    public void loadNativeAd(Context context, Map<String, Object> localExtras) {
        // Invalid extras end the load with failure code 10009 before any SDK object is created.
        if (!extrasAreValid(localExtras)) {
            Logger.d(TAG, "load columbus rewarded video failed: extras are not valid");
            notifyNativeAdFailed(String.valueOf(10009));
            return;
        }

        try {
            LoadConfigBean bean = null;
            if (localExtras.containsKey("load_config_adapter")) {
                bean = (LoadConfigBean) localExtras.get("load_config_adapter");
            }
            // A non-null object from the bean's initActivity replaces the context passed in, so
            // the SDK ad is built on it.
            if (null != bean && null != bean.initActivity.get()) {
                context = bean.initActivity.get();
            }
            // Reset first so ids from an earlier load never carry over when this request has none.
            mMediaExplds = null;
            try {
                if (localExtras.containsKey("mediaExplds")) {
                    String mediaExplds = (String) localExtras.get("mediaExplds");
                    if (!TextUtils.isEmpty(mediaExplds)) {
                        // "12,34" gives [12, 34]; "12, 34" fails on " 34" and "12,,34" fails on
                        // the empty entry, so the catch clears the whole array; a trailing comma
                        // as in "12," yields just [12] because split drops trailing empty strings.
                        String[] expIds = mediaExplds.split(",");
                        mMediaExplds = new int[expIds.length];
                        for (int i = 0; i < expIds.length; i++) {
                            mMediaExplds[i] = Integer.parseInt(expIds[i]);
                        }
                    }
                }
            } catch (Exception e) {
                mMediaExplds = null;
                Logger.e(TAG, "get mediaExplds error");
            }
            final String placementId = (String) localExtras.get("placementid");
            Object obj = localExtras.get("extra_object");
            // Only an object of the callback type is stored; any other value leaves mWeakCallback
            // as it was.
            if (obj instanceof RewardedVideoAdCallback) {
                mWeakCallback = new WeakReference<>((RewardedVideoAdCallback) obj);
            }

            if (localExtras.containsKey("dcid")) {
                Object obj2 = localExtras.get("dcid");
                if (obj2 instanceof String) {
                    mDcid = (String) obj2;
                }
            }

            if (localExtras.containsKey("configBucketId")) {
                Object obj2 = localExtras.get("configBucketId");
                if (obj2 instanceof String) {
                    mConfigBucketId = (String) obj2;
                }
            }

            // The constructor reads mDcid and mConfigBucketId and loadAd reads mMediaExplds, so
            // this must follow the steps above.
            ColumbusRewardedVideoAd columbusRewardedVideoAd = new ColumbusRewardedVideoAd(context, placementId, isTestMode(localExtras));
            columbusRewardedVideoAd.loadAd();

        } catch (Exception e) {
            // Exceptions here are only logged.
            Logger.e(TAG, "loadNativeAd Exception", e);
        }

    }

    @Override
    public String getReportPkgName(String adn) {
        return "mir";
    }

    @Override
    public int getReportRes(String adn) {
        return 0;
    }

    @Override
    public long getDefaultCacheTime() {
        // 40 minutes
        return 2400000L;
    }

    /**
     * Wraps one SDK RewardedVideoAd, listens to it, and is itself the ad object passed to the
     * adapter notifications.
     */
    private class ColumbusRewardedVideoAd extends BaseNativeAd implements RewardedVideoAdListener {
        private RewardedVideoAd mRewardedVideoAd;

        private ColumbusRewardedVideoAd(Context context, String placementId, boolean isTestMode) {
            setIsTestAd(isTestMode);
            if (isTestMode) {
                Logger.d(TAG, "Columbus load reward test ad unit");
                placementId = TEST_REWARD_AD_UNIT;
            }
            mRewardedVideoAd = new RewardedVideoAd(context, placementId);
            mRewardedVideoAd.setBucket(mDcid, mConfigBucketId);
            mRewardedVideoAd.setAdListener(this);
        }

        public void loadAd() {
            if (null != mRewardedVideoAd) {
                mRewardedVideoAd.setMediaExpIds(mMediaExplds);
                mRewardedVideoAd.loadAd();
            }
        }

        @Override
        public void onError(NativeAdError adError) {
            // A null error is ignored, so no failure is reported in that case.
            if (null != adError) {
                ColumbusRewardedVideoAdapter.this.notifyNativeAdFailed(String.valueOf(adError.getErrorCode()));
            }
        }

        @Override
        public void onAdLoaded() {
            ColumbusRewardedVideoAdapter.this.notifyNativeAdLoaded(this);
        }

        @Override
        public void onAdClicked() {
            notifyNativeAdClick(this);
        }

        /**
         * The caller's dismiss callback runs before the adapter's full-screen dismiss
         * notification.
         */
        @Override
        public void onAdClosed() {
            if (mWeakCallback != null) {
                RewardedVideoAdCallback callback = mWeakCallback.get();
                if (callback != null) {
                    Logger.d(TAG, "onAdDismissed()");
                    callback.onAdDismissed();
                }
            }

            notifyFullScreenAdDismiss(this);
        }

        /**
         * A finished video counts as both completed and rewarded, reported in that order to the
         * caller and then to the adapter.
         */
        @Override
        public void onRewardedVideoCompleted() {
            Logger.d(TAG, "onRewardedVideoCompleted");
            if (mWeakCallback != null) {
                RewardedVideoAdCallback callback = mWeakCallback.get();
                if (callback != null) {
                    callback.onAdCompleted();
                    callback.onAdRewarded();
                }
            }
            notifyRewardedAdCompleted(this);
            notifyRewardedAdRewarded(this);
        }

        @Override
        public void onLoggingImpression() {
            notifyNativeAdImpression(this);
        }

        @Override
        public Object getAdObject() {
            return mRewardedVideoAd;
        }

        @Override
        public String getAdTypeName() {
            return "mir";
        }

        /**
         * The view argument is unused; this shows the full-screen ad and returns false when the ad
         * is missing or not yet loaded.
         */
        @Override
        public boolean registerViewForInteraction(View view) {
            RewardedVideoAd rewardedVideoAd = (RewardedVideoAd) getAdObject();
            if (rewardedVideoAd == null) {
                Logger.e(TAG, "registerViewForInteraction: ad is null");
                return false;
            } else if (!rewardedVideoAd.isAdLoaded()) {
                Logger.e(TAG, "registerViewForInteraction: ad is not loaded");
                return false;
            } else {
                return showRvAd(rewardedVideoAd);
            }
        }

        /**
         * Exceptions from show are logged and turned into false.
         */
        private boolean showRvAd(RewardedVideoAd rewardedVideoAd) {
            try {
                Logger.d(TAG, "showRvAd");
                rewardedVideoAd.show();
                return true;
            } catch (Exception e) {
                Logger.e(TAG, "show rewarded video ad failed", e);
                return false;
            }
        }

        /**
         * Runs the base cleanup, then destroys the SDK ad; the field keeps the destroyed instance.
         */
        @Override
        public void unregisterView() {
            super.unregisterView();
            if (null != mRewardedVideoAd) {
                mRewardedVideoAd.destroy();
            }
        }
    }

}
