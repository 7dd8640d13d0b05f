// Stand-in for the Pangle SDK (not served): called members only; no network (see adstubs.AdStubs).
package com.bytedance.sdk.openadsdk.api.banner;

import com.bytedance.sdk.openadsdk.api.PAGRequest;

public class PAGBannerRequest extends PAGRequest {
    public PAGBannerRequest(PAGBannerSize size) {
    }
}
