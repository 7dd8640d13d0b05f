package com.xiaomi.miglobaladsdk.advalue;

import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;

/** Tells the app the price of an ad that was shown. */
public interface OnAdPaidEventListener {
    void onAdPaidEvent(INativeAd ad);

    /** The older manager's form: the value and its currency. */
    default void onAdPaidEvent(double value, String currencyCode) {
    }
}
