// Stand-in for the Columbus ad SDK (not served): called members only; no network (see adstubs.AdStubs).
package com.zeus.gmc.sdk.mobileads.columbus.ad.nativead;

public class NativeAdError {
    private final int mErrorCode;

    public NativeAdError(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
