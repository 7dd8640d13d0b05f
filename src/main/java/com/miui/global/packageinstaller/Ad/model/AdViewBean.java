/*
 * Pairs a view that holds an ad with a flag saying whether it is a banner ad.
 */
package com.miui.global.packageinstaller.Ad.model;

import android.view.View;

public class AdViewBean {
    public AdViewBean(View adView, boolean isBannerAd) {
        this.adView = adView;
        this.isBannerAd = isBannerAd;
    }

    public View adView;
    public boolean isBannerAd;
}
