package com.xiaomi.miglobaladsdk.nativead.api;

import android.content.Context;

import com.xiaomi.miglobaladsdk.advalue.OnAdPaidEventListener;
import com.xiaomi.miglobaladsdk.internal.manager.NativeAdManagerInternal;
import com.xiaomi.miglobaladsdk.nativead.view.AdView;

import java.util.List;

/**
 * The app's handle on one ad placement, over the mediation core's NativeAdManagerInternal:
 * load, then take one ad, a list, or the placement's view (a carousel for carousel placements).
 * The listener hears the load result and each ad's impression, click and dislike.
 */
public class CustomAdManager {
    private final NativeAdManagerInternal manager;
    private final boolean autoLoad;
    private int adSize = 1;

    public interface CustomAdManagerListener {
        void adLoaded();

        void adFailedToLoad(int code);

        void adImpression(ICustomAd ad);

        void adClicked(ICustomAd ad);

        void adDisliked(ICustomAd ad, int code);
    }

    /**
     * @param autoLoad sent with the load reports as a preload
     * @param from     where the app asks from, sent with the load reports
     */
    public CustomAdManager(Context context, String placeId, boolean autoLoad, String from) {
        manager = new NativeAdManagerInternal(context, placeId);
        this.autoLoad = autoLoad;
        manager.setExtraInfo(from);
    }

    public void setLoadConfig(LoadConfigBean loadConfig) {
        adSize = Math.max(1, loadConfig.adSize);
        manager.setLoadConfig(loadConfig);
    }

    public void setNativeAdManagerListener(final CustomAdManagerListener listener) {
        manager.setAdListener(listener == null ? null : new NativeAdManager.NativeAdManagerListener() {
            @Override
            public void adLoaded() {
                listener.adLoaded();
            }

            @Override
            public void adFailedToLoad(int code) {
                listener.adFailedToLoad(code);
            }

            @Override
            public void adImpression(INativeAd ad) {
                listener.adImpression(asCustom(ad));
            }

            @Override
            public void adClicked(INativeAd ad) {
                listener.adClicked(asCustom(ad));
            }

            @Override
            public void adDisliked(INativeAd ad, int code) {
                listener.adDisliked(asCustom(ad), code);
            }
        });
    }

    private static ICustomAd asCustom(INativeAd ad) {
        return ad instanceof ICustomAd ? (ICustomAd) ad : null;
    }

    public void setOnAdPaidEventListener(OnAdPaidEventListener listener) {
        manager.setPaidEventListener(listener);
    }

    public void loadAd() {
        manager.requestAd(autoLoad);
    }

    /** Loads with the app's page key, which goes with the load reports. */
    public void loadAd(String pageKey) {
        manager.setBucketTag(pageKey);
        manager.requestAd(autoLoad);
    }

    public INativeAd getAd() {
        return manager.getAd();
    }

    /** As many ads as the load config asked for, at most. */
    public List<INativeAd> getAdList() {
        return manager.getAdList(adSize);
    }

    public AdView getAdView() {
        return manager.getAdView();
    }
}
