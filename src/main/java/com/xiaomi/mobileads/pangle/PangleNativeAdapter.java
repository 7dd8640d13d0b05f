/*
 * Loads a Pangle native ad, copies its title, description, button text and icon URL into the
 * BaseNativeAd fields, and lets the caller register a container view with Pangle. loadNativeAd
 * validates its inputs, builds a PAGNativeRequest with any payload, and starts the load with a new
 * PangleNativeAd as the listener. PangleNativeAd becomes the ad's interaction listener only when a
 * view is registered, so impression and click events follow registration.
 */
package com.xiaomi.mobileads.pangle;

import com.xiaomi.utils.Logger;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdData;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdLoadListener;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeRequest;
import com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter;

import java.util.List;
import java.util.Map;

/**
 * Adapter for Pangle native ads ("pg"). PangleAdRenderer fills its layout from the loaded ad and
 * registers the views, which shows the ad.
 */
public class PangleNativeAdapter extends NativeAdAdapter {
    private static final String TAG = "PangleNativeAdapter";

    @Override
    public String getAdKeyType() {
        return "pg";
    }

    @Override
    public int getReportRes(String pkgName) {
        return 0;
    }

    @Override
    public String getReportPkgName(String pkgName) {
        return "pg";
    }

    @Override
    public long getDefaultCacheTime() {
        // 48 hours, or 172,800,000 ms.
        return DateUtils.HOUR_IN_MILLIS * 48;
    }

    @Override
    public void loadNativeAd(Context context, Map<String, Object> localExtras) {
        // Bad extras or a null context fail with 10009, and a Boolean TRUE non-personalized flag
        // fails with 10016; either way no request is made.
        if (!extrasAreValid(localExtras) || context == null) {
            notifyNativeAdFailed(String.valueOf(10009));
            return;
        }
        if (Boolean.TRUE.equals(localExtras.get("is_non_personalized_ad"))) {
            Logger.i(TAG, "Pangle no request by isNonPersonalizedAd");
            notifyNativeAdFailed(String.valueOf(10016));
            return;
        }
        Object payLoad = localExtras.get("payLoad");
        PAGNativeRequest request = new PAGNativeRequest();
        if (payLoad instanceof String && !TextUtils.isEmpty((String) payLoad)) {
            request.setAdString((String) payLoad);
        }
        // This load call takes the context.
        PAGNativeAd.loadAd(context, (String) localExtras.get("placementid"), request,
                new PangleNativeAd(isTestMode(localExtras)));
    }

    private class PangleNativeAd extends BaseNativeAd implements PAGNativeAdLoadListener, PAGNativeAdInteractionListener {
        private PAGNativeAd mNativeAd;

        PangleNativeAd(boolean isTest) {
            setIsTestAd(isTest);
        }

        @Override
        public void onAdLoaded(PAGNativeAd ad) {
            mNativeAd = ad;
            // Assets are copied before notifyNativeAdLoaded, so they are already set when the
            // loaded event goes out.
            PAGNativeAdData data = ad.getNativeAdData();
            setTitle(data.getTitle());
            setAdBody(data.getDescription());
            setAdCallToAction(data.getButtonText());
            setAdIconUrl(data.getIconUrl());
            notifyNativeAdLoaded(this);
        }

        @Override
        public void onError(int code, String message) {
            Logger.e(TAG, "onError code: " + code + ", message: " + message);
            notifyNativeAdFailed(String.valueOf(code));
        }

        @Override
        public boolean registerViewForInteraction(View view) {
            // Passes null straight to Pangle as the clickable views.
            return registerViewForInteraction(view, null);
        }

        @Override
        public boolean registerViewForInteraction(View view, List<View> clickableViews) {
            // Returns false before the load finishes or when the view cannot hold children.
            if (mNativeAd == null || !(view instanceof ViewGroup)) {
                Logger.e(TAG, "registerViewForInteraction failed, ad is null or view is no ViewGroup");
                return false;
            }
            // The interaction listener is attached here rather than at load time, so impressions
            // and clicks are reported only after registration.
            mNativeAd.registerViewForInteraction((ViewGroup) view, clickableViews, this);
            return true;
        }

        @Override
        public Object getAdObject() {
            return mNativeAd;
        }

        @Override
        public String getAdTypeName() {
            return "pg";
        }

        @Override
        public void onAdShowed() {
            notifyNativeAdImpression(this);
        }

        @Override
        public void onAdClicked() {
            notifyNativeAdClick(this);
        }

        /**
         * Dismissal of a native ad is not reported.
         */
        @Override
        public void onAdDismissed() {
        }
    }
}
