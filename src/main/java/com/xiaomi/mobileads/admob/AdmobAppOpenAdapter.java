/*
 * Loads and shows app-open ads through AdPrefetcher and reports each event to the mediation base
 * class. loadNativeAd checks the extras and context, failing with code 10009 if either is
 * unusable. It keeps weak references to the caller's callbacks and reads the placement and
 * personalization options. It then creates an AdmobAppOpenAd on the UI thread, whose load
 * registers itself as AdPrefetcher's listener and fetches the ad. AdPrefetcher answers through the
 * AppOpenAdListener methods, which become loaded, failed, click, dismiss and impression
 * notifications. The ad is shown by registerViewForInteraction(Activity), and unregisterView
 * detaches and drops the prefetcher.
 */
package com.xiaomi.mobileads.admob;

import com.xiaomi.utils.Logger;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.xiaomi.miglobaladsdk.appopenad.AppOpenAdCallback;
import com.xiaomi.miglobaladsdk.interstitialad.InterstitialAdCallback;
import com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter;
import com.xiaomi.mobileads.admob.AppOpen.AdPrefetcher;
import com.xiaomi.mobileads.admob.AppOpen.AppOpenAdListener;
import com.xiaomi.utils.ThreadHelper;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * <p>
 * Class providing Admob app open ad, loaded via the {@link #loadNativeAd(Context, Map)} method.
 * </p>
 */
public class AdmobAppOpenAdapter extends NativeAdAdapter {

    private static final String TAG = "AdmobAppOpenAdapter";
    /**
     * Weak references mean the adapter does not keep the caller's callbacks alive; once a callback
     * is collected, its notifications are skipped.
     */
    private WeakReference<InterstitialAdCallback> mWeakCallback;
    private WeakReference<AppOpenAdCallback> mOpenWeakCallback;
    /**
     * Adapter-level fields read by load; each load resets the floor, but the personalization flag
     * changes only when the extras contain its key.
     */
    private String mPriceFloor;

    private boolean mIsNonPersonalizedAd = false;

    @Override
    public void loadNativeAd(final Context context, final Map<String, Object> extras) {
        Logger.i(TAG, "loadAdmob appOpenAd");
        if (!extrasAreValid(extras)) {
            Logger.d(TAG, "notifyNativeAdFailed PARAMS_ERROR: ");
            notifyNativeAdFailed(String.valueOf(10009));
            return;
        }
        if (context == null) {
            Logger.i(TAG, "context is null");
            notifyNativeAdFailed(String.valueOf(10009));
            return;
        }
        // One object may implement both callback interfaces, in which case both references are
        // set.
        Object callback = extras.get("extra_object");
        if (callback instanceof InterstitialAdCallback) {
            mWeakCallback = new WeakReference<>((InterstitialAdCallback) callback);
        }
        if (callback instanceof AppOpenAdCallback) {
            mOpenWeakCallback = new WeakReference<>((AppOpenAdCallback) callback);
        }

        // 获取渠道的placementId
        String placementId = (String) extras.get("placementid");

        if (extras.containsKey("is_non_personalized_ad")) {
            // The value must be a Boolean, since it is unboxed directly.
            mIsNonPersonalizedAd = (boolean) extras.get("is_non_personalized_ad");
            Logger.d(TAG, "isNonPersonalizedAd: " + mIsNonPersonalizedAd);
        }

        // 在主线程加载广告
        ThreadHelper.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cleared first so a floor from an earlier load is not reused; a missing,
                // non-String or empty value leaves no floor.
                mPriceFloor = null;
                if (extras.containsKey("floorPrice")) {
                    Object floorPrice = extras.get("floorPrice");
                    if (floorPrice instanceof String) {
                        String price = (String) floorPrice;
                        if (!TextUtils.isEmpty(price)) {
                            mPriceFloor = price;
                        }
                    }
                }
                new AdmobAppOpenAd(context, placementId, isTestMode(extras)).load();
            }
        });
    }

    @Override
    public long getDefaultCacheTime() {
        // Four hours: 4 × 60 × 60 × 1000 = 14,400,000 ms.
        return 4 * 60 * 60 * 1000L;
    }

    @Override
    public int getReportRes(String eventCode) {
        return 0;
    }

    @Override
    public String getReportPkgName(String key) {
        return "abo";
    }

    @Override
    public String getAdKeyType() {
        return "abo";
    }

    /**
     * Each load creates one instance, which is both the ad handed to the mediation layer and
     * AdPrefetcher's listener.
     */
    private class AdmobAppOpenAd extends BaseNativeAd implements AppOpenAdListener {

        /**
         * mPlacementId保存渠道的adUnitId
         */
        private String mPlacementId;
        private Context mContext;

        private boolean mIsAdImpress = false;

        // 广告价格, 由onAdPaidEvent回调设置
        private long mAdValue = -1;

        // 广告价格的货币单位
        private String mAdCurrencyCode = "USD";

        private AdPrefetcher adPrefetcher;

        public AdmobAppOpenAd(Context context, String placeId, boolean isTestAd) {
            // 设置是否为测试广告
            setIsTestAd(isTestAd);
            // 保存ApplicationContext
            if (context != null) {
                // Only an application context is kept, so an activity passed in is not held by the
                // ad.
                if (context instanceof Application) {
                    mContext = context;
                } else {
                    mContext = context.getApplicationContext();
                }
            }
            this.mPlacementId = placeId;
            // The test flags and media type are read once, when the prefetcher is created.
            adPrefetcher = new AdPrefetcher(mContext, isTestAd, AdmobAdapterConfiguration.isSystemPropTest(), AdmobAdapterConfiguration.getFtCType());
        }

        @Override
        public void onAdLoaded() {
            // 广告请求成功, 调用notifyNativeAdLoaded方法返回
            AdmobAppOpenAdapter.this.notifyNativeAdLoaded(AdmobAppOpenAd.this);
            Logger.d(TAG, "onAdLoaded");
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            // 广告请求失败, 调用notifyNativeAdFailed方法返回其错误码
            AdmobAppOpenAdapter.this.notifyNativeAdFailed(String.valueOf(errorCode));
            Logger.d(TAG, "onAdFailedToLoad: " + errorCode);
        }

        @Override
        public Object getAdObject() {
            // 开屏广告没有可渲染的广告对象
            return null;
        }

        @Override
        public void onAdClicked() {
            Logger.d(TAG, "onAdClicked");
            // 通知广告点击
            notifyNativeAdClick(AdmobAppOpenAd.this);
        }

        @Override
        public void onAdClosed() {
            // The interstitial-style callback hears the dismissal first, then the mediation layer
            // is told.
            Logger.d(TAG, "onAdClosed");
            // 通知关闭
            if (null != mWeakCallback) {
                InterstitialAdCallback interstitialAdCallback = mWeakCallback.get();
                if (null != interstitialAdCallback) {
                    interstitialAdCallback.onAdDismissed();
                }
            }
            notifyFullScreenAdDismiss(AdmobAppOpenAd.this);
        }

        /**
         * The delayed task and onAdPaidEvent both lead to notifyAdImpression. Whichever runs first
         * reports, and the other is skipped by mIsAdImpress. For example, a paid event at 0 ms
         * reports at once, and the delayed task at 1000 ms finds the flag set.
         */
        @Override
        public void onAdImpression() {
            Logger.d(TAG, "onAdImpression");
            // 延迟通知展示
            postNotifyAdImpression();
        }

        @Override
        public void onAdPaidEvent(long value, String code) {
            // The value stays -1 and the currency stays "USD" until this event arrives.
            mAdValue = value;
            mAdCurrencyCode = code;
            notifyAdImpression();
        }

        @Override
        public double getAdValue() {
            // 获取广告价格, 需要渠道sdk提供
            return mAdValue;
        }

        @Override
        public String getAdCurrencyCode() {
            // 获取广告价格的货币单位
            return mAdCurrencyCode;
        }

        @Override
        public String getAdTypeName() {
            return "abo";
        }

        /**
         * Show errors go only to an AppOpenAdCallback, not to the interstitial-style callback.
         */
        @Override
        public void onAdShowError(String error) {
            Logger.d(TAG, "onAdShowError: " + error);
            if (null != mOpenWeakCallback) {
                AppOpenAdCallback openAdCallback = mOpenWeakCallback.get();
                if (null != openAdCallback) {
                    openAdCallback.onAdShowError(error);
                }
            }
        }

        private void notifyAdImpression() {
            if (!mIsAdImpress) {
                mIsAdImpress = true;
                notifyNativeAdImpression(this);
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
                e.printStackTrace();
            }
        }

        /**
         * 开屏广告不通过View注册, 请使用registerViewForInteraction(Activity)
         */
        @Override
        public boolean registerViewForInteraction(View view) {
            Logger.e(TAG, "this registerViewForInteraction should not be used!");
            return false;
        }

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
            // Copied to a local so a later unregisterView, which nulls the field, cannot affect a
            // show already posted.
            AdPrefetcher prefetcher = adPrefetcher;
            if (prefetcher == null) {
                Logger.e(TAG, "registerViewForInteraction failed, adPrefetcher is null");
                return false;
            }
            // On the main thread the show result is returned directly. From another thread the
            // show is posted and true is returned before it runs, so a later failure is only
            // logged.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                // 主线程直接调用, 回调操作在 UI 线程
                return showAppOpen(activity, prefetcher);
            } else {
                // 子线程切换至主线程处理, 回调操作在 UI 线程
                ThreadHelper.postOnUiThread(() -> showAppOpen(activity, prefetcher));
            }

            return true;
        }

        private boolean showAppOpen(Activity activity, AdPrefetcher prefetcher) {
            try {
                Logger.d(TAG, "showAppOpen");
                prefetcher.showAppOpenAd(activity);
                return true;
            } catch (Exception e) {
                Logger.e(TAG, "show appopen ad failed", e);
                return false;
            }
        }

        @Override
        public void unregisterView() {
            // After this runs, registerViewForInteraction returns false and load fails with 10003.
            super.unregisterView();
            if (adPrefetcher != null) {
                adPrefetcher.setAppOpenAdListener(null);
                adPrefetcher.removeListener();
                adPrefetcher = null;
            }
        }

        /**
         * The listener is set before fetchAd so no result from the fetch is missed.
         */
        public void load() {
            if (adPrefetcher != null) {
                adPrefetcher.setAppOpenAdListener(this);
                adPrefetcher.fetchAd(mPlacementId, mIsNonPersonalizedAd, mPriceFloor);
                Logger.d(TAG, "fetchAd");
            } else {
                Logger.e(TAG, "load AppOpen Ad failed, internal error");
                onAdFailedToLoad(10003);
            }
        }
    }
}
