// Stand-in for Yandex Mobile Ads (not served): called members only; no network (see adstubs.AdStubs).
package com.yandex.mobile.ads.common;

import android.content.Context;

import adstubs.AdStubs;

public class BidderTokenLoader {
    /**
     * Answers on a worker thread: with fill on a plain token naming the ad type, else a failure.
     */
    public static void loadBidderToken(Context context, BidderTokenRequestConfiguration configuration,
                                       BidderTokenLoadListener listener) {
        new Thread(() -> {
            if (AdStubs.fill) {
                listener.onBidderTokenLoaded("stub-token-" + configuration.mAdType.name().toLowerCase());
            } else {
                listener.onBidderTokenFailedToLoad(AdStubs.NO_FILL_MESSAGE);
            }
        }).start();
    }
}
