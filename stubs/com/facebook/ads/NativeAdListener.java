// Stand-in for Facebook Audience Network (not served): called members only; no network (see adstubs.AdStubs).
package com.facebook.ads;

public interface NativeAdListener extends AdListener {
    void onMediaDownloaded(Ad ad);
}
