/*
 * Adapts an audience-network banner to the ad SDK's native adapter API by checking the load
 * extras, turning the first requested banner height into an AdSize and loading an AdView. The
 * checks stop at the first failure and report a code through notifyNativeAdFailed. The inner
 * FacebookBannerAd is both the ad object given to the host and the SDK listener. It forwards load
 * results, clicks and impressions through the adapter's notify methods. When the host calls
 * registerViewForInteraction with a container, the AdView is placed in it. That container is
 * stored in the adapter field mContainerView, which the inner ad and removeAdapterListener both
 * empty.
 */
package com.xiaomi.mobileads.facebook;

import com.xiaomi.utils.Logger;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.xiaomi.miglobaladsdk.bannerad.BannerAdSize;
import com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter;

import java.util.List;
import java.util.Map;

/**
 * Each loadNativeAd call builds a new inner ad object, while the size, context, size list and
 * container fields are shared by every ad this adapter has created.
 */
public class FacebookBannerAdapter extends NativeAdAdapter {

    private static final String TAG = "FacebookBannerAdapter";
    private Context mContext;
    private AdSize mAdSize;
    /**
     * Set by registerViewForInteraction and cleared by unregisterView or removeAdapterListener.
     */
    private ViewGroup mContainerView;
    private List<BannerAdSize> mBannerSizes;
    private static final int BANNER_HEIGHT_50 = 50;
    private static final int BANNER_HEIGHT_90 = 90;
    private static final int BANNER_HEIGHT_250 = 250;

