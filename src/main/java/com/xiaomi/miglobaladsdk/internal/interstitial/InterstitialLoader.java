package com.xiaomi.miglobaladsdk.internal.interstitial;

import com.xiaomi.utils.Logger;

/** Preloads interstitial placements after init; init names none, so nothing is loaded. */
public class InterstitialLoader {
    private static final InterstitialLoader INSTANCE = new InterstitialLoader();

    public static InterstitialLoader getInstance() {
        return INSTANCE;
    }

    public void autoLoad(String placeId, int count) {
        Logger.d("InterstitialLoader", "autoLoad " + placeId + " x" + count);
    }
}
