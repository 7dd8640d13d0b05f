// Stand-in for Yandex Mobile Ads (not served): called members only; no network (see adstubs.AdStubs).
package com.yandex.mobile.ads.common;

import java.util.Map;

public class BidderTokenRequestConfiguration {
    final AdType mAdType;

    private BidderTokenRequestConfiguration(AdType adType) {
        mAdType = adType;
    }

    public static class Builder {
        private final AdType mAdType;

        public Builder(AdType adType) {
            mAdType = adType;
        }

        public Builder setParameters(Map<String, String> parameters) {
            return this;
        }

        public BidderTokenRequestConfiguration build() {
            return new BidderTokenRequestConfiguration(mAdType);
        }
    }
}
