// Stand-in for Google Mobile Ads (not served): called members only; no network (see adstubs.AdStubs).
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {
    private final Bundle mExtras;

    private AdRequest(Bundle extras) {
        mExtras = extras;
    }

    public static class Builder {
        private Bundle mExtras = new Bundle();

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            mExtras = extras;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(mExtras);
        }
    }
}
