/*
 * Loads one AdMob banner for the mediation layer and returns it as a BaseNativeAd. loadNativeAd
 * checks the extras and reads floor price, consent, adaptive and size options into adapter fields.
 * It then picks an AdSize and posts creation of an AdmobBannerAd to the UI thread. The inner ad
 * reads the adapter's mIsNonPersonalizedAd and mPriceFloor when it builds its request, so those
 * fields must be set before the posted task runs. Load, click and paid-impression events return
 * through the adapter's notify methods. The ad also shares mContainerView with the adapter, so
 * removeAdapterListener can clear the hosted view.
 */
package com.xiaomi.mobileads.admob;

import com.xiaomi.utils.Logger;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.xiaomi.miglobaladsdk.bannerad.BannerAdSize;
import com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter;
import com.xiaomi.utils.ThreadHelper;

import java.util.List;
import java.util.Map;

public class AdmobBannerAdapter extends NativeAdAdapter {
    private static final String TAG = "AdmobBannerAdapter";
    private static final String TEST_BANNER = "ca-app-pub-3940256099942544/6300978111";
    private static final String TEST_ADAPTIVE_BANNER = "ca-app-pub-3940256099942544/9214589741";

    /**
     * Container the AdView was last attached to. AdmobBannerAd.registerViewForInteraction sets it,
     * and unregisterView or removeAdapterListener empties it.
     */
    private ViewGroup mContainerView;
    private boolean mIsNonPersonalizedAd;
    private String mPriceFloor;
    /**
     * Sizes taken from the "banner_ad_sizes" extra; only the first entry is used.
     */
    private List<BannerAdSize> mBannerSizes;

    @Override
    public String getAdKeyType() {
        return "abb";
    }

    @Override
    public String getReportPkgName(String pkgName) {
        return "abb";
    }

