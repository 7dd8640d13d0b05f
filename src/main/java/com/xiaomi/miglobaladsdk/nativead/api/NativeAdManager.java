package com.xiaomi.miglobaladsdk.nativead.api;

/** The listener interfaces through which a mediation manager reports its loads and ad events. */
public class NativeAdManager {
    private NativeAdManager() {
    }

    public interface NativeAdManagerListener {
        void adLoaded();

        void adFailedToLoad(int code);

        void adImpression(INativeAd ad);

        void adClicked(INativeAd ad);

        void adDisliked(INativeAd ad, int code);
    }

    /** Told how many ads a multi-ad load got. */
    public interface NativeAdListManagerListener extends NativeAdManagerListener {
        void adLoaded(int count);
    }
}
