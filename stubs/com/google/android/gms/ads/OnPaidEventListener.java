// Stand-in for Google Mobile Ads (not served): called members only; no network (see adstubs.AdStubs).
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue adValue);
}
