/*
 * Interface for polling native ads one at a time, exposing a version and a release step.
 */
package com.xiaomi.miglobaladsdk.internal.adapterconfig;

import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;

public interface NativeAdHolder {
    int getVersion();

    INativeAd pollAd();

    void release();
}
