// Stand-in for Yandex Mobile Ads (not served): called members only; no network (see adstubs.AdStubs).
package com.yandex.mobile.ads.nativeads;

import java.util.Map;

public class NativeAdRequestConfiguration {
    public static class Builder {
        public Builder(String adUnitId) {
        }

        public Builder setBiddingData(String biddingData) {
            return this;
        }

        public Builder setParameters(Map<String, String> parameters) {
            return this;
        }

        public NativeAdRequestConfiguration build() {
            return new NativeAdRequestConfiguration();
        }
    }
}
