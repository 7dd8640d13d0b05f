/*
 * Wraps native ads in AdView containers, either one ad's view or a paged carousel
 * (BannerViewPager) over several ads. renderAdView and buildLooperView choose each ad's view in
 * the same order: a custom banner ad drawn into a new FrameLayout, then the ad's own view, then a
 * view the ad creates when the registry has a renderer for it. With pre-rendering on, preLoadViews
 * builds carousels into a FIFO pool and pollLooperView takes from it, both locking on this.
 * nativeAd holds the last ad passed to renderAdView, and currentView is the view set by the caller
 * that notifyOptimalAd forwards to.
 */
package com.xiaomi.miglobaladsdk.nativead.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.xiaomi.miglobaladsdk.R;
import com.xiaomi.miglobaladsdk.internal.cloudconfig.DspConfigManager;
import com.xiaomi.miglobaladsdk.internal.pager.PagerTransformer;
import com.xiaomi.miglobaladsdk.internal.util.CollectionUtil;
import com.xiaomi.miglobaladsdk.internal.util.Constants;
import com.xiaomi.miglobaladsdk.nativead.api.ICustomAd;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.miglobaladsdk.nativead.streamad.AdRendererRegistry;

import com.xiaomi.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class NativeLooperRenderer {

    private Context context;
    /**
     * Last ad given to renderAdView; unregisterAd clears it only for that same instance, reset
     * clears it always.
     */
    private INativeAd nativeAd;
    /**
     * Set only through setCurrentView and cleared by clearViews or reset; notifyOptimalAd does
     * nothing while it is null.
     */
    private AdView currentView;
    /**
     * FIFO queue: preLoadViews appends at the end, pollLooperView removes index 0, and all access
     * holds the lock on this.
     */
    private ArrayList<AdView> viewPool;
    private boolean preRenderEnabled;
    /**
     * Read once in the constructor from the slide interval configured for adUnitId, then
     * multiplied by Constants.INTERVAL_UNIT to set the pager interval.
     */
    private int loopCount;
    private String adUnitId;

    /**
     * Returns null for a null ad or on any exception. A null from renderAdView makes
     * view.getParent() throw, and the catch turns that into a null result.
     */
    public AdView buildAdView(INativeAd nativeAd, AdRendererRegistry rendererRegistry) {
        if (nativeAd != null) {
            try {
                AdView adViewLayout = new AdView(context);
                adViewLayout.setNative(nativeAd);
                View view = this.renderAdView(nativeAd, rendererRegistry);
                // A View can have only one parent, so addView would throw if the ad's view were
                // still attached to an earlier container.
                if (view.getParent() != null) {
                    if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
                }
                adViewLayout.addView(view);
                return adViewLayout;
            } catch (Exception e) {
                Logger.e("NativeLooperRenderer", "getAdView exception : " + e.getMessage());
            }
        }
        return null;
    }

    /**
     * Records the ad as nativeAd before choosing a view, so getNativeAd reflects the last render
     * attempt even when this returns null.
     */
    public View renderAdView(INativeAd nativeAd, AdRendererRegistry rendererRegistry) {
        this.nativeAd = nativeAd;
        if (nativeAd instanceof ICustomAd) {
            ICustomAd customAd = (ICustomAd) nativeAd;
            if (customAd.isBannerAd()) {
                FrameLayout bannerView = new FrameLayout(context);
                bannerView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                customAd.showBannerView(bannerView);
                return bannerView;
            }
        }
        if (nativeAd.getAdView() != null) {
            return nativeAd.getAdView();
        } else if (nativeAd.getAdView() == null && rendererRegistry.isAdRenderer()) {
            if (rendererRegistry.getRendererForAd(nativeAd) != null) {
                View resultView = nativeAd.createAdView(context);
                if (resultView != null) {

                    return resultView;
                }
            }
        }
        return null;
    }

    public void notifyOptimalAd() {
        if (currentView != null) {
            currentView.onOptimalAdComing();
        }
    }

    public INativeAd getNativeAd() {
        return nativeAd;

    }

    /**
     * Returns without building when pre-rendering is off or the list is empty. Otherwise the whole
     * list becomes one carousel built with the loopCount read at construction.
     */
    public void preLoadViews(List<INativeAd> list, AdRendererRegistry rendererRegistry, int configStyle) {
        Logger.d("NativeLooperRenderer", "preLoopRender: " + preRenderEnabled);
        if (!preRenderEnabled) {
            return;
        } else if (CollectionUtil.isEmpty(list)) {
            Logger.d("NativeLooperRenderer", "getAd is 0");
            return;
        }

        // pollLooperView already holds this lock when it calls here; Java monitors are reentrant,
        // so the nested lock does not block.
        synchronized (this) {
            viewPool.add(buildLooperView(list, rendererRegistry, loopCount, configStyle));
        }
    }

    /**
     * Builds a fresh view first, then returns the oldest one. Example: pool [A], call builds B,
     * pool becomes [A, B], A is returned and [B] stays pooled. With pre-rendering off nothing is
     * added, so only views pooled earlier can come back, else null.
     */
    public AdView pollLooperView(List<INativeAd> list, AdRendererRegistry rendererRegistry, int configStyle) {
        AdView resultView = null;
        synchronized (this) {
            preLoadViews(list, rendererRegistry, configStyle);
            if (!CollectionUtil.isEmpty(viewPool)) {
                resultView = viewPool.remove(0);
            }
        }
        return resultView;
    }

    /**
     * Ads that yield no view are skipped, but the full list still goes to setNativeAds. Unlike
     * renderAdView, an ad's existing view is detached from its old parent here.
     */
    private AdView buildLooperView(List<INativeAd> list, AdRendererRegistry rendererRegistry, int loopCount, int configStyle) {
        List<View> viewList = new ArrayList<>();
        for (INativeAd nativeAd : list) {
            View bannerView;
            if (nativeAd instanceof ICustomAd && ((ICustomAd) nativeAd).isBannerAd()) {
                bannerView = new FrameLayout(context);
                bannerView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                ((ICustomAd) nativeAd).showBannerView(bannerView);
                viewList.add(bannerView);
            } else if (nativeAd.getAdView() != null) {
                View adView = nativeAd.getAdView();
                if (adView.getParent() instanceof ViewGroup) ((ViewGroup) adView.getParent()).removeView(adView);
                viewList.add(adView);
            } else if (nativeAd.getAdView() == null && rendererRegistry.isAdRenderer()) {
                if (rendererRegistry.getRendererForAd(nativeAd) != null) {
                    bannerView = nativeAd.createAdView(context);
                    if (bannerView != null) {
                        viewList.add(bannerView);
                    }
                }
            }
        }
        if (CollectionUtil.isEmpty(viewList)) {
            return null;
        }
        Logger.d("NativeLooperRenderer", "getLooperRenderer viewList size: " + viewList.size());
        // One usable view gets a plain AdView container with no pager or indicator.
        if (viewList.size() == 1) {
            AdView viewPageGroup = new AdView(context);
            viewPageGroup.setNativeAds(list);
            viewPageGroup.addView(viewList.get(0));
            Logger.d("NativeLooperRenderer", "return viewPageGroup");
            return viewPageGroup;
        }
        // Inflated with no parent, so the caller is the one that attaches the returned layout.
        AdView adViewLayout = (AdView) LayoutInflater.from(context).inflate(R.layout.style_view_page_ad_layout, null, false);
        BannerViewPager viewPager = (BannerViewPager) adViewLayout.findViewById(R.id.vp);
        CircleIndicator indicator = adViewLayout.findViewById(R.id.rect_indicator);
        // With style 1 the indicator is never linked to the pager.
        if (configStyle != 1) {
            viewPager.setIndicator(indicator);
        }



        adViewLayout.setNativeAds(list);
        viewPager.setInterval(loopCount * Constants.INTERVAL_UNIT);
        // The check counts ads, not built pages. Example: three ads where one yields no view give
        // two pages, yet looping stays on.
        if (list.size() <= 2) {
            viewPager.setLoopEnabled(false);
        }
        viewPager.setupPages(viewList, new PagerTransformer(), configStyle, adUnitId);
        return adViewLayout;
    }

    public void setCurrentView(AdView currentView) {
        this.currentView = currentView;
    }

    public NativeLooperRenderer(Context context, String adUnitId, boolean isPreRender) {
        this.context = context;
        preRenderEnabled = isPreRender;
        this.adUnitId = adUnitId;
        loopCount = DspConfigManager.getInstance().getSlideInterval(adUnitId);
        viewPool = new ArrayList<>();
    }

    /** Drops the pooled carousel views and the current view, so the next call builds anew. */
    public synchronized void clearViews() {
        viewPool.clear();
        currentView = null;
    }

    /** Forgets an ad that was taken off screen. */
    public void unregisterAd(INativeAd ad) {
        // Compares by identity, so an equal but different ad object leaves nativeAd set.
        if (nativeAd == ad) {
            nativeAd = null;
        }
    }

    public void reset() {
        currentView = null;
        nativeAd = null;
    }
}
