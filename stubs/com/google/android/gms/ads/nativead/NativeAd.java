// Stand-in for Google Mobile Ads (not served): called members only; no network (see adstubs.AdStubs).
package com.google.android.gms.ads.nativead;

import android.net.Uri;

import com.google.android.gms.ads.AdListener;

import adstubs.AdStubs;

/** A plain filled native ad; binding it into a NativeAdView records its impression. */
public class NativeAd {
    private AdListener mListener;
    private final String mTitle = AdStubs.nextTitle();

    public NativeAd(AdListener listener) {
        mListener = listener;
    }

    public String getHeadline() {
        return mTitle;
    }

    public String getBody() {
        return "Stub body";
    }

    public String getCallToAction() {
        return "Install";
    }

    public Image getIcon() {
        return new Image();
    }

    void recordImpression() {
        if (mListener != null) {
            mListener.onAdImpression();
        }
    }

    public void destroy() {
        mListener = null;
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }

    public static class Image {
        public Uri getUri() {
            return Uri.parse("http://127.0.0.1/stub/icon.png");
        }
    }
}
