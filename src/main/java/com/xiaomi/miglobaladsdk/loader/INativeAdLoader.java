/*
 * Contract for a native ad loader: loading, destroying, and handing out loaded ads singly or as a
 * list.
 */
package com.xiaomi.miglobaladsdk.loader;

import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;

import java.util.List;

public interface INativeAdLoader {
    void loadAd();

    void destroyAd();

    INativeAd getAd();

    int getAdLoaderAdSize();

    List<INativeAd> getAdList(int size, List<INativeAd> ads);

    List<INativeAd> readAdList(int size);
}
