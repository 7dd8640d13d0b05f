/*
 * Options are collected on the nested Builder and copied once into a bean by build(), after which
 * every field except positionAB is final. The Builder sets only the ad count and the banner size,
 * so the other values keep their defaults: false, 0 or null, and true for web banners.
 */
package com.xiaomi.miglobaladsdk.nativead.api;

import android.app.Activity;

import com.xiaomi.miglobaladsdk.bannerad.BannerAdSize;

import java.lang.ref.WeakReference;

/** How a manager loads: how many ads, the banner size, and the extras handed to the adapters. */
public class LoadConfigBean {
    public final int adSize;
    public final int bannerWidth;
    public final int bannerHeight;
    public final boolean isWebBannerSupported;
    public final boolean mopubRender;
    public final boolean isAdaptiveBanner;
    /**
     * Held weakly, so get() returns null once the activity is collected, and from the start when
     * the builder had none.
     */
    public final WeakReference<Activity> initActivity;
    public final int mediaAspectRatio;
    public final int imgWidth;
    public final String mediaExplds;
    /** Where a network puts its AdChoices icon; none set by default. */
    public NativeAdOptions positionAB;

    public enum NativeAdOptions {
        ADCHOICES_TOP_LEFT, ADCHOICES_TOP_RIGHT, ADCHOICES_BOTTOM_LEFT, ADCHOICES_BOTTOM_RIGHT
    }

    private LoadConfigBean(Builder b) {
        adSize = b.adSize;
        bannerWidth = b.bannerWidth;
        bannerHeight = b.bannerHeight;
        isWebBannerSupported = b.isWebBannerSupported;
        mopubRender = b.mopubRender;
        isAdaptiveBanner = b.isAdaptiveBanner;
        initActivity = new WeakReference<>(b.initActivity);
        mediaAspectRatio = b.mediaAspectRatio;
        imgWidth = b.imgWidth;
        mediaExplds = b.mediaExplds;
    }

    public static class Builder {
        private int adSize = 1;
        /**
         * -1 marks that no banner size was set, and it stays -1 when setBannerAdParameter gets
         * null.
         */
        private int bannerWidth = -1;
        private int bannerHeight = -1;
        /** On: a banner the caller asks for may be a web-view banner. */
        private boolean isWebBannerSupported = true;
        private boolean mopubRender;
        private boolean isAdaptiveBanner;
        private Activity initActivity;
        private int mediaAspectRatio;
        private int imgWidth;
        private String mediaExplds;

        /**
         * There is no range check here; CustomAdManager raises values below 1 to 1 when it takes
         * the config.
         */
        public Builder setNativeAdSize(int size) {
            adSize = size;
            return this;
        }

        public Builder setBannerAdParameter(BannerAdSize size) {
            if (size != null) {
                bannerWidth = size.getWidth();
                bannerHeight = size.getHeight();
            }
            return this;
        }

        /**
         * Each call makes a new bean from the builder's current values, so one builder can give
         * several configs.
         */
        public LoadConfigBean build() {
            return new LoadConfigBean(this);
        }
    }
}
