// Stand-in for the Pangle SDK (not served): called members only; no network (see adstubs.AdStubs).
package com.bytedance.sdk.openadsdk.api;

import java.util.function.Supplier;

import adstubs.AdStubs;

/** Stand-in load: answers on the main looper, no fill unless a test switched fill on. */
public final class PAGStubLoad {
    private PAGStubLoad() {
    }

    public static <Ad> void answer(PAGLoadListener<Ad> listener, Supplier<Ad> filled) {
        AdStubs.post(() -> {
            if (AdStubs.fill) {
                listener.onAdLoaded(filled.get());
            } else {
                listener.onError(AdStubs.NO_FILL, AdStubs.NO_FILL_MESSAGE);
            }
        });
    }
}
