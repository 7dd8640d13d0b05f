package com.xiaomi.miglobaladsdk.nativead.api;

import android.view.View;
import android.view.ViewGroup;

/**
 * The ad type the SDK hands to the app (CustomAdManager's listener) and that adapters extend
 * through BaseNativeAd. A banner ad is shown by putting its view into the app's container.
 */
public abstract class ICustomAd implements INativeAd {

    public void showBannerView(View containerView) {
        View view = getAdView();
        if (!(containerView instanceof ViewGroup) || view == null) {
            return;
        }
        ViewGroup container = (ViewGroup) containerView;
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.removeAllViews();
        container.addView(view);
    }

    public void closeNativeAd() {
    }
}
