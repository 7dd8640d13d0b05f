// Stand-in for Google Mobile Ads (not served): called members only; no network (see adstubs.AdStubs).
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The asset views are only stored, and setNativeAd fires the ad's impression at once when it is
 * given a non-null ad.
 */
public class NativeAdView extends FrameLayout {
    private View mHeadlineView;
    private View mBodyView;
    private MediaView mMediaView;
    private View mCallToActionView;
    private View mIconView;
    private NativeAd mNativeAd;

    public NativeAdView(Context context) {
        super(context);
    }

    public void setHeadlineView(View view) {
        mHeadlineView = view;
    }

    public void setBodyView(View view) {
        mBodyView = view;
    }

    public void setMediaView(MediaView view) {
        mMediaView = view;
    }

    public void setCallToActionView(View view) {
        mCallToActionView = view;
    }

    public void setIconView(View view) {
        mIconView = view;
    }

    public void setNativeAd(NativeAd ad) {
        mNativeAd = ad;
        if (ad != null) {
            ad.recordImpression();
        }
    }
}
