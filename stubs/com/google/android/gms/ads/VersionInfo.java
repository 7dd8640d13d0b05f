// Stand-in for Google Mobile Ads (not served): called members only; no network (see adstubs.AdStubs).
package com.google.android.gms.ads;

public class VersionInfo {
    @Override
    public String toString() {
        return "0.0.0";
    }
}
