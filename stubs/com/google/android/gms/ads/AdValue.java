// Stand-in for Google Mobile Ads (not served): called members only; no network (see adstubs.AdStubs).
package com.google.android.gms.ads;

public class AdValue {
    private final long mValueMicros;
    private final String mCurrencyCode;

    public AdValue(long valueMicros, String currencyCode) {
        mValueMicros = valueMicros;
        mCurrencyCode = currencyCode;
    }

    public long getValueMicros() {
        return mValueMicros;
    }

    public String getCurrencyCode() {
        return mCurrencyCode;
    }
}