    /**
     * Returns the application context when there is one, and falls back to the given context when
     * it is null or has no application context.
     */
    private Context getApplicationContext(Context context) {
        return context != null && context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public String getAdKeyType() {
        return "fbb";
    }

    @Override
    public String getReportPkgName(String countryCode) {
        return "fbb";
    }

    @Override
    public void loadNativeAd(Context context, Map<String, Object> extras) {
        Logger.i(TAG, "load Fb banner");

        // Invalid extras and a null context both report 10009, before any extra is read.
        if (!extrasAreValid(extras)) {
            Logger.i(TAG, "load facebook banner failed : extras are invalid");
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

        // Only an explicit false rejects the load, so a missing key lets it go ahead.
        if (extras.containsKey("support_webview") && !((Boolean) extras.get("support_webview"))) {
            Logger.w(TAG, "Failed: webview banner is not supported!");
            notifyNativeAdFailed("webview not supported");
            return;
        }

        // A payLoad that is missing or not a String leaves this null, which later selects a plain
        // request instead of a bid.
        String payLoad = null;
        if (extras.containsKey("payLoad")) {
            Object payLoadObj = extras.get("payLoad");
            if (payLoadObj instanceof String) {
                payLoad = (String) payLoadObj;
            }
        }

        String facebookPlacementId = (String) extras.get("placementid");
        // When the key is absent, no sizes apply and the load fails below.
        mBannerSizes = null;
        if (extras.containsKey("banner_ad_sizes")) {
            mBannerSizes = (List<BannerAdSize>) extras.get("banner_ad_sizes");
        }

        if (mBannerSizes != null && !mBannerSizes.isEmpty()) {
            // Only the first entry's height is read and widths are ignored: sizes [h90, h50] give
            // BANNER_HEIGHT_90, and a first height of 100 fails with 20004.
            int height = mBannerSizes.get(0).getHeight();
            Logger.d(TAG, "height: " + height);
            if (height == BANNER_HEIGHT_90) {
                mAdSize = AdSize.BANNER_HEIGHT_90;
            } else if (height == BANNER_HEIGHT_50) {
                mAdSize = AdSize.BANNER_HEIGHT_50;
            } else if (height == BANNER_HEIGHT_250) {
                mAdSize = AdSize.RECTANGLE_HEIGHT_250;
            } else {
                Logger.w(TAG, "BannerAdSize is not supported! Height == " + height);
                notifyNativeAdFailed(String.valueOf(20004));
                return;
            }
        } else {
            Logger.w(TAG, "AdSize cannot be null");
            notifyNativeAdFailed(String.valueOf(10009));
            return;
        }

        mContext = getApplicationContext(context);
        // The AdView is built with the application context stored in mContext.
        FacebookBannerAd facebookBannerAd = new FacebookBannerAd(this.mContext,
                facebookPlacementId, mAdSize, payLoad, isTestMode(extras));
        facebookBannerAd.loadAd();
    }

    /**
     * Holds the AdView until unregisterView destroys it, after which getAdObject returns null.
     */
    private class FacebookBannerAd extends BaseNativeAd implements AdListener {

        private AdView mAdView;
        private final String mPayLoad;

        private FacebookBannerAd(Context context, String placementId, AdSize adSize, String payload, boolean isTestAd) {
            mPayLoad = payload;
            setIsTestAd(isTestAd);
            mAdView = new AdView(context, placementId, adSize);
        }

        private void loadAd() {
            // A non-empty payload sends a bid request through withBid, and a null or empty one
            // sends a plain request; either way this object gets the callbacks.
            if (!TextUtils.isEmpty(mPayLoad)) {
                Logger.d(TAG, "loaded->request facebook bid banner ad");
                mAdView.loadAd(mAdView.buildLoadAdConfig().withAdListener(this).withBid(mPayLoad).build());
            } else {
                Logger.w(TAG, "loaded->request facebook banner ad");
                mAdView.loadAd(mAdView.buildLoadAdConfig().withAdListener(this).build());
            }

        }

        @Override
        public Object getAdObject() {
            return mAdView;
        }

        @Override
        public boolean isNativeAd() {
            return false;
        }

        @Override
        public String getAdTypeName() {
            return "fbb";
        }

        @Override
        public void onAdClicked(Ad ad) {
            Logger.d(TAG, "onAdClicked");
            notifyNativeAdClick(this);
        }

        @Override
        public void onAdLoaded(Ad ad) {
            Logger.d(TAG, "onAdLoaded");
            FacebookBannerAdapter.this.notifyNativeAdLoaded(this);
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            Logger.d(TAG, "onError:" + adError.getErrorCode() + adError.getErrorMessage());
            // The integer error code is passed as its decimal string.
            FacebookBannerAdapter.this.notifyNativeAdFailed(adError.getErrorCode() + "");
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            Logger.d(TAG, "onLoggingImpression");
            notifyNativeAdImpression(this);
        }

        @Override
        public boolean registerViewForInteraction(View view) {
            // Cleared first so that a rejected view leaves no container from an earlier call.
            mContainerView = null;
            if (view == null) {
                Logger.w(TAG, "Container is null!");
                return false;
            }

            if (!(view instanceof ViewGroup)) {
                Logger.w(TAG, "Container is not ViewGroup!");
                return false;
            }

            mContainerView = (ViewGroup) view;
            if (mContainerView != null && mAdView != null) {
                Logger.i(TAG, "registerViewForInteraction");
                // The container's old children are removed, and the AdView is detached from any
                // earlier parent, because addView throws IllegalStateException for a child that
                // already has a parent.
                mContainerView.removeAllViews();
                removeViewFromParent(mAdView);
                mContainerView.addView(mAdView);
            }
            return true;
        }

        @Override
        public void unregisterView() {
            // Empties the container, then destroys the AdView. Nulling both makes a repeated call
            // do nothing, and any exception from these steps is swallowed.
            super.unregisterView();
            try {
                if (mContainerView != null) {
                    mContainerView.removeAllViews();
                    mContainerView = null;
                }
                if (mAdView != null) {
                    mAdView.destroy();
                    mAdView = null;
                }
            } catch (Exception ignore) {

            }

        }

        /**
         * Does nothing when the view is not attached.
         */
        private void removeViewFromParent(View view) {
            ViewGroup viewGroup = (ViewGroup) view.getParent();
            if (viewGroup == null) {
                return;
            }
            viewGroup.removeView(view);
        }
    }

    @Override
    public void removeAdapterListener() {
        // Drops the host listener and empties the container, but leaves the AdView alive; only
        // unregisterView destroys it.
        setNativeAdAdapterListener(null);
        if (mContainerView != null) {
            mContainerView.removeAllViews();
            mContainerView = null;
        }
    }

    @Override
    public long getDefaultCacheTime() {
        // 60 * 60 * 1000 = 3,600,000 ms, which is one hour.
        return 60 * 60 * 1000;
    }

    @Override
    public int getReportRes(String contryCode) {
        // Returns 0 for every country code.
        return 0;
    }
}
