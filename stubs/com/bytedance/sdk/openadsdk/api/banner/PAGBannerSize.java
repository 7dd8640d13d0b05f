// Stand-in for the Pangle SDK (not served): called members only; no network (see adstubs.AdStubs).
package com.bytedance.sdk.openadsdk.api.banner;

public class PAGBannerSize {
    public PAGBannerSize(int width, int height) {
    }
}
