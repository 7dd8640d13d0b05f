// Stand-in for Yandex Mobile Ads (not served): called members only; no network (see adstubs.AdStubs).
package com.yandex.mobile.ads.nativeads;

import android.widget.TextView;

import com.yandex.mobile.ads.common.ImpressionData;

public class NativeAd {
    private final NativeAdAssets mAssets = new NativeAdAssets();
    private NativeAdEventListener mListener;

    public NativeAdAssets getAdAssets() {
        return mAssets;
    }

    public void setNativeAdEventListener(NativeAdEventListener listener) {
        mListener = listener;
    }

    /** Writes the assets into the bound text views and counts the impression. */
    public void bindNativeAd(NativeAdViewBinder binder) throws NativeAdException {
        if (binder == null || binder.mAdView == null) {
            throw new NativeAdException("no ad view to bind");
        }
        set(binder.mTitleView, mAssets.getTitle());
        set(binder.mBodyView, mAssets.getBody());
        set(binder.mCallToActionView, mAssets.getCallToAction());
        if (mListener != null) {
            mListener.onImpression(new ImpressionData());
        }
    }

    private static void set(TextView view, String text) {
        if (view != null) {
            view.setText(text);
        }
    }
}
