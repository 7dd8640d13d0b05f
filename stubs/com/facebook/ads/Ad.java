// Stand-in for Facebook Audience Network (not served): called members only; no network (see adstubs.AdStubs).
package com.facebook.ads;

public interface Ad {
    /** The built load configuration: the listener and an optional bid payload. */
    class LoadAdConfig {
        final AdListener mListener;
        final String mBid;

        LoadAdConfig(AdListener listener, String bid) {
            mListener = listener;
            mBid = bid;
        }
    }

    class LoadConfigBuilder {
        private AdListener mListener;
        private String mBid;

        public LoadConfigBuilder withAdListener(AdListener listener) {
            mListener = listener;
            return this;
        }

        public LoadConfigBuilder withBid(String bid) {
            mBid = bid;
            return this;
        }

        public LoadAdConfig build() {
            return new LoadAdConfig(mListener, mBid);
        }
    }
}
