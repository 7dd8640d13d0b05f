// Stand-in for Google Mobile Ads (not served): called members only; no network (see adstubs.AdStubs).
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {
    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public void destroy() {
    }
}
