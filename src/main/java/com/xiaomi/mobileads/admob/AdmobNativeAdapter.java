/*
 * On a load request the adapter checks the extras map and reads the personalization, banner and
 * floor options. It then creates, on the UI thread, an AdmobNativeAd that sends an AdLoader
 * request. The loader's callback copies the headline, body, call to action and icon URL into the
 * base ad and reports it loaded. The listener passes failures, clicks and impressions to the
 * adapter's notify methods. The inner ad reads the adapter's mIsNonPersonalizedAd when it builds
 * the request.
 */
package com.xiaomi.mobileads.admob;

import com.xiaomi.utils.Logger;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter;
import com.xiaomi.utils.ThreadHelper;

import java.util.Map;

/**
 * Loads an AdMob native ad ("ab", and "abnb" as a native banner). AdmobAdRenderer binds it into
 * its layout, which records the impression.
 */
public class AdmobNativeAdapter extends NativeAdAdapter {
    private static final String TAG = "AdmobNativeAdapter";
    /**
     * Ad unit used in place of the placement id for test ads, unless the system-property test
     * switch is on.
     */
    private static final String TEST_NATIVE_UNIT = "ca-app-pub-3940256099942544/2247696110";

    /**
     * Kept across loads: a request without is_non_personalized_ad reuses the previous value, which
     * is false before any request sets it.
     */
    private boolean mIsNonPersonalizedAd;

    @Override
    public String getAdKeyType() {
        return "ab";
    }

    @Override
    public String getReportPkgName(String pkgName) {
        return "ab";
    }

    @Override
    public int getReportRes(String scene) {
        return 0;
    }

    @Override
    public long getDefaultCacheTime() {
        // One hour, in milliseconds.
        return 3600000L;
    }

    @Override
    public void loadNativeAd(final Context context, final Map<String, Object> extras) {
        // If either check fails, the adapter reports the fixed code "10009" and starts no load.
        if (!extrasAreValid(extras) || context == null) {
            notifyNativeAdFailed(String.valueOf(10009));
            return;
        }
        String placementId = (String) extras.get("placementid");
        if (extras.containsKey("is_non_personalized_ad")) {
            // The value must be a non-null Boolean, because the cast and unboxing throw for
            // anything else.
            mIsNonPersonalizedAd = (Boolean) extras.get("is_non_personalized_ad");
        }
        // Only Boolean.TRUE counts here; a missing key or the text "true" gives a normal native
        // ad.
        final boolean isNativeBanner = Boolean.TRUE.equals(extras.get("is_native_banner"));
        // The floor is used only when it is a String; a number is dropped and no floor is sent.
        final Object floorPrice = extras.get("floorPrice");
        // The ad object and the AdLoader are created on the UI thread, and the runnable captures
        // the values read above.
        ThreadHelper.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AdmobNativeAd(isTestMode(extras), isNativeBanner)
                        .load(context, placementId, floorPrice instanceof String ? (String) floorPrice : null);
            }
        });
    }

    @Override
    public void removeAdapterListener() {
        setNativeAdAdapterListener(null);
    }

    private class AdmobNativeAd extends BaseNativeAd {
        private NativeAd mNativeAd;

        AdmobNativeAd(boolean isTestAd, boolean isNativeBanner) {
            setIsTestAd(isTestAd);
            setIsNativeBannerAd(isNativeBanner);
        }

        private void load(Context context, String adUnitId, String priceFloor) {
            Bundle extras = new Bundle();
            // "npa" set to "1" asks AdMob for non-personalized ads; when the flag is off, the key
            // is left out rather than sent.
            if (mIsNonPersonalizedAd) {
                extras.putString("npa", "1");
            }
            // A null or empty floor sends no rusd entry.
            if (!TextUtils.isEmpty(priceFloor)) {
                extras.putString("rusd", priceFloor);
            }
            if (isTestAd()) {
                // With the system-property test switch on, the configured placement is kept.
                // ft_ctype is added in test mode whenever it is configured, either way.
                if (!AdmobAdapterConfiguration.isSystemPropTest()) {
                    Logger.d(TAG, "Admob load native test ad unit");
                    adUnitId = TEST_NATIVE_UNIT;
                }
                String testAdType = AdmobAdapterConfiguration.getFtCType();
                if (!TextUtils.isEmpty(testAdType)) {
                    extras.putString("ft_ctype", testAdType);
                }
            }
            // The extras reach AdMob only through this network-extras bundle keyed by
            // AdMobAdapter.
            AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            new AdLoader.Builder(context, adUnitId)
                    .forNativeAd(nativeAd -> {
                        mNativeAd = nativeAd;
                        setTitle(nativeAd.getHeadline());
                        setAdBody(nativeAd.getBody());
                        setAdCallToAction(nativeAd.getCallToAction());
                        // An ad with no icon, or an icon without a URI, leaves the icon URL unset.
                        if (nativeAd.getIcon() != null && nativeAd.getIcon().getUri() != null) {
                            setAdIconUrl(nativeAd.getIcon().getUri().toString());
                        }
                        AdmobNativeAdapter.this.notifyNativeAdLoaded(AdmobNativeAd.this);
                    })
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError error) {
                            Logger.d(TAG, "onAdFailedToLoad: " + error.getCode());
                            // The AdMob error code is reported as its decimal text, so 3 becomes
                            // "3".
                            AdmobNativeAdapter.this.notifyNativeAdFailed(String.valueOf(error.getCode()));
                        }

                        @Override
                        public void onAdClicked() {
                            notifyNativeAdClick(AdmobNativeAd.this);
                        }

                        @Override
                        public void onAdImpression() {
                            notifyNativeAdImpression(AdmobNativeAd.this);
                        }
                    })
                    .build()
                    .loadAd(adRequest);
        }

        @Override
        public Object getAdObject() {
            return mNativeAd;
        }

        @Override
        public String getAdTypeName() {
            // One ad class with two report names, chosen by the banner flag given at construction.
            return isNativeBannerAd() ? "abnb" : "ab";
        }

        /**
         * The renderer binds the ad into its NativeAdView; the view needs nothing more here.
         */
        @Override
        public boolean registerViewForInteraction(View view) {
            // Returns false until a native ad has loaded, and again after unregisterView.
            return mNativeAd != null;
        }

        @Override
        public void unregisterView() {
            super.unregisterView();
            // Destroys the AdMob ad and clears the field, so getAdObject then returns null and a
            // second call skips destroy.
            if (mNativeAd != null) {
                mNativeAd.destroy();
                mNativeAd = null;
            }
        }
    }
}
