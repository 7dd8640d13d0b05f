// Stand-in for the Pangle SDK (not served): called members only; no network (see adstubs.AdStubs).
package com.bytedance.sdk.openadsdk.api.init;

public class PAGConfig {
    public static class Builder {
        public Builder supportMultiProcess(boolean support) {
            return this;
        }

        public Builder setGDPRConsent(int consent) {
            return this;
        }

        public Builder appId(String appId) {
            return this;
        }

        public Builder debugLog(boolean debug) {
            return this;
        }

        public Builder setUserData(String userData) {
            return this;
        }

        public PAGConfig build() {
            return new PAGConfig();
        }
    }
}
