package com.xiaomi.mobileads.admob.AppOpen;

/**
 * Events of one AdMob app-open ad, as {@link AdPrefetcher} hands them on.
 */
public interface AppOpenAdListener {
    void onAdLoaded();

    void onAdFailedToLoad(int errorCode);

    void onAdClicked();

    void onAdClosed();

    void onAdImpression();

    /**
     * @param value the paid value in micros
     * @param code  its currency code
     */
    void onAdPaidEvent(long value, String code);

    void onAdShowError(String error);
}
