// Stand-in for the myTarget SDK (not served): called members only; no network (see adstubs.AdStubs).
package com.my.target.common;

public class MyTargetConfig {
    private final String[] mTestDevices;

    private MyTargetConfig(String[] testDevices) {
        mTestDevices = testDevices;
    }

    public static class Builder {
        private String[] mTestDevices;

        public Builder withTestDevices(String... devices) {
            mTestDevices = devices;
            return this;
        }

        public MyTargetConfig build() {
            return new MyTargetConfig(mTestDevices);
        }
    }
}