    /**
     * Each early exit reports failure through notifyNativeAdFailed and returns without posting a
     * load. The catch covers only work done on this calling thread, not the task posted to the UI
     * thread.
     */
    @Override
    public void loadNativeAd(final Context context, final Map<String, Object> extras) {
        try {
            Logger.d(TAG, "load Ab banner");
            if (!extrasAreValid(extras)) {
                Logger.d(TAG, "load admob " + "banner" + " failed : " + "extras are invalid");
                notifyNativeAdFailed(String.valueOf(10009));
                return;
            }
            if (context == null) {
                Logger.d(TAG, "context is null");
                notifyNativeAdFailed(String.valueOf(10009));
                return;
            }
            // Cleared first so a floor price from an earlier load is not reused when this request
            // has none or holds a non-String.
            mPriceFloor = null;
            if (extras.containsKey("floorPrice")) {
                Object floorPriceObj = extras.get("floorPrice");
                if (floorPriceObj instanceof String) {
                    mPriceFloor = (String) floorPriceObj;
                }
            }
            // Only an explicit Boolean false aborts the load; a missing key or a non-Boolean value
            // lets it continue.
            if (extras.containsKey("support_webview")) {
                Object supportWebviewObj = extras.get("support_webview");
                if (supportWebviewObj instanceof Boolean) {
                    if (!(boolean) supportWebviewObj) {
                        Logger.e(TAG, "Failed: webview banner is not supported!");
                        notifyNativeAdFailed("webview not supported");
                        return;
                    }
                }
            }

            // When the key is missing or not a Boolean, the field keeps whatever an earlier load
            // set.
            if (extras.containsKey("is_non_personalized_ad")) {
                Object isNonPersonalizedObj = extras.get("is_non_personalized_ad");
                if (isNonPersonalizedObj instanceof Boolean) {
                    mIsNonPersonalizedAd = (boolean) isNonPersonalizedObj;
                    Logger.d(TAG, "isNonPersonalizedAd: " + mIsNonPersonalizedAd);
                }
            }
            final String placementId = (String) extras.get("placementid");
            // A missing or non-Boolean value means a fixed-size banner.
            boolean isAdaptiveBanner = extras.get("is_adaptivebanner") instanceof Boolean ? (boolean) extras.get("is_adaptivebanner") : false;
            Logger.d(TAG, "IS ADAPTIVE BANNER" + isAdaptiveBanner);
            // Reset so sizes from an earlier load cannot be picked up when this request lacks
            // them.
            mBannerSizes = null;
            if (extras.containsKey("banner_ad_sizes")) {
                Object bannerSizesObj = extras.get("banner_ad_sizes");
                if (bannerSizesObj instanceof List) {
                    mBannerSizes = (List<BannerAdSize>) bannerSizesObj;
                }
            }
            // The key may be missing or hold a non-List. In that case mBannerSizes is null, and a
            // null or empty result fails the load.
            if (mBannerSizes == null || mBannerSizes.isEmpty()) {
                Logger.e(TAG, "AdSize cannot be null");
                notifyNativeAdFailed(String.valueOf(10009));
                return;
            }

            // Only the first listed size is used. For an adaptive banner only its width matters,
            // because getAdSize replaces the whole size.
            BannerAdSize bannerAdSize = mBannerSizes.get(0);
            Logger.d(TAG, "width" + bannerAdSize.getWidth() + "height" + bannerAdSize.getHeight());
            AdSize adSize;
            adSize = new AdSize(bannerAdSize.getWidth(), bannerAdSize.getHeight());
            int width = adSize.getWidth();
            // The AdView is built with the application context, while getAdSize still receives the
            // caller's context for display metrics.
            final Context applicationContext = getApplicationContext(context);
            if (isAdaptiveBanner) {
                adSize = getAdSize(context, width);
                Logger.d(TAG, "adaptive width" + adSize.getWidth() + "height" + adSize.getHeight());
            }
            final AdSize adSizeFinal = adSize;
            final boolean isAdaptiveBanner1 = isAdaptiveBanner;
            // The AdView is created and loaded on the UI thread. This method returns before any
            // result, which arrives later through the AdListener.
            ThreadHelper.postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    (new AdmobBannerAd(applicationContext, placementId, adSizeFinal, isTestMode(extras), isAdaptiveBanner1)).loadAd();
                }
            });
        } catch (Exception e) {
            Logger.e(TAG, "load Ab banner error:", e);
            notifyNativeAdFailed(String.valueOf(10009));
        }
    }

    /**
     * A width of 0 means no width was given, so the screen width in dp is used instead. For
     * example, 1080 px at density 2.75 gives 392.7, truncated to 392. Without a WindowManager it
     * falls back to 320. The SDK then computes an anchored adaptive size for the current
     * orientation from that width.
     */
    private AdSize getAdSize(Context context, int adWidth) {
        if (adWidth == 0) {
            WindowManager localWindowManager = (WindowManager) context.getSystemService("window");
            if (localWindowManager != null) {
                Display localDisplay = localWindowManager.getDefaultDisplay();
                DisplayMetrics localDisplayMetrics = new DisplayMetrics();
                localDisplay.getMetrics(localDisplayMetrics);
                adWidth = (int) (localDisplayMetrics.widthPixels / localDisplayMetrics.density);
            } else {
                adWidth = 320;
            }
        }
        AdSize adaptiveAdSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);

        return adaptiveAdSize;
    }

    /**
     * Detaches the listener so later ad events reach no one, and empties the container that holds
     * the banner.
     */
    @Override
    public void removeAdapterListener() {
        setNativeAdAdapterListener(null);
        if (mContainerView != null) {
            mContainerView.removeAllViews();
            mContainerView = null;
        }
    }

    @Override
    public long getDefaultCacheTime() {
        // 3600000 ms is one hour.
        return 3600000L;
    }

    @Override
    public int getReportRes(String scene) {
        return 0;
    }

    /**
     * Falls back to the given context when it has no application context; it returns null only for
     * a null input.
     */
    private Context getApplicationContext(Context context) {
        if (context != null && context.getApplicationContext() != null) {
            return context.getApplicationContext();
        }
        return context;
    }

    /**
     * Wraps one AdView for one load. After a failed load or unregisterView, mAdView is null and
     * the ad counts as expired.
     */
    private class AdmobBannerAd extends BaseNativeAd {
        private final boolean mIsAdaptiveBanner;
        private AdView mAdView;
        private boolean mIsAdImpress = false;
        /**
         * Paid value in micros from the latest OnPaidEvent; it stays -1 until one arrives.
         */
        private long mAdValue = -1;
        private String mAdCurrencyCode = "USD";

        private AdmobBannerAd(Context context,
                              String adUnitId,
                              AdSize adSize, boolean isTestAd, boolean isAdaptiveBanner) {
            setIsTestAd(isTestAd);
            mIsAdaptiveBanner = isAdaptiveBanner;
            // In test mode the passed unit id is replaced with the test unit for the banner kind.
            // When AdmobAdapterConfiguration.isSystemPropTest() is true, the passed id is kept.
            if (isTestAd && !AdmobAdapterConfiguration.isSystemPropTest()) {
                if (isAdaptiveBanner) {
                    adUnitId = TEST_ADAPTIVE_BANNER;
                } else {
                    adUnitId = TEST_BANNER;
                }
                Logger.d(TAG, "Admob load banner test ad unit");
            }
            mAdView = new AdView(context);
            mAdView.setAdSize(adSize);
            mAdView.setAdUnitId(adUnitId);
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    Logger.d(TAG, "recall onAdClosed");
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    Logger.d(TAG, "onAdFailedToLoad: " + loadAdError.getCode());
                    AdmobBannerAdapter.this.notifyNativeAdFailed("" + loadAdError.getCode());
                    if (mAdView != null) {
                        mAdView.destroy();
                        mAdView.setAdListener(null);
                        mAdView = null;
                    }
                }

                @Override
                public void onAdOpened() {
                    Logger.d(TAG, "onAdOpened");
                    notifyNativeAdClick(AdmobBannerAd.this);
                }

                @Override
                public void onAdLoaded() {
                    Logger.d(TAG, "onAdLoaded");
                    AdmobBannerAdapter.this.notifyNativeAdLoaded(AdmobBannerAd.this);
                    mAdView.setOnPaidEventListener(new OnPaidEventListener() {
                        @Override
                        public void onPaidEvent(AdValue adValue) {
                            mAdValue = adValue.getValueMicros();
                            mAdCurrencyCode = adValue.getCurrencyCode();
                            notifyAdImpression();
                        }
                    });
                }
            });
        }

        /**
         * Builds network extras from the adapter's shared fields. It sets "npa" to "1" for
         * non-personalized ads and puts the floor price under "rusd" when non-empty. In test mode
         * it adds an "ft_ctype" value from AdmobAdapterConfiguration.
         */
        private void loadAd() {
            Bundle extras = new Bundle();

            if (mIsNonPersonalizedAd) {
                Logger.d(TAG, "Admob set isNonPersonalizedAd");
                extras.putString("npa", "1");
            }

            if (!TextUtils.isEmpty(mPriceFloor)) {
                extras.putString("rusd", mPriceFloor);
                Logger.d(TAG, "rusd: " + mPriceFloor);
            }

            if (isTestAd()) {
                String testAdType = AdmobAdapterConfiguration.getFtCType();
                if (!TextUtils.isEmpty(testAdType)) {
                    extras.putString("ft_ctype", testAdType);
                    Logger.d(TAG, "test ad type:" + testAdType);
                }
            }

            // A NullPointerException while building or loading the request is reported as a failed
            // load rather than thrown out of the UI-thread task.
            try {
                AdRequest adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
                this.mAdView.loadAd(adRequest);
            } catch (NullPointerException e) {
                Logger.e(TAG, "loadAd", e);
                AdmobBannerAdapter.this.notifyNativeAdFailed("ADMOB loadAd failed");
            }
        }

        /**
         * Guard so that the delayed post from registerViewForInteraction and the OnPaidEvent
         * callback together report one impression per ad.
         */
        private void notifyAdImpression() {
            if (!mIsAdImpress) {
                mIsAdImpress = true;
                notifyNativeAdImpression(this);
            }
        }

        @Override
        public String getAdCurrencyCode() {
            return mAdCurrencyCode;
        }

        @Override
        public Object getAdObject() {
            return mAdView;
        }

        @Override
        public String getAdTypeName() {
            return "abb";
        }

        @Override
        public double getAdValue() {
            return mAdValue;
        }

        @Override
        public boolean hasExpired() {
            // Also expired once mAdView has been dropped by a failed load or unregisterView.
            return super.hasExpired() || mAdView == null;
        }

        @Override
        public boolean registerViewForInteraction(View container) {
            Logger.d(TAG, "register View");
            mContainerView = null;
            if (container == null) {
                Logger.e(TAG, "Container is null!");
                return false;
            }
            if (!(container instanceof ViewGroup)) {
                Logger.e(TAG, "Container is not ViewGroup!");
                return false;
            }
            mContainerView = (ViewGroup) container;
            if (mAdView == null) {
                Logger.e(TAG, "mAdView is null!");
                return false;
            }
            mAdView.resume();
            ViewGroup parent = (ViewGroup) mAdView.getParent();
            if (parent != null) {
                parent.removeView(mAdView);
            }
            mContainerView.removeAllViews();
            mContainerView.addView(mAdView);

            postNotifyAdImpression();
            return true;
        }

        @Override
        public void unregisterView() {
            super.unregisterView();
            Logger.d(TAG, "unregister View");
            if (mContainerView != null) {
                mContainerView.removeAllViews();
                mContainerView = null;
            }
            if (mAdView != null) {
                mAdView.destroy();
                mAdView.setAdListener(null);
                mAdView.setOnPaidEventListener(null);
                mAdView = null;
            }
        }

        /**
         * Runs notifyAdImpression after 1000 ms on the UI thread; a failure to post is only
         * printed.
         */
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
    }
}
