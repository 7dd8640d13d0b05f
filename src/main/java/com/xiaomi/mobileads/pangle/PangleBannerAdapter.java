/*
 * Loads a Pangle banner sized by the first entry of the "banner_ad_sizes" extra and wraps it in a
 * BaseNativeAd that the mediation layer can place and track. loadNativeAd checks its inputs,
 * builds a PAGBannerRequest and starts the load with a new PangleBannerAd as the load listener.
 * That object stores the banner, becomes its interaction listener and reports itself as loaded.
 * Showing the banner means passing a container to registerViewForInteraction. unregisterView
 * destroys the banner, after which the ad counts as expired.
 */
package com.xiaomi.mobileads.pangle;

import com.xiaomi.utils.Logger;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerRequest;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerSize;
import com.xiaomi.miglobaladsdk.bannerad.BannerAdSize;
import com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter;

import java.util.List;
import java.util.Map;

/**
 * Adapter for Pangle banners ("pgb"), sized by the first of "banner_ad_sizes".
 * registerViewForInteraction puts the banner view into the given container.
 */
public class PangleBannerAdapter extends NativeAdAdapter {
    private static final String TAG = "PangleBannerAdapter";

    @Override
    public String getAdKeyType() {
        return "pgb";
    }

    @Override
    public int getReportRes(String pkgName) {
        return 0;
    }

    @Override
    public String getReportPkgName(String pkgName) {
        return "pgb";
    }

    @Override
    public long getDefaultCacheTime() {
        // Loaded banners stay fresh for 48 hours: 3,600,000 ms × 48 = 172,800,000 ms.
        return DateUtils.HOUR_IN_MILLIS * 48;
    }

    @Override
    public void loadNativeAd(Context context, Map<String, Object> localExtras) {
        // Each rejection here reports through notifyNativeAdFailed and returns without any Pangle
        // request; a null context is treated like bad extras and gives 10009.
        if (!extrasAreValid(localExtras) || context == null) {
            notifyNativeAdFailed(String.valueOf(10009));
            return;
        }
        // Only a Boolean TRUE stops the request. A missing key or any other value lets it go
        // ahead. Otherwise the load fails with 10016.
        if (Boolean.TRUE.equals(localExtras.get("is_non_personalized_ad"))) {
            Logger.i(TAG, "Pangle no request by isNonPersonalizedAd");
            notifyNativeAdFailed(String.valueOf(10016));
            return;
        }
        Object sizes = localExtras.get("banner_ad_sizes");
        // Entries after the first are ignored. A non-list, an empty list, or a first entry of
        // another type fails with 10009. For example, a first entry of 320x50 requests a 320x50
        // banner.
        if (!(sizes instanceof List) || ((List<?>) sizes).isEmpty()
                || !(((List<?>) sizes).get(0) instanceof BannerAdSize)) {
            Logger.e(TAG, "AdSize cannot be null");
            notifyNativeAdFailed(String.valueOf(10009));
            return;
        }
        BannerAdSize size = (BannerAdSize) ((List<?>) sizes).get(0);
        PAGBannerRequest request = new PAGBannerRequest(new PAGBannerSize(size.getWidth(), size.getHeight()));
        Object payLoad = localExtras.get("payLoad");
        // The payload is used only when it is a non-empty String; otherwise the request carries no
        // ad string.
        if (payLoad instanceof String && !TextUtils.isEmpty((String) payLoad)) {
            request.setAdString((String) payLoad);
        }
        // Each load gets its own PangleBannerAd, which receives that load's result.
        PAGBannerAd.loadAd((String) localExtras.get("placementid"), request,
                new PangleBannerAd(context, isTestMode(localExtras)));
    }

    /**
     * Serves as the load listener and, once loaded, as the banner's interaction listener.
     * mBannerAd is null before the load and after unregisterView.
     */
    private class PangleBannerAd extends BaseNativeAd implements PAGBannerAdLoadListener, PAGBannerAdInteractionListener {
        private final Context mContext;
        private PAGBannerAd mBannerAd;

        PangleBannerAd(Context context, boolean isTest) {
            mContext = context;
            setIsTestAd(isTest);
        }

        @Override
        public void onAdLoaded(PAGBannerAd ad) {
            mBannerAd = ad;
            ad.setAdInteractionListener(this);
            notifyNativeAdLoaded(this);
        }

        @Override
        public void onError(int code, String message) {
            Logger.e(TAG, "onError code: " + code + ", message: " + message);
            notifyNativeAdFailed(String.valueOf(code));
        }

        /**
         * Moves the banner view into the container, out of any earlier parent.
         */
        @Override
        public boolean registerViewForInteraction(View view) {
            // Returns false when nothing is loaded, after unregisterView, or when the view cannot
            // hold children.
            if (mBannerAd == null || !(view instanceof ViewGroup)) {
                Logger.e(TAG, "registerViewForInteraction failed, ad is null or view is no ViewGroup");
                return false;
            }
            View bannerView = mBannerAd.getBannerView(mContext);
            // A view can have only one parent, so the banner is detached from any earlier
            // container. The target is then emptied, which leaves the banner as its only child.
            if (bannerView.getParent() instanceof ViewGroup) {
                ((ViewGroup) bannerView.getParent()).removeView(bannerView);
            }
            ((ViewGroup) view).removeAllViews();
            ((ViewGroup) view).addView(bannerView);
            return true;
        }

        @Override
        public void unregisterView() {
            super.unregisterView();
            if (mBannerAd != null) {
                // The field is nulled after destroy, so registerViewForInteraction fails from then
                // on and hasExpired returns true.
                mBannerAd.destroy();
                mBannerAd = null;
            }
        }

        @Override
        public boolean hasExpired() {
            // True once the base cache time has passed or the banner has been released.
            return super.hasExpired() || mBannerAd == null;
        }

        @Override
        public Object getAdObject() {
            return mBannerAd;
        }

        @Override
        public String getAdTypeName() {
            return "pgb";
        }

        @Override
        public boolean isNativeAd() {
            return false;
        }

        @Override
        public void onAdShowed() {
            // Pangle's show event counts as the impression.
            notifyNativeAdImpression(this);
        }

        @Override
        public void onAdClicked() {
            notifyNativeAdClick(this);
        }

        /**
         * Dismissal is not passed on.
         */
        @Override
        public void onAdDismissed() {
        }
    }
}
