package com.xiaomi.miglobaladsdk.internal.manager;

import android.content.Context;

import com.xiaomi.miglobaladsdk.internal.cloudconfig.StyleItem;
import com.xiaomi.miglobaladsdk.loader.NativeAdLoader;
import com.xiaomi.miglobaladsdk.loader.NativeAdLoaderFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A manager's loaders, one per DSP name, made through NativeAdLoaderFactory and kept with their
 * ad pools across loads. DSPs whose adapter cannot be made are listed for removal.
 */
class LoaderManager {
    private final Map<String, NativeAdLoader> loaders = new HashMap<>();
    private final List<String> failedTypes = new ArrayList<>();

    synchronized NativeAdLoader createLoader(Context context, StyleItem item) {
        NativeAdLoader loader = loaders.get(item.dspName);
        if (loader == null) {
            Object created = NativeAdLoaderFactory.getInstance().createNativeAd(context, item);
            if (created instanceof NativeAdLoader) {
                loader = (NativeAdLoader) created;
                loaders.put(item.dspName, loader);
            }
        }
        return loader;
    }

    synchronized NativeAdLoader getLoader(String dspName) {
        return dspName == null ? null : loaders.get(dspName);
    }

    /** Makes the loaders of a new config; getValidTypes then names the DSPs that have none. */
    synchronized void setConfigs(Context context, List<StyleItem> items) {
        failedTypes.clear();
        for (StyleItem item : items) {
            if (createLoader(context, item) == null) {
                failedTypes.add(item.dspName);
            }
        }
    }

    synchronized List<String> getValidTypes() {
        return new ArrayList<>(failedTypes);
    }

    synchronized NativeAdLoader getAdsenseLoader(Context context, String posId) {
        String className = NativeAdLoaderFactory.getInstance().getAdapterClass("as");
        return className == null ? null : NativeAdLoaderFactory.getInstance().createAdsenseAd(context, posId, className);
    }

    synchronized void clearAll() {
        for (NativeAdLoader loader : loaders.values()) {
            loader.release();
        }
        loaders.clear();
    }

    void release() {
        clearAll();
    }
}
