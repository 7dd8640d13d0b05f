package com.xiaomi.miglobaladsdk.nativead.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.xiaomi.miglobaladsdk.internal.manager.NativeAdManagerInternal;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;

import java.util.ArrayList;
import java.util.List;

/**
 * The view the app puts on screen for a placement: one rendered ad, or the carousel of
 * style_view_page_ad_layout. When a better ad arrives, its manager renders it in place.
 */
public class AdView extends FrameLayout {
    private INativeAd nativeAd;
    private final List<INativeAd> nativeAds = new ArrayList<>();
    private NativeAdManagerInternal manager;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNative(INativeAd ad) {
        nativeAd = ad;
    }

    public INativeAd getNative() {
        return nativeAd;
    }

    public void setNativeAds(List<INativeAd> ads) {
        nativeAds.clear();
        if (ads != null) {
            nativeAds.addAll(ads);
        }
    }

    public List<INativeAd> getNativeAds() {
        return nativeAds;
    }

    public void setNativeMangerInternal(NativeAdManagerInternal manager) {
        this.manager = manager;
    }

    /** Shows the manager's current best ad instead of the one on screen. */
    public void onOptimalAdComing() {
        if (manager == null) {
            return;
        }
        View view = manager.buildNativeView(this);
        if (view == null) {
            return;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        removeAllViews();
        addView(view);
    }
}
