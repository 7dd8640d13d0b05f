// Stand-in for Google Mobile Ads (not served): called members only; no network (see adstubs.AdStubs).
package com.google.android.gms.ads;

public class ResponseInfo {
    public String getResponseId() {
        return "stub-response";
    }
}
