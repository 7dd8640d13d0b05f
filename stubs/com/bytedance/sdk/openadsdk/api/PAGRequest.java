// Stand-in for the Pangle SDK (not served): called members only; no network (see adstubs.AdStubs).
package com.bytedance.sdk.openadsdk.api;

/** Base of the stand-in requests: an optional bid payload. */
public class PAGRequest {
    private String mAdString;

    public void setAdString(String adString) {
        mAdString = adString;
    }
}
