// Stand-in for the Pangle SDK (not served): called members only; no network (see adstubs.AdStubs).
package com.bytedance.sdk.openadsdk.api.open;

public class PAGAppOpenRequest {
    private String mAdString;

    public void setAdString(String adString) {
        mAdString = adString;
    }
}
